/*
 * Supplies a list screen of maps to the shared list-activity base: it builds the list and detail
 * fragments, a tag filter menu and no day menu. A selected row is read from the adapter as a Map.
 * Its id travels either in the detail fragment's argument bundle or in an intent to
 * MapsDetailActivity, which also carries the category id from the launching intent. That category
 * extra also decides whether the tag menu shows only that category's tags or every tag of the
 * current event.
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
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.MapListFragment;
import com.valreren.app.model.Map;

public class MapsListActivity extends ValrerenListActivity {

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu is offered, which matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new MapListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new MapDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> adapterView, View itemView, int position, long id) {
        // The adapter item at the clicked position is cast to Map, so the list adapter must hold
        // Map objects.
        arguments.putString("id", ((Map)adapterView.getAdapter().getItem(position)).id);
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View itemView, int position, long id) {
        Intent detailIntent = getDetailIntent(this, MapsDetailActivity.class);
        detailIntent.putExtra("id", ((Map)adapterView.getAdapter().getItem(position)).id);
        // The category id is passed on unchanged; when the launching intent lacked it, this extra
        // is null.
        detailIntent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        startActivity(detailIntent);
    }
    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        String catId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // With a category, tags are restricted to that category within the current event;
        // otherwise all tags for the event are loaded.
        if (catId != null) {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository().findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, catId));
        }
        else {
            tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException exception) {

    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

}
