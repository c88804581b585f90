/*
 * Shows the launch screen, loading the app's splash image if one is set, and then decides which
 * screen comes next. A headless ApiTaskFragment is attached once and found again by its tag after
 * recreation. When preferences mark the app as installed, each resume starts a one-second
 * background wait whose completion calls launchApp, and pausing cancels that wait. launchApp
 * chooses the target from the multi-event setting, downloaded events and a config flag, copies any
 * notification from the launching intent, starts the target and finishes. A successful app-install
 * task result also calls launchApp.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.UserManager;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {

	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	
	ImageView splash;
	
	protected static final String TAG_TASK_FRAGMENT = "task_fragment";
	protected ApiTaskFragment apiTaskFragment;

	private AsyncTask<Void, Void, Void> launchTask;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splash = findViewById(R.id.splash);
		// The view, the app and its splash value may each be null; the image is loaded only when
		// all three are present.
		if(splash != null && valrerenContext.getApp() != null && valrerenContext.getApp().splash != null) {
			Glide.with(this).load(valrerenContext.getApp().splash).into(splash);
		}

		FragmentManager fm = getSupportFragmentManager();
		
        // Looking the fragment up first lets a recreated activity reuse the existing task fragment
        // instead of adding a second one.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
        	apiTaskFragment = new ApiTaskFragment();
        	apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        } 
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		AppPreferences appPrefs = valrerenContext.getAppPref();
		// When not installed, nothing starts here; the only other route to launchApp is a
		// successful install result in onTaskFinished.
		if (appPrefs.config.installed) {

			// default value for preference database version
			if (appPrefs.config.databaseVersion == null) {
				appPrefs.config.databaseVersion = 44;
				appPrefs.save();
			}
			
			// A new task is created on every resume, and onPause cancels and clears it, so a
			// splash that is left before the second passes does not navigate.
			launchTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					launchApp();
				}
			};
			launchTask.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (launchTask != null) {
			// cancel(false) does not interrupt the sleep, but AsyncTask runs onCancelled instead
			// of onPostExecute for a cancelled task, so launchApp is skipped.
			launchTask.cancel(false);
			launchTask = null;
		}
	}
	
	private void launchApp() {
		Intent intent;
		
		if (valrerenContext.isMultiEvent()) {
			if (valrerenContext.getAppEventManager().hasEventsDownloaded()) {
				intent = new Intent(this, MyEventsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else {				
				// With no events downloaded, this flag chooses between asking for an event code
				// and showing the full event list.
				if (valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
					intent = new Intent(this, EnterCodeEventActivity.class);
				}
				else {
					intent = new Intent(this, AllEventsActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		else {
			UserManager userManager = valrerenContext.getUserManager();
			Boolean privateApp = valrerenContext.getApp().privateApp;
			userManager.getUser();
			intent = new Intent(this, HomeActivity.class);
			// NEW_TASK with CLEAR_TASK replaces the whole task with the home screen, whereas the
			// multi-event targets only use CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		Notification notification = Notification.getNotificationFromIntent(getIntent());
		// Notification data from the launching intent is copied onto the chosen target only when
		// present.
		if (!notification.isEmpty()) {
			notification.populateIntent(intent);
		}

		startActivity(intent);

		// Finishing removes the splash from the back stack, so back from the target does not
		// return here.
		finish();
	}

	@Override
	public void onTaskFinished(Integer taskType, Object data, ApiException err) {
		// Errors and other task types are ignored, leaving the splash on screen.
		if (err == null && taskType.intValue() == ApiTaskFragment.ACTION_APP_INSTALL) {
			launchApp();
		}
	}
	
	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

}
