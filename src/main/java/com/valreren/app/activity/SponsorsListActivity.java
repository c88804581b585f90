/*
 * Supplies the sponsor-specific pieces of a list/detail screen: list and detail fragments, plus a
 * detail intent or an argument bundle carrying the sponsor id of the tapped row. A tag menu is
 * built from the sponsor repository for the current event, with the localized all-tags label
 * passed to the repository.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.SponsorListFragment;
import com.valreren.app.model.Sponsor;

public class SponsorsListActivity extends ValrerenListActivity {

    @Override
    protected Fragment getListFragment() {
        return new SponsorListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SponsorDetailFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items may be Strings rather than Sponsors; tapping such a row starts nothing.
        if (!(parent.getAdapter().getItem(position) instanceof String)) {
            Intent intent = getDetailIntent(this, SponsorDetailActivity.class);
            intent.putExtra("id", ((Sponsor)parent.getAdapter().getItem(position)).id);
            startActivity(intent);
        }
    }

    @Override
    protected void populateArguments(Bundle recipe, AdapterView<?> parent, View view, int position, long id) {
        // The cast is direct, so the item at this position must be a Sponsor or a
        // ClassCastException is thrown.
        recipe.putString("id", ((Sponsor)parent.getAdapter().getItem(position)).id);
    }

    @Override
    public void onTaskFinished(Integer taskType, Object data, ApiException err) {
        
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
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
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagAdapter = new TagMenuAdapter(this);

        // Tags are scoped to the current event, and the all_tags string resource is handed to the
        // repository along with the event id.
        tagAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository()
                .getAllTagsForFilter(valrerenContext.getCurrentAppEvent().id, getString(R.string.all_tags)));
        tagAdapter.notifyDataSetChanged();

        return tagAdapter;
    }

}
