/*
 * Shows one map: hosts MapDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class MapsDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		MapDetailFragment fragment = new MapDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putString("id", getIntent().getStringExtra("id"));
		arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}
