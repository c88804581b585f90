/*
 * Base activity for the app's screens: it themes the window and action bar, fetches the Firebase
 * messaging token, keeps a headless ApiTaskFragment and FlurryFragment across recreation, and
 * resolves the current Section from the launching intent. While the activity is resumed, an inner
 * ValrerenListener is registered on the application-wide bus. It turns connection, session, sync,
 * notification and password events into banners, dialogs and navigation, and it is unregistered in
 * onPause so a paused screen gets no events. Finished API tasks arrive through onTaskFinished,
 * which turns connection problems into alerts and passes everything else to the processTaskFinish
 * hooks that subclasses override. attachBaseContext swaps in a context carrying
 * ValrerenContext.default_locale before any resources are read.
 */
package com.valreren.app.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.MainThreadBus;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.event.NoConnectionEvent;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.event.ReconnectionConnectionEvent;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.fragment.flurry.FlurryFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Bootstrap;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public abstract class ValrerenActionBarActivity extends AppCompatActivity implements ApiTaskFragmentListener {
    /**
     * Intent extra key holding a section id; getSectionFrom resolves it through the section
     * repository.
     */
    public static final String FROM_SECTION = "from_section";
    /**
     * Both fragment tags let onCreate find the fragments the FragmentManager restored after
     * recreation, so a second instance is never added.
     */
    private static final String TAG_FLURRY_FRAGMENT = "TAG_FLURRY_FRAGMENT";
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ValrerenListener valrerenListener = new ValrerenListener();
    protected ActionBar actionBar;
    protected Section section;
    protected ManagerTask managerTask = valrerenContext.getManagerTask();
    /**
     * Holds the result of Bootstrap.init from the end of onCreate; it reads true until then.
     */
    protected Boolean grantedAccess = true;
    public ApiTaskFragment apiTaskFragment;
    protected FlurryFragment flurryFragment;

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * so the polling task below runs on that thread.
     */
    Handler mGlobalProgressBarHandler = new Handler();
    /**
     * Debug-only polling loop: onResume runs it once and it then reposts itself every 1000 ms
     * until onPause removes it, both only when debug mode is on.
     */
    Runnable mGlobalProgressBarHandlerTask = new Runnable() {
        @Override
        public void run() {
            showGlobalTasks();
            mGlobalProgressBarHandler.postDelayed(mGlobalProgressBarHandlerTask, 1000);
        }
    };

    public class ValrerenListener {
        /**
         * Guard so repeated SynCheckEvents never stack update dialogs; set when a dialog is shown
         * and cleared by either button or by cancelling.
         */
        Boolean showEventUpdateDialog = false;

        public ValrerenListener() {
        }

        @Subscribe
        public void onReconnectionConecctionEvent(ReconnectionConnectionEvent event) {
            // Layouts without system_info_container silently ignore connection events.
            View syncInfo = findViewById(R.id.system_info_container);
            if (syncInfo != null) {
                syncInfo.setVisibility(View.GONE);
            }

        }

        @Subscribe
        public void onNoConecctionEvent(NoConnectionEvent event) {
            View syncInfo = findViewById(R.id.system_info_container);
            if (syncInfo != null) {
                syncInfo.setVisibility(View.VISIBLE);
                TextView information = (TextView) syncInfo.findViewById(R.id.message);
                information.setText(event.getMessage());
                // The cancel button only hides the banner; a later NoConnectionEvent shows it
                // again with that event's message.
                syncInfo.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        syncInfo.setVisibility(View.GONE);
                    }
                });
            }
        }

        /**
         * Both authorization failures and token retrieval failures end the session the same way
         * through Tools.sessionExpired.
         */
        @Subscribe
        public void onNotAuthorize(NotAuthorizedException exception) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onSessionExpired(RetrieveAccessTokenException exception) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent event) {
            // Same test as isProcessNotification: a screen opened from a notification carrying an
            // id never shows the update prompt.
            Notification n = Notification.getNotificationFromIntent(getIntent());
            boolean processingNotification = !n.isEmpty() && n.notificationId != null;
            if (!processingNotification && event.versionChange() && !this.showEventUpdateDialog) {
                this.showEventUpdateDialog = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(ValrerenActionBarActivity.this);
                builder.setMessage(getString(R.string.sync_update_message));
                builder.setPositiveButton(getString(R.string.update_event), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(ValrerenActionBarActivity.this, EventUpdateActivity.class);
                        ValrerenActionBarActivity.this.startActivity(intent);
                        ValrerenListener.this.showEventUpdateDialog = false;
                    }

                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValrerenListener.this.showEventUpdateDialog = false;
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ValrerenListener.this.showEventUpdateDialog = false;
                    }
                });

                // The dismiss listener fires after either button or a cancel, so the check is
                // marked for this app event id whatever the user chose.
                builder.setOnDismissListener(dialog -> valrerenContext.markEventCheckUpdate(event.getAppEvent().id));

                builder.show();
            }
        }

        @Subscribe
        public void onNotificationEvent(NotificationEvent event) {
            // The toast is always shown; the message reload is queued and launched only for a
            // logged-in user when the app allows messages.
            Toast.makeText(ValrerenActionBarActivity.this, event.getNotification().message, Toast.LENGTH_LONG).show();
            if (valrerenContext.getUserManager().getUser().getLogged() && valrerenContext.getApp().allowMessages) {
                managerTask.addTask(new ApiLoadMessagesThreadTask(null));
                managerTask.launch();
            }
        }

        @Subscribe
        public void onSynAppConfigEvent(SynAppConfigEvent event) {
            Tools.debugMessage(ValrerenActionBarActivity.this, "app config updated");
        }

        @Subscribe
        public void onSyncAppEventEvent(SynAppEventEvent event) {
            Tools.debugMessage(ValrerenActionBarActivity.this, String.format("se ha sincronizado el evento %s", event.getEvent().id));
        }

        @Subscribe
        public void onCheckWallGardenEvent(CheckWallGardenEvent event) {
            View syncInfo = findViewById(R.id.system_info_container);
            if (syncInfo != null) {
                syncInfo.setVisibility(View.VISIBLE);
                TextView information = (TextView) syncInfo.findViewById(R.id.message);
                information.setText(R.string.captive_wifi_error);
                syncInfo.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        syncInfo.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Subscribe
        public void onGlobalPasswordChangeEvent(GlobalPasswordChangeEvent event) {
            Intent intent = new Intent(getApplicationContext(), AppPasswordActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an AppPasswordActivity already in the back stack is
            // reused and the activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        @Subscribe
        public void onFailApiConnectEvent(FailApiConnectEvent event) {
            Tools.debugErrorMessage(ValrerenActionBarActivity.this, event.getPublicMessage());
        }

    }

    /**
     * True when the launching intent decodes to a non-empty Notification that has a
     * notificationId.
     */
    private boolean isProcessNotification() {
        Notification n = Notification.getNotificationFromIntent(getIntent());
        return !n.isEmpty() && n.notificationId != null;
    }

    /**
     * Returns null when the FROM_SECTION extra is absent; otherwise it returns whatever the
     * repository lookup returns for that id.
     */
    protected Section getSectionFrom() {
        String sectionId = getIntent().getStringExtra(FROM_SECTION);
        if (sectionId != null) {
            return valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
        }
        return null;
    }

    /**
     * Check for subclasses to call before network actions: the no-connection alert is shown only
     * when the result is false.
     */
    public boolean existsConnectionOrAlertUser() {
        boolean exists = Tools.existConnection(this);
        if (!exists) {
            UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        }
        return exists;
    }

    /**
     * Controls the action bar's up arrow; ValrerenDrawerActivity returns the opposite of its drawer
     * state.
     */
    abstract protected boolean isDisplayHomeAsUpEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme must provide a support action bar: the calls below dereference actionBar
        // without a null check.
        actionBar = getSupportActionBar();

        setTitle(getTitle());
        // Color.parseColor throws IllegalArgumentException if the configured colour strings cannot
        // be parsed, which would abort onCreate.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.getConfig().theme_ui_color)));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));

        // The token arrives asynchronously; it is stored in the static field before registerDevice
        // is called, and a failed fetch only logs.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Tools.logErrorMessage("Fetching FCM registration token failed");
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    if (token != null) {
                        ValrerenApplication.firebaseToken = token;
                        valrerenContext.getGcmManager().registerDevice();
                    }

                });
        actionBar.setDisplayHomeAsUpEnabled(this.isDisplayHomeAsUpEnabled());

        final FragmentManager supportFragmentManager = getSupportFragmentManager();

        // restore apiTaskFragment
        this.apiTaskFragment = (ApiTaskFragment) supportFragmentManager
                .findFragmentByTag(TAG_TASK_FRAGMENT);

        // create apiTaskFragment if first time
        if (this.apiTaskFragment == null) {
            this.apiTaskFragment = new ApiTaskFragment();
            supportFragmentManager.beginTransaction().add(this.apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }


        // With a current event, section becomes the one whose id equals the "section_id" extra; if
        // several match the last one wins, and if there is no match or no extra it stays null.
        // Without an event, subclasses can supply one through getFakeSectionActive.
        if (valrerenContext.getCurrentAppEvent() != null) {
            for (Section section : valrerenContext.getSectionManager().getAllSections()) {
                if (section.id.equals(getIntent().getStringExtra("section_id"))) {
                    this.section = section;
                }
            }
        } else {
            this.section = getFakeSectionActive();
        }

        flurryFragment = (FlurryFragment) supportFragmentManager.findFragmentByTag(TAG_FLURRY_FRAGMENT);

        if (flurryFragment == null) {
            flurryFragment = new FlurryFragment();
            supportFragmentManager.beginTransaction().add(flurryFragment, TAG_FLURRY_FRAGMENT).commit();
        }

        // Runs last, after the fragments and section are set up; subclasses read the result from
        // grantedAccess.
        grantedAccess = Bootstrap.init(this);
    }

    protected Section getFakeSectionActive() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back only when there is no active drawer; with an active drawer,
        // or for any other item, handling goes to the superclass.
        if ((this instanceof ValrerenDrawerActivity && ((ValrerenDrawerActivity) this).isActiveDrawer()) || item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            return true;
        }
    }

    /**
     * register and unregister must stay paired, as in onResume and onPause, because the same
     * listener object is added to and removed from the shared application bus.
     */
    protected void register(Object object) {
        getBus().register(object);
    }

    protected void unregister(Object object) {
        getBus().unregister(object);
    }


    @Override
    protected void onPause() {
        super.onPause();
        this.unregister(this.valrerenListener);
        ValrerenApplication.activityPaused();
        FlurryAgent.onEndSession(this);
        if (valrerenContext.isDebugMode()) {
            // Stops the debug polling loop started in onResume so it does not keep reposting while
            // the screen is paused.
            mGlobalProgressBarHandler.removeCallbacks(mGlobalProgressBarHandlerTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        register(valrerenListener);
        ValrerenApplication.activityResumed();
        valrerenContext.initBackgroundService();
        if (valrerenContext.isDebugMode()) {
            mGlobalProgressBarHandlerTask.run();
        }
        // The update check is skipped for screens opened from a notification, matching the guard
        // in onSynCheckEvent.
        if (!isProcessNotification()) {
            this.checkForUpdate();
        }
        // Forced logout: the flag is cleared first so the next resume does not repeat it. Then the
        // user, token, message threads and messages are deleted, and in multi-event mode the
        // stored events and current event are deleted too.
        if (valrerenContext.forceLogout()) {
            valrerenContext.forceLogout(false);
            valrerenContext.getUserManager().deleteUser();
            valrerenContext.getApiManager().deleteToken();
            valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();
            if (valrerenContext.isMultiEvent()) {
                valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
                valrerenContext.setCurrentAppEvent(null);
            }
            valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // CLEAR_TASK with NEW_TASK replaces the whole task with SplashActivity, so back cannot
            // return to a logged-out screen; the EXIT extra is passed along to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Single-app builds read the Flurry key from the private app config, and others read it
        // from the context; Flurry is started on every onStart only when that key is non-empty.
        String key = valrerenContext.isSingleApp()?valrerenContext.getPrivateAppConfig().getFlurryApiKey():valrerenContext.getFlurryKey();
        if (key != null && key.length() > 0) {
            new FlurryAgent.Builder()
                    .withDataSaleOptOut(false)
                    .withCaptureUncaughtExceptions(true)
                    .withIncludeBackgroundSessionsInMetrics(true)
                    .withLogLevel(Log.VERBOSE)
                    .withPerformanceMetrics(FlurryPerformance.NONE)
                    .build(this, key);
        }
    }

    /**
     * Success hook, empty by default; subclasses override it to consume the task's data by its
     * what code.
     */
    protected void processTaskFinish(Integer what, Object data) {
    }

    /**
     * Error hook, empty by default; it is reached only for errors that are not connection-related
     * while a connection exists.
     */
    protected void processTaskFinishError(Integer what, Object data, ApiException error) {
    }

    @Override
    public void onTaskFinished(Integer what, Object data, ApiException error) {
        // Error routing: FailConnectException always gives the "error connecting" alert.
        // Otherwise, with connectivity an ApiGardenWalletException gives the captive-wifi alert
        // and any other error goes to processTaskFinishError. Without connectivity, every other
        // error gives the no-connection alert. A null error goes to processTaskFinish.
        if (error != null) {
            Tools.logErrorMessage(error.getClass().toString() + " - " + error.getMessage());
            if (error instanceof FailConnectException) {
                UITools.alertUser(this, getString(R.string.error_connecting), true, null, null);
            } else if (Tools.existConnection(this)) {
                if (error instanceof ApiGardenWalletException) {
                    UITools.alertUser(this, getString(R.string.captive_wifi_error), true, null, null);
                }else {
                    this.processTaskFinishError(what, data, error);
                }
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
            }
        } else {
            this.processTaskFinish(what, data);
        }
    }

    /**
     * Only refreshes the menu item to match the stored state: a non-favourite shows the "add"
     * title and icon, a favourite shows "remove". It does not change the favourite itself.
     */
    protected void toogleFavourite(MenuItem item, String type, String type_id) {
        if (!valrerenContext.getFavouriteManager().isFavourite(type_id, type)) {
            item.setTitle(R.string.favorite_add);
            item.setIcon(R.drawable.ic_action_not_important);
        } else {
            item.setTitle(R.string.favorite_remove);
            item.setIcon(R.drawable.ic_action_important);
        }
    }

    private void checkForUpdate() {
        this.valrerenContext.checkForUpdate();
    }


    /**
     * Reads the running task on each tick: for a task returning 12 from currentTimeSeconds, the
     * text becomes its name followed by " (12s)". With no running task the container is hidden.
     */
    private void showGlobalTasks() {
        View globalProgressBarContainer = findViewById(R.id.globalProgressBarContainer);
        if (globalProgressBarContainer != null) {
            ProgressBar progressBar = (ProgressBar) globalProgressBarContainer.findViewById(R.id.globalProgressBar);
            TextView globalProgressBarText = (TextView) globalProgressBarContainer.findViewById(R.id.globalProgressBarText);
            BaseTask runningTask = managerTask.getRunningTask();

            if (runningTask != null) {
                globalProgressBarContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(runningTask.getProgress());
                globalProgressBarText.setText(runningTask.getTaskName()+String.format(" (%ss)", runningTask.currentTimeSeconds()));
            } else {
                globalProgressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    private MainThreadBus getBus() {
        return ValrerenApplication.bus;
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    public Section getSection() {
        return this.section;
    }

    /**
     * attachBaseContext runs before onCreate, so every resource lookup in this activity goes
     * through the locale-adjusted context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = updateBaseContextLocale(newBase);
        super.attachBaseContext(context);
    }

    /**
     * A null default_locale leaves the context untouched. Otherwise the JVM default Locale is
     * changed too, so formatting elsewhere follows the same locale.
     */
    private Context updateBaseContextLocale(Context context) {
        Locale locale = ValrerenContext.default_locale;
        if (locale == null) {
            return context;
        } else {
            Locale.setDefault(locale);
        }
        // From API 24 a new configuration context is created; older versions change the shared
        // Resources configuration in place and return the original context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
