/*
 * Requires the user to set a new password. Both fields must be non-empty and equal before Save
 * sends a profile update built from the user's attendee data with the new password. When the
 * update task (code 15) completes, the password and the changed-on-first-login flag are stored on
 * the user and saved. HomeActivity is then started with the drawer extra and
 * FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes. onResume closes the screen at once if that
 * flag is already set, and back presses are ignored.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class ForceChangePassword extends ValrerenActionBarActivity {

	/**
	 * Read once when the activity is constructed. The same object is checked in onResume and then
	 * updated and saved in processTaskFinish.
	 */
	User user = valrerenContext.getUserManager().getUser();

	/**
	 * Holds the fields that isValid marks with a "required" error when they are empty.
	 */
	ArrayList<EditText> required = new ArrayList<EditText>();

	EditText password;
	EditText repeatPassword;

	/**
	 * The password sent with the last profile update request.
	 */
	String sentPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_change_password);
		setTitle(R.string.login);

		password = (EditText) this.findViewById(R.id.password);
		repeatPassword = (EditText) this.findViewById(R.id.repeat_password);

		required.add(password);
		required.add(repeatPassword);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// isValid runs, and marks errors, only when the connection check passes. The method
			// returns true either way, so the save item always counts as handled.
			if (existsConnectionOrAlertUser() && isValid()) {
				apiTaskFragment.profileUpdate(getUpdateProfile());
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private Register getUpdateProfile() {
		Register rv = new Register(user.getAttendee());
		sentPassword = password.getText().toString();
		rv.setPassword(sentPassword);
		rv.setRepeatPassword(repeatPassword.getText().toString());
		return rv;
	}

	/**
	 * Checks every field rather than stopping at the first failure, so all problems are shown at
	 * once. For example, "abc" and "abd" passes the empty check but puts the mismatch error on the
	 * password field. Two empty fields get two required errors but no mismatch error, because the
	 * empty strings match.
	 */
	private boolean isValid() {
		boolean flag = true;
		for (EditText e : required) {
			if (e.getText().toString().isEmpty()) {
				e.setError(getString(R.string.required));
				flag = false;
			}
		}

		if (!password.getText().toString()
				.equals(repeatPassword.getText().toString())) {
			password.setError(getString(R.string.password_do_not_match));
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// A user who has already changed their password leaves this screen right away.
		if (user.isChangedPasswordFirstLogging()) {
			finish();
		}
		super.onResume();

	}

	@Override
	protected void processTaskFinish(Integer taskCode, Object result) {
		// 15: profile update task
		if (taskCode.intValue() == ApiTaskFragment.ACTION_UPDATE_PROFILE) {
			// The stored password is the one sent when Save was pressed, not the field's current
			// text.
			user.setPassword(sentPassword != null ? sentPassword : password.getText().toString());
			user.setChangedPasswordFirstLogging(true);
			valrerenContext.getUserManager().saveUser(user);
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void processTaskFinishError(Integer taskCode, Object taskRunner,
			ApiException ex) {
		// Failures are shown only when the exception asks for it; otherwise the user stays on the
		// form with no message.
		if (ex.mustAlertUser()) {
			UITools.alertUser(this, ex.getMessage(), Boolean.FALSE, null, null);
		}
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Swallows the back key, so this screen can only be left through a completed update or the
		// onResume check.
		return;
	}

}
