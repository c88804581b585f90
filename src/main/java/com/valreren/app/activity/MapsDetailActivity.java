/*
 * Shows one map: hosts MapDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class MapsDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		MapDetailFragment fragment = new MapDetailFragment();
		fragment.setArguments(getItemArguments());
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}
