/*
 * Shows one notification: NotificationDetailFragment, built from the "id" extra that the
 * notification list passes on.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class NotificationDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		NotificationDetailFragment fragment = new NotificationDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putString("id", getIntent().getStringExtra("id"));
		fragment.setArguments(arguments);

		return fragment;
	}
}
