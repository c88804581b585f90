/*
 * Shows pages in a list/detail screen built on ValrerenListActivity. It turns on the tag menu and
 * turns off the day menu, and it supplies a new page list fragment and a new page detail fragment.
 * A tapped page becomes either a PageDetailActivity launch or a set of fragment arguments, both
 * keyed by the page id. Tag menu entries are limited to the category passed in the launching
 * intent when there is one.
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
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.fragment.PageListFragment;
import com.valreren.app.model.Page;

public class PageListActivity extends ValrerenListActivity {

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

    // ValrerenListActivity methods

    @Override
    protected void initIntent(final AdapterView<?> listView, final View view, final int position, final long id) {
        Intent intent = new Intent(this, PageDetailActivity.class);
        // The item at the tapped position is cast to Page, so the list adapter must hold Page
        // objects. The category extra is passed on as it is, so it stays null when the launching
        // intent had none.
        intent.putExtra("id", ((Page) listView.getAdapter().getItem(position)).id);
        intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID",
                getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
        startActivity(intent);
    }

    @Override
    protected void populateArguments(final Bundle arguments, final AdapterView<?> listView, final View view, final int position, final long id) {
        // Uses the same "id" key as initIntent, so both ways of opening a page carry the page id
        // under one name.
        arguments.putString("id", ((Page) listView.getAdapter().getItem(position)).id);
    }

    @Override
    protected Fragment getListFragment() {
        return new PageListFragment();
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new PageDetailFragment();
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day adapter is built; this matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter adapter = new TagMenuAdapter(this);

        String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // With a category extra, only that category's tags for the current event are loaded;
        // without one, every tag of the current event is loaded.
        if (categoryId != null) {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2PageRepository()
                    .findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
        } else {
            adapter.setItems(valrerenContext.getDatabaseManager().getTag2PageRepository()
                    .findAllTag2(valrerenContext.getCurrentAppEvent().id));
        }

        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    public void onTaskFinished(final Integer offset, final Object item, final ApiException error) {

    }
}
