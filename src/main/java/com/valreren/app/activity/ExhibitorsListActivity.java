/*
 * Sets up the shared list screen for exhibitors by overriding the hooks of ValrerenListActivity: it
 * supplies the exhibitor list and detail fragments, enables the tag menu and disables the day
 * menu. A picked row is handled in one of two ways. initIntent opens the detail activity with the
 * exhibitor id and the caller's category id. populateArguments puts the same id into a fragment
 * argument bundle. Tags are read for the current event and narrowed to a category when the
 * launching intent carries one.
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
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.ExhibitorListFragment;
import com.valreren.app.model.Exhibitor;

public class ExhibitorsListActivity extends ValrerenListActivity {

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = getDetailIntent(this, ExhibitorDetailActivity.class);
		// The cast assumes every adapter item is an Exhibitor, so any other item type throws
		// ClassCastException.
		intent.putExtra("id",
				((Exhibitor) parent.getAdapter().getItem(position)).id);
		// Passes the category id on unchanged so the detail screen gets the same context. The
		// value is null when this activity was started without it.
		intent.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getIntent()
				.getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		startActivity(intent);
	}

	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter adapter = new TagMenuAdapter(this);
		final String categoryId = getIntent().getStringExtra(
				"com.valreren.app.activity.HomeActivity.CATEGORY_ID");
		// A missing category id means the menu lists every exhibitor tag of the current event
		// instead of one category's tags.
		if (categoryId != null) {
			adapter.setItems(valrerenContext.getDatabaseManager()
					.getTag2ExhibitorRepository()
					.findAllTag2ByCategory(valrerenContext.getCurrentAppEvent().id, categoryId));
		} else {
			adapter.setItems(valrerenContext.getDatabaseManager()
					.getTag2ExhibitorRepository().findAllTag2(valrerenContext.getCurrentAppEvent().id));
		}
		adapter.notifyDataSetChanged();
		return adapter;
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	/**
	 * Null matches isDaysEnabled returning false.
	 */
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new ExhibitorDetailFragment();
	}

	@Override
	protected Fragment getListFragment() {
		return new ExhibitorListFragment();
	}

	@Override
	public void onTaskFinished(Integer taskCode, Object result,
			ApiException exception) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent,
			View view, int position, long id) {
		// Uses the same "id" key as initIntent, so either path identifies the exhibitor the same
		// way.
		args.putString("id",
				((Exhibitor) parent.getAdapter().getItem(position)).id);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}
