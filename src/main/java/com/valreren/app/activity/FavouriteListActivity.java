/*
 * Shows one list of favourites that mixes agenda items, speakers, exhibitors, attendees and
 * sponsors. Each tapped row's runtime class is mapped through FavouriteListAdapter.classType to a
 * section number, which picks what opens. initIntent launches a per-type detail activity.
 * initDetail instead places a per-type fragment in the detail_fragment container, filling its
 * arguments through populateArguments before committing. Only sections 1 to 3 have fragment and
 * argument handling, while sections 4 and 5 open only as activities.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.FavouriteListFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

public class FavouriteListActivity extends ValrerenListActivity {

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// The lookup result is auto-unboxed to int, so the item's class must be a key of
		// classType.
		int sectionId = FavouriteListAdapter.classType.get(item.getClass());
		Intent intent = null;
		// A section with no case, such as 0, leaves intent null and starts nothing.
		switch (sectionId) {
			case 2 :
				intent = getDetailIntent(this, AgendaDetailActivity.class);
				intent.putExtra("id",
						((AgendaItem) parent.getAdapter().getItem(position)).id);
				// Only agenda items and exhibitors forward this activity's section_type extra.
				// Speakers, attendees and sponsors get just the id.
				intent.putExtra("section_type", getIntent()
						.getStringExtra("section_type"));
				startActivity(intent);
				break;
			case 1 :
				intent = getDetailIntent(this, SpeakerDetailActivity.class);
				intent.putExtra("id",
						((Speaker) parent.getAdapter().getItem(position)).id);
				startActivity(intent);
				break;
			case 3 :
				intent = getDetailIntent(this, ExhibitorDetailActivity.class);
				intent.putExtra("id",
						((Exhibitor) parent.getAdapter().getItem(position)).id);
				intent.putExtra("section_type", getIntent()
						.getStringExtra("section_type"));
				startActivity(intent);
				break;
			case 4:
				intent = getDetailIntent(this, AttendeeDetailActivity.class);
				intent.putExtra("id",
						((Attendee) parent.getAdapter().getItem(position)).id);
				startActivity(intent);
				break;
			case 5:
				intent = getDetailIntent(this, SponsorDetailActivity.class);
				intent.putExtra("id",
						((Sponsor) parent.getAdapter().getItem(position)).id);
				startActivity(intent);
				break;
		}

	}

	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent,
									 View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		int sectionId = FavouriteListAdapter.classType.get(item.getClass());
		// Sections other than 1 to 3 leave the bundle empty.
		switch (sectionId) {
			case 2 :
				args.putString("id",
						((AgendaItem) parent.getAdapter().getItem(position)).id);
				break;
			case 1 :
				args.putString("id",
						((Speaker) parent.getAdapter().getItem(position)).id);
				break;
			case 3 :
				args.putString("id",
						((Exhibitor) parent.getAdapter().getItem(position)).id);
				break;
		}
	}

	@Override
	protected ListAdapter getTagAdapter() {
		return null;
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
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		// Null because initDetail builds its fragment per item type rather than using one fixed
		// detail fragment.
		return null;
	}

	@Override
	protected Fragment getListFragment() {
		return new FavouriteListFragment();
	}

	@Override
	public void onTaskFinished(Integer taskCode, Object result,
			ApiException exception) {

	}

	@Override
	protected void initDetail(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		int sectionId = FavouriteListAdapter.classType.get(item.getClass());
		Fragment valrerenDetailFragment = null;
		switch (sectionId) {
			// Section 0 returns before any fragment transaction is started.
			case 0 :
				return;
			case 2 :
				valrerenDetailFragment = new AgendaDetailFragment();
				break;
			case 1 :
				valrerenDetailFragment = new SpeakerDetailFragment();
				break;
			case 3 :
				valrerenDetailFragment = new ExhibitorDetailFragment();
				break;
			case 4 :
			case 5 :
				initIntent(parent, view, position, id);
				return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The current occupant of the container decides between add and replace.
		Fragment replaceFragment = fragmentManager.findFragmentById(R.id.detail_fragment);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle args = new Bundle();
		// Arguments are attached before commit, so the new fragment can read the id once it is
		// created.
		populateArguments(args, parent, view, position, id);
		valrerenDetailFragment.setArguments(args);
		// The first selection adds the fragment to the empty container. Later selections replace
		// whatever fragment is showing.
		if (replaceFragment == null) {
			fragmentTransaction.add(R.id.detail_fragment,
					valrerenDetailFragment);
		} else {
			fragmentTransaction.replace(R.id.detail_fragment,
					valrerenDetailFragment);
		}
		fragmentTransaction.commit();
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

}
