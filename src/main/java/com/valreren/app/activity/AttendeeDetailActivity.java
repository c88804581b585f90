/*
 * Shows one attendee: hosts AttendeeDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 * Its menu opens the user's note on the attendee, a new one if there is none. The list filter type travels on to the fragment.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class AttendeeDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		AttendeeDetailFragment fragment = new AttendeeDetailFragment();

		Bundle arguments = getItemArguments();
		arguments.putInt("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", getIntent().getIntExtra("com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE", 0));
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected String getNoteType() {
		return "attendees";
	}
}
