/*
 * Shows one speaker: hosts SpeakerDetailFragment, built from the "id" extra and the category the list was opened
 * with.
 * Its menu opens the user's note on the speaker, a new one if there is none.
 */
package com.valreren.app.activity;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SpeakerDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		SpeakerDetailFragment fragment = new SpeakerDetailFragment();
		fragment.setArguments(getItemArguments());
		return fragment;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected String getNoteType() {
		return "speakers";
	}
}
