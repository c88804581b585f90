/*
 * Supplies the speaker-specific pieces of a list/detail screen: a speaker list fragment, a speaker
 * detail fragment, and, for a tapped row, either an intent to the speaker detail activity or a
 * bundle carrying that row's id. Both paths read the id through IdInterface, so each adapter item
 * must implement it. The category id this activity was started with is forwarded to the detail
 * activity and also narrows the tag menu, while the day menu is switched off.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.SpeakerListFragment;
import com.valreren.app.model.base.IdInterface;

public class SpeakersListActivity extends ValrerenListActivity {

    @Override
    protected Fragment getListFragment() {
        return new SpeakerListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SpeakerDetailFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, SpeakerDetailActivity.class);
        // The cast is unchecked, so an adapter item that is not an IdInterface throws
        // ClassCastException here.
        intent.putExtra("id", ((IdInterface)parent.getAdapter().getItem(position)).getId());
        // Passes the category through unchanged; if this activity was started without it, the
        // extra is put as null.
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",
                getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle recipe, AdapterView<?> parent, View view, int position, long id) {
        // Uses the same "id" key as the detail intent, so the detail side receives the id under
        // one name on both paths.
        recipe.putString("id", ((IdInterface)parent.getAdapter().getItem(position)).getId());
    }

    @Override
    public void onTaskFinished(Integer taskType, Object data, ApiException err) {

    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // There is no day menu for speakers, matching isDaysEnabled returning false.
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagAdapter = new TagMenuAdapter(this);

        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");

        // With a category id, only the speaker tags of that category in the current event are
        // listed; without one, all speaker tags of the current event are listed.
        if (categoryId != null) {
            tagAdapter.setItems(valrerenContext.getDatabaseManager().getTag2SpeakerRepository()
                    .findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        } else {
            tagAdapter.setItems(valrerenContext.getDatabaseManager().getTag2SpeakerRepository()
                    .findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        tagAdapter.notifyDataSetChanged();

        return tagAdapter;
    }

}
