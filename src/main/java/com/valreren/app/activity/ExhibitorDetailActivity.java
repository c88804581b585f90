/*
 * Shows one exhibitor: hosts ExhibitorDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 * Its menu opens the user's note on the exhibitor, a new one if there is none.
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class ExhibitorDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
		fragment.setArguments(getItemArguments());
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected String getNoteType() {
		return "exhibitor";
	}
}
