/*
 * Shows one sponsor: hosts SponsorDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 * Its menu opens the user's note on the sponsor, a new one if there is none.
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SponsorDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		SponsorDetailFragment fragment = new SponsorDetailFragment();
		fragment.setArguments(getItemArguments());
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected String getNoteType() {
		return "sponsors";
	}
}
