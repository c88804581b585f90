/*
 * Shows the event apps known to the device in sections (my apps, in progress, coming, finished),
 * reads them from the local app repository as cursors, and sends taps either to a detail screen or
 * into the app itself. onCreate picks a layout by container type, attaches a single
 * ApiTaskFragment found by tag, and wires the list listeners. onResume puts the shared
 * ValrerenContext back into global mode, rebuilds every list from the database, and then asks the
 * fragment to refresh from the API; onTaskFinished rebuilds the lists when those tasks succeed.
 * Opening an app, from a tap or from a notification, clears the shared context, loads that app's
 * local configs and starts MainActivity with a "load_app" extra.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementing ApiTaskFragmentListener is what lets the fragment report back through
 * onTaskFinished; getApiTaskFragment returns the instance this activity attached.
 */
public class AppListActivity extends FragmentActivity implements ApiTaskFragmentListener {
    private FragmentManager fm;
    private ApiTaskFragment apiTaskFragment;
    /**
     * The fragment is looked up by this tag on every onCreate, so an instance that survived
     * recreation is reused instead of a second one being added.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";
    /**
     * 1000 * 30 = 30000 milliseconds, that is 30 seconds.
     */
    private static final int INTERVAL = 1000*30;

    private ValrerenContext valrerenContext;
    private View myAppsContainer;
    private TextView myAppsTitle;
    private HListView myAppsListView;
    private ListView myAppsPrivateListView;
    private View currentAppsContainer;
    private TextView currentTitle;
    private HListView currentAppsView;
    private View commingAppsContainer;
    private TextView comingAppsTitle;
    private HListView comingAppsView;
    private View searchButton;
    private String searchText;
    private View finishedAppsContainer;
    private TextView finishedAppsTitle;
    private LinearLayout finishedAppsView;
    /**
     * Kept as a field because the offline branch of onResume checks its count; each updateAppList
     * call replaces it with a fresh query.
     */
    private Cursor finishedAppsCursor;
    /**
     * Set to true once a notification has launched MainActivity, after which onResume returns
     * before any reset or refresh; nothing in this class sets it back to false.
     */
    private Boolean isNotificationProccessed = false;
    /**
     * Becomes true only in a private container that already holds at least one of my apps at
     * creation time; while it is false, onResume returns early.
     */
    private boolean hasAppDownloaded = false;

    /**
     * The single View parameter fits the android:onClick handler signature; it opens MainActivity
     * and leaves this activity on the back stack.
     */
    public void codeActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valrerenContext = ValrerenContext.getInstance();

        // A single-app setup never shows this screen: it finishes before any layout is set, and
        // onResume repeats the same check.
        if (valrerenContext.isSingleApp()) {
            finish();
            return;
        }

        //set global mode
        valrerenContext.resetContextToGlobalMode();

        // A private container with no downloaded apps goes straight to MainActivity and finishes,
        // so hasAppDownloaded stays false.
        if (valrerenContext.isContainerPrivate()) {
            valrerenContext.resetContextToGlobalMode();
            if (valrerenContext.getDatabaseManager().getAppRepository().countMyApps() == 0) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            hasAppDownloaded = true;
        }

        getResources();
        // Writes the static default_locale, which is shared state visible beyond this activity.
        ValrerenContext.default_locale = valrerenContext.getDeviceLocale();

        // Both layouts must supply the views looked up below that are dereferenced without a null
        // check: my_apps, current_apps, coming_apps, finished_apps and searchButton.
        if (valrerenContext.isContainerPrivate()) {
            setContentView(R.layout.activity_app_list_private);
        } else {
            setContentView(R.layout.activity_app_list);
        }

        //fragments
        fm = getSupportFragmentManager();
        // If no fragment is found, a new one is created with its progress dialog off and added
        // without a container view; commit() is asynchronous, but the field already holds the
        // instance.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }


        myAppsContainer = findViewById(R.id.myAppsContainer);
        myAppsTitle = findViewById(R.id.my_apps_title);
        myAppsListView = findViewById(R.id.my_apps);
        myAppsPrivateListView = findViewById(R.id.my_apps_private);

        // The row is re-read with findOneById, so openApp receives the repository object rather
        // than the one built from the cursor row.
        myAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // CursorAdapter.getItem moves the adapter's cursor to the position and returns it,
                // so getAppFromCursor reads that row.
                Cursor appCursor = (Cursor) ((CursorAdapter) adapterView.getAdapter()).getItem(position);
                App app = App.getAppFromCursor(appCursor);
                app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id);
                openApp(app);
            }
        });

        currentAppsContainer = findViewById(R.id.currentAppsContainer);
        currentTitle = findViewById(R.id.current_apps_title);
        currentAppsView = findViewById(R.id.current_apps);
        // Unlike the my-apps list, taps on in-progress and coming apps open AppDetailActivity with
        // the app id under "id" instead of entering the app.
        currentAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor appCursor = (Cursor) ((CursorAdapter) parent.getAdapter()).getItem(position);
                App app = App.getAppFromCursor(appCursor);
                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });

        commingAppsContainer = findViewById(R.id.commingAppsContainer);
        comingAppsTitle = findViewById(R.id.coming_apps_title);
        comingAppsView =  findViewById(R.id.coming_apps);
        comingAppsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor appCursor = (Cursor) ((CursorAdapter) parent.getAdapter()).getItem(position);
                App app = App.getAppFromCursor(appCursor);
                Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                startActivity(intent);
            }
        });


        finishedAppsContainer = findViewById(R.id.finishedAppsContainer);
        finishedAppsTitle = findViewById(R.id.finished_apps_title);
        finishedAppsView = findViewById(R.id.finished_apps);


        // Only some layouts may contain this button, hence the null check; padding is 15dp left
        // and right and 0dp top and bottom.
        Button codeButton = findViewById(R.id.codeButton);
        if (codeButton != null) {

            if (valrerenContext.isContainerPrivate()) {
                codeButton.setText(R.string.private_app_code);
            }

            UITools.storeButton(codeButton, this,5,15);
            codeButton.setPadding(Tools.dpToPx(this, 15), Tools.dpToPx(this, 0), Tools.dpToPx(this, 15), Tools.dpToPx(this, 0));
        }

        searchButton = findViewById(R.id.searchButton);
        // setOnClickListener runs before any null check, so every layout used here must contain
        // R.id.searchButton.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppListActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        if (valrerenContext.isContainerPrivate()) {
            searchButton.setVisibility(View.GONE);
        } else {
            if (searchButton != null) {
                // The cast requires searchButton to be an ImageView in the public layout;
                // Color.parseColor throws IllegalArgumentException if the configured color string
                // cannot be parsed.
                ImageView searchButton2 = (ImageView) searchButton;
                Tools.applyColor(searchButton2, Color.parseColor(valrerenContext.getAppButtonColor()));
            }
        }

        //event_my_apps_icon
        ImageView event_icons = findViewById(R.id.event_my_apps_icon);
        if (event_icons != null) {
            Tools.applyColor(event_icons, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        event_icons = findViewById(R.id.event_apps_in_progress_icon);
        if (event_icons != null) {
            Tools.applyColor(event_icons, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        event_icons = findViewById(R.id.event_apps_coming_icon);
        if (event_icons != null) {
            Tools.applyColor(event_icons, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
        event_icons = findViewById(R.id.event_apps_finished_icon);
        if (event_icons != null) {
            Tools.applyColor(event_icons, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The update prompt is checked before the single-app exit, so it can appear even just
        // before the activity finishes.
        if (valrerenContext.canShowUpdateAvailable()) {
            valrerenContext.showUpdateDialog(this);
        }

        if (valrerenContext.isSingleApp()) {
            finish();
            return;
        }

        // A private container that had no apps at creation skips everything below, including the
        // deviceApps request.
        if (valrerenContext.isContainerPrivate() && hasAppDownloaded == false) {
            return;
        }

        // After a notification has opened MainActivity, returning here changes nothing: no context
        // reset, no reload, no API call.
        if (isNotificationProccessed != null && isNotificationProccessed != false) {
            return;
        }

        // The reset and reload run only when no API task is in progress; the deviceApps request at
        // the end runs either way.
        if (!apiTaskFragment.isTaskRunning()) {

            // Outside global mode, the current user is saved and the user manager reset before the
            // context is cleared.
            if (!valrerenContext.isGlobalMode()) {
                User user = valrerenContext.getUserManager().getUser();
                valrerenContext.getUserManager().saveUser(user);
                valrerenContext.resetUserManager();
            }


            // The preferences object is taken before doResetContext, reset, and set back
            // afterwards, so the same instance survives the reset; the sequence matches openApp
            // and processNotifications except that global mode is turned on here.
            AppPreferences appPreferences = valrerenContext.getAppPref();
            appPreferences.reset();
            valrerenContext.doResetContext();
            valrerenContext.getApiManager().deleteToken();
            valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
            valrerenContext.resetCheckForUpdates();
            valrerenContext.setAppPref(appPreferences);
            valrerenContext.setCurrentAppEvent(null);
            valrerenContext.setApp(null);
            valrerenContext.setGlobalMode(true);

            String apiUrl = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");

            // The lists are filled from the local database first, so content is shown without
            // waiting for the network.
            updateAppList(this.searchText);

            if (Tools.existConnection(this)) {
                // The app list is fetched only when isTimeToUpdateApps allows it; the dialog flag
                // is on just for this call, and the timestamp is updated as soon as the request is
                // started.
                if (valrerenContext.isTimeToUpdateApps()) {
                    apiTaskFragment.setShowDialog(true);
                    apiTaskFragment.apps(apiUrl);
                    valrerenContext.updateTimeToUpdateApps();
                    apiTaskFragment.setShowDialog(false);
                }

            } else {
                // Offline, the retry alert appears only when every section is empty; the current
                // and coming adapters need no null check because updateAppList has just set them,
                // and Retry calls onResume again.
                if ((myAppsPrivateListView.getAdapter() != null && myAppsPrivateListView.getAdapter().getCount() != 0 )
                        || (myAppsListView.getAdapter() != null && myAppsListView.getAdapter().getCount() != 0 )
                        || currentAppsView.getAdapter().getCount() != 0
                        || (finishedAppsCursor != null &&  finishedAppsCursor.getCount() != 0 )
                        || comingAppsView.getAdapter().getCount() != 0
                ) {
                    //do nothing
                } else {
                    UITools.alertUser(
                            AppListActivity.this,
                            getString(R.string.error_no_connection),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onResume();
                                }
                            },
                            null,
                            "retry"
                    );
                }
            }
        }

        // With a connection, deviceApps is requested on every resume that gets this far, even
        // while another task is running; its outcome comes back through onTaskFinished.
        if (Tools.existConnection(this)) {
            apiTaskFragment.setShowDialog(false);
            apiTaskFragment.deviceApps();
        }
    }


    private void processNotifications(Intent intent) {

        // An intent without notification data, or with an invalid type, has its extras stripped so
        // later calls ignore it.
        final Notification n = Notification.getNotificationFromIntent(intent);
        if (n.isEmpty() || !n.hasValidType()) {
            Notification.removeExtras(intent);
            return;
        }

        App app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(n.appId);
        // Acts only when the notification's app exists locally and is downloaded; otherwise
        // nothing is launched and only the extras are removed below.
        if (app != null && valrerenContext.isAppDownloaded(app.name)) {
            AppPreferences appPreferences = valrerenContext.getAppPref();
            appPreferences.reset();
            valrerenContext.doResetContext();
            valrerenContext.getApiManager().deleteToken();
            valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
            valrerenContext.resetCheckForUpdates();
            valrerenContext.setAppPref(appPreferences);
            valrerenContext.setCurrentAppEvent(null);
            valrerenContext.setApp(null);
            valrerenContext.setGlobalMode(false);
            valrerenContext.loadLocalPrivateAppConfig(app.name);
            valrerenContext.loadLocalPublicAppConfig(app.name);

            // The notification data is copied into the MainActivity intent along with the app
            // name; this activity is not finished, and the flag set below stops onResume from
            // resetting the context on return.
            Intent intent2 = new Intent(this, MainActivity.class);
            n.populateIntent(intent2);
            intent2.putExtra("load_app", app.name);
            startActivity(intent2);
            isNotificationProccessed = true;
        }

        // The extras are removed on every path, so the same intent is acted on at most once, even
        // though updateAppList calls this method after each rebuild.
        Notification.removeExtras(intent);
    }

    /**
     * Records the open time and saves it, clears the shared context while keeping the preferences
     * instance, loads the chosen app's private and public configs, then starts MainActivity and
     * finishes so this list is not left under it.
     */
    private void openApp(App app) {
        app.last_opened = new Date();
        valrerenContext.getDatabaseManager().getAppRepository().update(app);

        AppPreferences appPreferences = valrerenContext.getAppPref();
        appPreferences.reset();
        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        valrerenContext.resetCheckForUpdates();
        valrerenContext.setAppPref(appPreferences);
        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(false);
        valrerenContext.loadLocalPrivateAppConfig(app.name);
        valrerenContext.loadLocalPublicAppConfig(app.name);

        Intent intent2 = new Intent(this, MainActivity.class);
        intent2.putExtra("load_app", app.name);
        startActivity(intent2);
        finish();
    }

    /**
     * Each call runs four fresh queries and installs new adapters, so the sections show whatever
     * the database holds at that moment.
     */
    private void updateAppList(String searchText) {
        closeCursorOf(myAppsListView.getAdapter());
        if (myAppsPrivateListView != null) {
            closeCursorOf(myAppsPrivateListView.getAdapter());
        }
        closeCursorOf(currentAppsView.getAdapter());
        closeCursorOf(comingAppsView.getAdapter());
        if (finishedAppsCursor != null) {
            finishedAppsCursor.close();
        }
        Cursor myAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
        Cursor currentAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findCurrentApps();
        Cursor comingAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findCommingApps();
        finishedAppsCursor = valrerenContext.getDatabaseManager().getAppRepository().findFinishedApps();
        ArrayList<App> apps2 = new ArrayList<App>();

        // Visibility is set from the count first, but in a private container the container is then
        // hidden anyway, and rows appear in myAppsPrivateListView instead.
        if (myAppsCursor.getCount() == 0) {
            myAppsContainer.setVisibility(View.GONE);
        } else {
            myAppsContainer.setVisibility(View.VISIBLE);
        }
        if (valrerenContext.isContainerPrivate()) {
            MyAppsPrivateAdapter appListAdapter = new MyAppsPrivateAdapter(this, myAppsCursor, 0);
            myAppsPrivateListView.setAdapter(appListAdapter);
            myAppsContainer.setVisibility(View.GONE);
        } else {
            AppListHorizontalAdapter adapter = new AppListHorizontalAdapter(this, myAppsCursor, 0);
            myAppsListView.setAdapter(adapter);
        }


        // In-progress, coming and finished sections are shown only in a public container with at
        // least one row; their adapters are set either way, so onResume can always call getCount
        // on them.
        if (!valrerenContext.isContainerPrivate() && currentAppsCursor.getCount() != 0) {
            currentAppsContainer.setVisibility(View.VISIBLE);
        } else {
            currentAppsContainer.setVisibility(View.GONE);
        }

        AppListHorizontalAdapter2 adapter2 = new AppListHorizontalAdapter2(this, currentAppsCursor, 0);
        currentAppsView.setAdapter(adapter2);


        if (!valrerenContext.isContainerPrivate() && comingAppsCursor.getCount() != 0) {
            commingAppsContainer.setVisibility(View.VISIBLE);
        } else {
            commingAppsContainer.setVisibility(View.GONE);
        }

        AppListHorizontalAdapter comingAdapter = new AppListHorizontalAdapter(this, comingAppsCursor, 0);
        comingAppsView.setAdapter(comingAdapter);


        if (!valrerenContext.isContainerPrivate() && finishedAppsCursor.getCount() != 0) {
            finishedAppsContainer.setVisibility(View.VISIBLE);
        } else {
            finishedAppsContainer.setVisibility(View.GONE);
        }

        // Finished apps are inflated straight into a LinearLayout rather than through an adapter,
        // so old rows must be cleared first or every rebuild would add duplicates.
        finishedAppsView.removeAllViews();
        if (finishedAppsCursor.getCount() > 0) {

            // The loop reads the current row before calling moveToNext, so it relies on
            // findFinishedApps returning a cursor already placed on its first row; the count check
            // keeps an empty cursor out of the loop.
            do {
                final App app = App.getAppFromCursor(finishedAppsCursor);
                View v = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_7, null);
                TextView name = v.findViewById(R.id.name);
                TextView dates = v.findViewById(R.id.dates);
                ImageView icon = v.findViewById(R.id.icon);

                name.setText(app.title);

                // When the app has an event, dates shows its start and end, each formatted as
                // dd/MM/yyyy in the event's timezone and joined by " - "; without an event, the
                // inflated default text stays.
                AppEvent event = ValrerenContext.getInstance()
                        .getDatabaseManager().getAppEventRepository()
                        .findOneByAppId(app.id);
                if (event != null) {
                    dates.setText(
                            DateHelper.formatDate2(getApplicationContext(), event.dateFrom, "dd/MM/yyyy", event.timezone)
                                    + " - "
                                    + DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yyyy", event.timezone)
                    );
                }

                // Loads the horizontal photo with a border transformation built from 1dp and 11dp
                // values; fit() scales it to the ImageView's measured size.
                Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(icon);

                // The listener captures the final app of this iteration, so each row opens the
                // detail screen of its own app.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                        intent.putExtra("id", app.id);
                        startActivity(intent);
                    }
                });

                finishedAppsView.addView(v);

            } while (finishedAppsCursor.moveToNext());
        }


        // A pending notification on the launch intent is checked after every rebuild, including
        // the first one in onResume.
        processNotifications(getIntent());
    }

    private void closeCursorOf(ListAdapter adapter) {
        if (adapter instanceof CursorAdapter) {
            Cursor cursor = ((CursorAdapter) adapter).getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
        switch (taskId) {
            // uninstall app
            case ApiTaskFragment.ACTION_UNINSTALL_APP:
                if (apiException == null) {
                    // After success in a private container, if no apps remain the user is sent to
                    // MainActivity and this activity finishes; otherwise the lists are rebuilt.
                    valrerenContext.resetContextToGlobalMode();

                    if (valrerenContext.isContainerPrivate()) {
                        if (valrerenContext.getDatabaseManager().getAppRepository().countMyApps() == 0) {
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            updateAppList(this.searchText);
                        }
                    } else {
                        updateAppList(this.searchText);
                    }
                }
                break;
            // apps
            case ApiTaskFragment.ACTION_APPS:
                // The lists are rebuilt only when there is no error and a non-null result.
                if (apiException == null && result != null) {
                    updateAppList(this.searchText);
                }
                break;
        }
    }

    /**
     * Asks for confirmation with the app title formatted into the message; confirming starts
     * uninstallApp by name with the progress dialog on, and the second listener does nothing.
     */
    private void deleteApp(final App app) {
        UITools.alertUser(
                AppListActivity.this,
                String.format(getString(R.string.apps_uninstall_confirm), app.title),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.uninstallApp(app.name);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return this.apiTaskFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Used for both my apps and coming apps; each row shows title, event dates and icon, and shows
     * a delete control only for apps already downloaded.
     */
    private class AppListHorizontalAdapter extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }



        private class ViewHolder {
            public TextView name;
            public Button download;
            public Button open;
            public View delete;
            public ImageView icon;
            public TextView dates;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // The holder comes from the tag set in newView; recycled rows reach bindView without
            // newView, so visibility and listeners are reassigned on every bind.
            final AppListHorizontalAdapter.ViewHolder holder = (AppListHorizontalAdapter.ViewHolder) view.getTag();

            final App app = App.getAppFromCursor(cursor);
            holder.name.setText(app.title);

            AppEvent event = ValrerenContext.getInstance()
                    .getDatabaseManager().getAppEventRepository()
                    .findOneByAppId(app.id);
            if (event != null) {
                holder.dates.setText(
                        DateHelper.formatDate2(getApplicationContext(), event.dateFrom, "dd/MM/yyyy", event.timezone) +
                                " - " +
                        DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yyyy", event.timezone)
                );
            } else {
                holder.dates.setText("");
            }


            if (valrerenContext.isAppDownloaded(app.name)) {
                holder.delete.setVisibility(View.VISIBLE);

                // Returning true consumes every touch on the delete view, and deleteApp runs only
                // on ACTION_UP, so one tap asks once.
                holder.delete.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            deleteApp(app);
                        }
                        return true;
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }


            // The icon gets the same bordered, fitted Picasso load used across this class.
            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(AppListActivity.this.getBaseContext(), 1), Tools.dpToPx(AppListActivity.this.getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(holder.icon);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied; download and open are never looked up here, so they stay null.
            View view = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_6, null);

            AppListHorizontalAdapter.ViewHolder holder = new AppListHorizontalAdapter.ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.dates = view.findViewById(R.id.dates);
            holder.icon = view.findViewById(R.id.icon);
            holder.delete = view.findViewById(R.id.deleteButton);
            view.setTag(holder);

            return view;
        }
    }


    
    /**
     * Binds the in-progress list: title, organizer, event dates, icon and a top image from
     * horizontal_photo_url, with no delete control.
     */
    private class AppListHorizontalAdapter2 extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter2(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        private class ViewHolder {
            public TextView name;
            public TextView organizator;
            public Button download;
            public Button open;
            public ImageView icon;
            public ImageView image_app_top;
            public TextView dates;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // The holder set in newView is reused, so bindView only refreshes the text and images.
            final ViewHolder holder = (ViewHolder) view.getTag();

            final App app = App.getAppFromCursor(cursor);
            holder.name.setText(app.title);
            holder.organizator.setText(app.organizer);

            AppEvent event = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (event != null) {
                holder.dates.setText(
                        DateHelper.formatDate2(getApplicationContext(), event.dateFrom, "dd/MM/yyyy", event.timezone)
                                + " - "
                                + DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yyyy", event.timezone)
                        );
            } else {
                holder.dates.setText("");
            }

            // Icon and top image load separately, each scaled with fit() to its own view and given
            // the same border.
            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(AppListActivity.this.getBaseContext(), 1), Tools.dpToPx(AppListActivity.this.getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(holder.icon);
            Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(AppListActivity.this.getBaseContext(), 1), Tools.dpToPx(AppListActivity.this.getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(holder.image_app_top);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_8, null);

            ViewHolder holder = new ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.organizator = view.findViewById(R.id.organizator);
            holder.dates = view.findViewById(R.id.dates);
            holder.icon = view.findViewById(R.id.icon);
            holder.image_app_top = view.findViewById(R.id.image_app_top);

            view.setTag(holder);

            return view;
        }
    }


    /**
     * Shows only the title and bordered icon, using layout part_detail_list_item_type_9.
     */
    private class AppListHorizontalAdapter3 extends CursorAdapter {
        private ArrayList<App> apps;

        public AppListHorizontalAdapter3(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        private class ViewHolder {
            public TextView name;
            public ImageView icon;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final ViewHolder holder = (ViewHolder) view.getTag();

            final App app = App.getAppFromCursor(cursor);
            holder.name.setText(app.title);


            Picasso.get().load(app.icon)
                    .transform(new BitmapBorderTransformation(
                            Tools.dpToPx(AppListActivity.this.getBaseContext(), 1),
                            Tools.dpToPx(AppListActivity.this.getBaseContext(), 11),
                            Color.parseColor("#C2C2C2")
                    )
                )
                .fit().into(holder.icon);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = getLayoutInflater().inflate(R.layout.part_detail_list_item_type_9, null);

            ViewHolder holder = new ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.icon = view.findViewById(R.id.icon);

            view.setTag(holder);

            return view;
        }
    }

    //MyAppsPrivateAdapter
    private class MyAppsPrivateAdapter extends CursorAdapter {
        private ArrayList<App> apps;

        /**
         * Rows for the private-container list, bound from the my-apps cursor in updateAppList.
         */
        public MyAppsPrivateAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        private class ViewHolder {
            public TextView name;
            public TextView organizator;
            public Button open;
            public Button delete;
            public ImageView icon;
            public ImageView image_app_top;
            public TextView dates;
        }

        /**
         * Private rows use the shorter dd/MM/yy date format and tint the dates with the button
         * color, but only when an event exists; Open and Delete are styled as store buttons, with
         * Delete inverted.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final AppListActivity.MyAppsPrivateAdapter.ViewHolder holder = (AppListActivity.MyAppsPrivateAdapter.ViewHolder) view.getTag();

            final App app = App.getAppFromCursor(cursor);
            holder.name.setText(app.title);
            holder.organizator.setText(app.organizer);

            AppEvent event = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (event != null) {
                holder.dates.setText(
                        DateHelper.formatDate2(getApplicationContext(), event.dateFrom, "dd/MM/yy", event.timezone)
                                + " - "
                                + DateHelper.formatDate2(getBaseContext(), event.dateTo, "dd/MM/yy", event.timezone)
                );
                holder.dates.setTextColor(Color.parseColor(valrerenContext.getAppButtonColor()));
            } else {
                holder.dates.setText("");
            }

            Picasso.get().load(app.icon).transform(new BitmapBorderTransformation(Tools.dpToPx(AppListActivity.this.getBaseContext(), 1), Tools.dpToPx(AppListActivity.this.getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(holder.icon);

            Picasso.get().load(app.horizontal_photo_url).transform(new BitmapBorderTransformation(Tools.dpToPx(AppListActivity.this.getBaseContext(), 1), Tools.dpToPx(AppListActivity.this.getBaseContext(), 11), Color.parseColor("#C2C2C2"))).fit().into(holder.image_app_top);

            UITools.storeButton(holder.open, context, 6, 5);
            holder.open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The app is fetched again by id when tapped, so openApp works on the current
                    // repository row rather than the one captured when the row was bound.
                    openApp(valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id));
                }
            });

            UITools.storeButtonInverse(holder.delete, context, 6, 5);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete goes through the same confirmation dialog as the horizontal list's
                    // delete control.
                    deleteApp(app);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Every view read in bindView, including open and delete, must exist in this layout,
            // since none of them is null-checked.
            View view = getLayoutInflater().inflate(R.layout.part_detail_list_item_my_apps_private, null);

            AppListActivity.MyAppsPrivateAdapter.ViewHolder holder = new AppListActivity.MyAppsPrivateAdapter.ViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.organizator = view.findViewById(R.id.organizator);
            holder.dates = view.findViewById(R.id.dates);
            holder.icon = view.findViewById(R.id.icon);
            holder.image_app_top = view.findViewById(R.id.image_app_top);
            holder.open = view.findViewById(R.id.open);
            holder.delete = view.findViewById(R.id.delete);

            view.setTag(holder);

            return view;
        }
    }
}
