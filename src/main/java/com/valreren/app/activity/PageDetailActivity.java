/*
 * Shows one info page: hosts PageDetailFragment, built from the "id" extra and the category the list was opened
 * with. A page with a url opens the embedded browser with this screen's drawer flag and section.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class PageDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		PageDetailFragment fragment = new PageDetailFragment();

		Bundle arguments = getItemArguments();
		arguments.putBoolean(ACTIVE_DRAWER, isActiveDrawer());
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
}
