/*
 * Splash screen that shows the app's splash image and, on each resume, starts a sync of the
 * current app event and a CheckWallGardenTask. Results come back as Otto bus events. A
 * SynAppEventEvent stores the received event as current and records the app as downloaded, while a
 * CheckWallGardenEvent goes straight on. Either event opens HomeActivity and finishes this screen.
 * The ApiTaskFragment is kept under a tag, so a recreated activity reuses the existing one.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.CheckWallGardenTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.SynAppEventEvent;
import com.squareup.otto.Subscribe;

public class SyncAppActivity extends FragmentActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    protected ApiTaskFragment apiTaskFragment;
    ImageView splash;
    ValrerenContext valrerenContext;

    /**
     * The context singleton is fetched in the constructor so it is ready before onCreate reads the
     * splash URL from it.
     */
    public SyncAppActivity() {
        valrerenContext = ValrerenContext.getInstance();
    }
    /**
     * Guards against registering on the bus twice across repeated onResume calls; it is
     * reset in onPause.
     */
    boolean register = false;

    @Subscribe
    public void onCheckWallGardenEvent(CheckWallGardenEvent event) {

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash = findViewById(R.id.splash);

        // Glide loads the image asynchronously into the view, with the request tied to this
        // activity's lifecycle.
        Glide.with(this)
                .load(valrerenContext.getApp().splash)
                .into(splash);
        // Get the ApiTaskFragment.
        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(true);
            apiTaskFragment.setProgressDialogType(2);
            // Added without a view under TAG_TASK_FRAGMENT, so the lookup above finds it after the
            // activity is recreated.
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!register) {
            ValrerenApplication.bus.register(this);
            register = true;
        }

        // Both the sync and the wall-garden check start on every resume, and whichever event
        // arrives first opens HomeActivity.
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
        new CheckWallGardenTask().execute();
    }

    @Override
    protected void onPause() {
        // Unregistering on pause means events posted while the activity is not in the foreground
        // are not delivered here.
        if (register) {
            ValrerenApplication.bus.unregister(this);
            register = false;
        }
        super.onPause();
    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        // The synced event becomes the current app event before HomeActivity starts, so the next
        // screen reads the new one.
        valrerenContext.setCurrentAppEvent(event.getEvent());

        String appName = valrerenContext.getPrivateAppConfig().getAPP_NAME();

        // The app name is added to the downloaded apps only once; later syncs leave it unchanged.
        if (!valrerenContext.isAppDownloaded(appName)) {
            valrerenContext.addAppDownloaded(appName);
        }
        // Launch home activity
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }



    // Implements ApiTaskFragmentListener
    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
    }

    // Implements ApiTaskFragmentListener
    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return this.apiTaskFragment;
    }
}
