/*
 * Routes app startup to the splash screen after deciding which app to load. An installed app goes
 * straight to splash, unless a "load_app" extra names an app to open. An uninstalled container
 * either opens or downloads the app named by that extra or the LOAD_APP_NAME config, or shows a
 * form for entering an app code. Network calls go through an ApiTaskFragment found by tag. Its
 * results return to onTaskFinished by task id, and those handlers chain further calls until the
 * installed flag is saved and startSplash runs. Session-expiry events arrive over the application
 * bus while the activity is registered.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

public class MainActivity extends FragmentActivity implements ApiTaskFragmentListener {

    /**
     * onCreate looks the fragment up by this tag first, so a recreated activity reuses the
     * existing fragment instead of adding a second one.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    private ValrerenContext valrerenContext;
    private ManagerTask managerTask;
    private ApiTaskFragment apiTaskFragment;

    /**
     * Online, it requests the private config from the configured API URL, and the result returns
     * through onTaskFinished. Offline, it needs both local configs for taskHash. When they exist,
     * the app is marked installed and the splash starts; when they don't, an alert sends the user
     * to AppListActivity on dismiss. All calls shown pass null for appId.
     */
    private void doOpenApp(String appId, String taskHash) {
        if (Tools.existConnection(this)) {
            String URL = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
            apiTaskFragment.appPrivateConfig(URL, appId, taskHash);
        } else {
            if (valrerenContext.existsLocalPrivateConfig(taskHash) && valrerenContext.existsLocalPublicConfig(taskHash)) {
                valrerenContext.loadLocalPrivateAppConfig(taskHash);
                valrerenContext.loadLocalPublicAppConfig(taskHash);
                AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                // These writes match the id 19 success path in onTaskFinished, so online and
                // offline opening reach the splash with the same saved preference state.
                appPreferences.config.installed = true;
                appPreferences.config.databaseVersion = 44;
                appPreferences.save();
                startSplash();
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, AppListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, null);
            }
        }
    }

    private void startSplash() {
        Intent intent = new Intent(this, SplashActivity.class);

        // Any notification in the launching intent is copied onto the splash intent so it survives
        // the hop. An empty notification is not copied.
        Notification notification = Notification.getNotificationFromIntent(getIntent());
        if (!notification.isEmpty()) {
            notification.populateIntent(intent);
        }

        startActivity(intent);
        // finish() keeps this routing screen off the back stack.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ValrerenApplication.bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The @Subscribe handlers below receive bus events only while registered, from onResume
        // until onStop.
        ValrerenApplication.bus.register(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ValrerenApplication app = (ValrerenApplication) getApplication();
        valrerenContext = ValrerenContext.getInstance();
        managerTask = valrerenContext.getManagerTask();
        AppPreferences appPreferences = valrerenContext.getAppPref();
        FragmentManager fragmentManager = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);

        // A new fragment starts with its progress dialog off. Later branches turn it on only when
        // they show a visible layout.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fragmentManager.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        if (appPreferences.config.installed) {

            // On an installed app, a "load_app" extra takes precedence and opens that code.
            // Without it, the saved private config is applied and the splash starts.
            String code = getIntent().getStringExtra("load_app");
            if (code != null) {
                valrerenContext.resetContextForApp(code);
                doOpenApp(null, code);
            } else {
                PrivateAppConfig config = appPreferences.config.privateConfig;
                valrerenContext.setPrivateAppConfig(config);
                startSplash();
            }
        } else {
            String code = getIntent().getStringExtra("load_app");
            if (code == null) {
                // An empty LOAD_APP_NAME config means no preset code, which leads to the code
                // entry form below.
                if (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) {
                    code = null;
                } else {
                    code = valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");
                }
            }
            if (code != null) {
                // Global mode is switched on first, then switched off for the given code once that
                // app is known to be downloaded, either here or after a download finishes in
                // onTaskFinished.
                valrerenContext.resetContextToGlobalMode();
                // A downloaded app opens at once behind its own splash image. Otherwise it is
                // downloaded, and the result arrives in onTaskFinished. Only in single-app mode
                // does the download show the bundled splash and a progress dialog of type 2.
                if (valrerenContext.isAppDownloaded(code)) {
                    valrerenContext.resetContextForApp(code);
                    doOpenApp(null, code);
                    setContentView(R.layout.activity_splash);
                    ImageView imageView = (ImageView)findViewById(R.id.splash);
                    Glide.with(this).load(valrerenContext.getApp().splash).into(imageView);
                } else {
                    apiTaskFragment.downloadApp(code);
                    if(valrerenContext.isSingleApp()) {
                        setContentView(R.layout.activity_splash);
                        ImageView imageView = (ImageView)findViewById(R.id.splash);
                        imageView.setImageResource(R.drawable.splash_app);
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.setProgressDialogType(2);
                    }
                }
            } else {
                // No code is available, so the code entry form is shown with a progress dialog for
                // its requests.
                apiTaskFragment.setShowDialog(true);
                setContentView(R.layout.activity_main);
                View view = findViewById(R.id.backbutton);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                ImageView loginIcon = (ImageView) findViewById(R.id.loginIcon);
                if(loginIcon != null){
                    Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppButtonColor()));
                }

                ImageView backButtonImage =(ImageView) findViewById(R.id.backButtonImage);
                if(backButtonImage != null){
                    Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));
                }



                if (valrerenContext.isContainerPrivate()) {
                    if (valrerenContext.isGlobalMode()) {
                        // A private container in global mode with no apps of the user's own hides
                        // the action bar container.
                        if (valrerenContext.getDatabaseManager().getAppRepository().countMyApps() == 0) {
                            view = findViewById(R.id.action_bar_container);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        }

        // These lookups run in every branch. In branches that set no layout, or set the splash
        // layout, the views are absent and findViewById returns null, which the checks skip.
        View button = findViewById(R.id.button);
        if (button != null) {
            UITools.storeButton(button, this, 5, 15);
        }

        TextView download_app = (TextView) findViewById(R.id.download_app);
        // A private container relabels the download texts as private app code prompts.
        if (download_app != null) {
            if (valrerenContext.isContainerPrivate()) {
                download_app.setText(R.string.private_app_code);
            }
        }

        TextView enter_download_app_code = (TextView) findViewById(R.id.enter_download_app_code);
        if (enter_download_app_code != null) {
            if (valrerenContext.isContainerPrivate()) {
                enter_download_app_code.setText(R.string.private_download_app_code);
            }
        }
    }

    @Subscribe
    public void onSessionExpired(RetrieveAccessTokenException exception) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Subscribe
    public void onNotAuthorize(NotAuthorizedException exception) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object content, ApiException exception) {

        // Results are dispatched by task id, and unlisted ids are ignored. In most cases only
        // AppNotExistsApiException is reported to the user; other failures end silently. Id 39
        // queues and launches an ApiAppConfigTask whether or not an exception is present.
        switch (taskId) {
            case ApiTaskFragment.ACTION_DOWNLOAD_APP:

                if (exception == null) {
                    // On success, content is the app code String. Global mode is switched off for
                    // it and the app is opened through doOpenApp.
                    String code = (String) content;
                    valrerenContext.resetContextForApp(code);
                    doOpenApp(null, code);
                } else {
                    if (exception instanceof AppNotExistsApiException) {
                        UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), Boolean.FALSE, null, null);
                    }
                }

                break;

            case ApiTaskFragment.ACTION_APP_PRIVATE_CONFIG: {
                managerTask.addTask(new ApiAppConfigTask(apiTaskFragment));
                managerTask.launch();
            }
            break;

            case ApiTaskFragment.ACTION_APP_CONTAINER_DATA: {
                if (exception == null) {
                    // On success, content is an App, and its id is passed to AppDetailActivity.
                    // This screen stays open underneath.
                    App app = (App) content;
                    Intent intent = new Intent(this, com.valreren.app.activity.AppDetailActivity.class);
                    intent.putExtra("id", app.id);
                    startActivity(intent);
                } else {
                    if (exception instanceof AppNotExistsApiException) {
                        UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), Boolean.FALSE, null, null);
                    }
                }
            }
            break;

            case ApiTaskFragment.ACTION_APP_CONFIG: {
                if (exception == null) {
                    // On success, the app is marked installed with the same preference values as
                    // the offline path, and the splash starts.
                    AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                    appPreferences.config.installed = true;
                    appPreferences.config.databaseVersion = 44;
                    appPreferences.save();
                    startSplash();
                } else {
                    if (exception instanceof AppNotExistsApiException) {
                        UITools.alertUser(getApplicationContext(), "error", Boolean.FALSE, null, null);
                    }
                }
            }
            break;
        }
    }

    /**
     * An empty code does nothing. Offline, the user gets an alert. Otherwise the container data
     * request runs, and its result comes back through onTaskFinished.
     */
    public void openApp(View view) {

        EditText appCodeText = (EditText) findViewById(R.id.app_code);

        String code = appCodeText.getText().toString();
        if (code.length() > 0) {
            if (Tools.existConnection(this)) {
                apiTaskFragment.appContainerData(code);
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), Boolean.TRUE, null, null);
            }
        }
    }

    /**
     * Satisfies ApiTaskFragmentListener so the fragment can be reached from this activity.
     */
    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }
}
