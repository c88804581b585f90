/*
 * Shows one generic item: hosts GenericItemDetailFragment, built from the "id" extra and the category the list was opened
 * with. The list tells whether tags show.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class GenericItemDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		GenericItemDetailFragment fragment = new GenericItemDetailFragment();

		Bundle arguments = getItemArguments();
		arguments.putBoolean(GenericItemDetailFragment.SHOW_TAGS, getIntent().getBooleanExtra(GenericItemDetailFragment.SHOW_TAGS, true));
		arguments.putBoolean(ACTIVE_DRAWER, isActiveDrawer());
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}
