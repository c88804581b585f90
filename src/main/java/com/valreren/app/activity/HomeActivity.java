/*
 * Shows the dashboard for the current app event: a logo that opens the drawer, a list of sponsors,
 * and a grid of section tiles built row by row, each with a badge counting pending items. onResume
 * registers a bus listener, rebuilds the dashboard, sends locally read notification ids to the
 * server and may start the meeting availability check; onPause unregisters the listener.
 * Notification intents from onCreate and onNewIntent switch the current event and open the
 * messages or notification list screens. Each tile's badge code is kept in sectionsRunnable so the
 * listener can rerun it through updateBadges when message, comment or notification events arrive.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;
import app.util.Logger;
import app.util.RequestManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SponsorHomeListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.meetings.AskForMeetingAvailabilityActivity;
import com.valreren.app.oauth.Token;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notifications.MarkAsReadRequest;

/**
 * Implements OnRefreshListener so the pull gesture on swipeRefreshLayout calls onRefresh; the
 * spinner is stopped later by the SynCheckEvent handler in HomeActivityListener.
 */
public class HomeActivity extends ValrerenDrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_CATEGORY_ID = "com.valreren.app.activity.HomeActivity.CATEGORY_ID";
    protected ImageView logoView;
    ScrollView scrollView;
    HListView sponsorsListView;
    CustomSwipeToRefresh swipeRefreshLayout;
    LinearLayout tableLayout;
    protected GridView gridView;
    /**
     * The same instance is registered in onResume and unregistered in onPause, so the bus stops
     * calling it while the activity is paused.
     */
    HomeActivityListener homeActivityListener = new HomeActivityListener();
    /**
     * Written by renderDashBoardItems and read by updateBadges; writing a key again on a later
     * render replaces the runnable stored earlier under that key.
     */
    HashMap<String, Runnable> sectionsRunnable = new HashMap<>();
    /**
     * Reset to false in onResume; set to true by the global layout listener after its pass, so
     * tiles are resized once per render.
     */
    private boolean isRenderDashBoard = false;
    public static final String SECTION_ID = "section_id";
    public static final String SECTION_TYPE = "section_type";
    /**
     * Static, so the value outlives this instance; onResume acts on it only for a logged user and
     * then sets it back to false.
     */
    public static boolean checkMeetings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The home screen has no action bar; the logo click handler in renderDashBoardItems opens
        // the drawer instead.
        getSupportActionBar().hide();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // color.
        scrollView.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

        swipeRefreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(HomeActivity.this, swipeRefreshLayout);

        // Handles a notification carried by the launch intent; intents that arrive later go
        // through onNewIntent.
        processNotifications(this.getIntent());

        // The password screen is started on top, but the home screen is still built and resumed
        // below it.
        if (valrerenContext.isForceChangePassword()) {
            startActivity(new Intent(this, ForceChangePassword.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with register in onResume, so badges are not updated while the activity is not in
        // front.
        unregister(homeActivityListener);
    }

    @Override
    protected void onPostResume() {
        // Runs after onResume has finished, so any attendee dialog opens once the screen is
        // active.
        super.onPostResume();
        // check for first open event
        checkFirstOpenEvent();
    }

    @Override
    public void onRefresh() {
        // Clears the update check state for the current event's id before asking for a new check,
        // so the refresh is not skipped as already done.
        this.valrerenContext.resetCheckForUpdates(this.valrerenContext.getCurrentAppEvent().id);
        this.valrerenContext.checkForUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag so the layout listener added by renderDashBoardItems sizes the rebuilt
        // tiles.
        isRenderDashBoard=false;
        register(homeActivityListener);
        // Rebuilt on every resume, so sections, sponsors and badges reflect data changed while the
        // screen was hidden.
        renderDashBoardItems();
        scrollView.fullScroll(View.FOCUS_UP);

        if (valrerenContext.getCurrentAppEvent() != null) {
            // The anonymous HashMap subclass fills the parameters in its initializer block with
            // the app id and the current event id.
            FlurryTools.pageLogEvent("home", new HashMap<String, String>() {{
                put("app_id", ValrerenContext.getInstance().getApp().id);
                put("app_event", valrerenContext.getCurrentAppEvent().id);
            }});
        }

        if (this.valrerenContext.canShowUpdateAvailable()) { this.valrerenContext.showUpdateDialog(this); }

        if (userIsLogged()) {
            AppDatabaseHelper mDatabaseHelper = AppDatabaseHelper.getInstance(valrerenContext.getContext(), AppUtils.getDatabaseName());
            try {
                // Notifications the user has read locally; a request is sent only when there is at
                // least one id.
                ArrayList<String> readNotificationIds = mDatabaseHelper.getReadNotificationIds();
                if (readNotificationIds.size() > 0) {
                    Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
                    // The request is queued and its callbacks run later; until the response
                    // arrives the local rows are left unchanged.
                    RequestManager.getInstance(valrerenContext.getContext().getApplicationContext()).addToRequestQueue(
                            new MarkAsReadRequest(valrerenContext.getAppPref().getApiUrl(), token.getAccessToken(), readNotificationIds,
                                    response -> {
                                        try {
                                            // On success, marks every notification whose _id was
                                            // sent as read, then deletes all NotificationStatus
                                            // rows because the delete has no where clause, and
                                            // posts RenderMenuListEvent so the menu is drawn
                                            // again.
                                            UpdateBuilder<Notification, ?> updateBuilder = mDatabaseHelper.getDao(Notification.class).updateBuilder();
                                            updateBuilder.updateColumnValue("isRead", true).where().in("_id", readNotificationIds);
                                            updateBuilder.update();
                                            DeleteBuilder<NotificationStatus, ?> deleteStatusBuilder = mDatabaseHelper.getDao(NotificationStatus.class).deleteBuilder();
                                            deleteStatusBuilder.delete();
                                            ValrerenApplication.bus.post(new RenderMenuListEvent());
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    },
                                    error -> Logger.logError("error migration notifications as read")));
                }
            } catch (SQLException | ApiException e) {
                // A failure reading the ids or getting the token is only printed; the meeting
                // check below still runs.
                e.printStackTrace();
            }
            if(checkMeetings){
                AskForMeetingAvailabilityActivity.startIfNeeded(this);
                checkMeetings = false;
            }
        }
    }

    @Override
    public void onTaskFinished(Integer callType, Object result, ApiException exception) {
        // The attendee registered success to a AppEvent.
        if (exception == null && callType == ApiTaskFragment.ACTION_EVENT_ATTEND) {
            UITools.alertUser(getApplicationContext(), getString(R.string.attendee_registered_event_success), false, null, null);
        }
    }

    /**
     * Private methods
     */

    private void askForAttendee() {
        // Asks the user to attend the current event; the positive button starts eventAttend, whose
        // result arrives in onTaskFinished, and the negative button does nothing.
        UITools.alertUser(this, getString(R.string.ask_attend_to_event), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // not anything
            }
        });
    }

    /**
     * Offers attendance once per event, the first time the user opens it from home.
     */
    private void checkFirstOpenEvent() {
        User user = valrerenContext.getUserManager().getUser();
        // Because && binds tighter than ||, this returns when the app is single-event and users
        // attend on registration, or when the user is not logged. Example: multi-event app, logged
        // user: neither part is true, so the check goes on.
        if (!valrerenContext.isMultiEvent() && valrerenContext.getApp().usersAttendToEventWhenRegistering || !user.getLogged()) {
            return;
        }

        if (valrerenContext.getCurrentAppEvent() != null && user.isFirstOpenEvent(valrerenContext.getCurrentAppEvent())) {
            if (existsAttendeeSection() && !user.isAttendEvent(valrerenContext.getCurrentAppEvent()) ) {
                askForAttendee();
            }
            // Marked even when no dialog was shown, so the question is never asked again for this
            // event.
            user.setFirstOpenEvent(valrerenContext.getCurrentAppEvent());
        }
    }

    /**
     * True only when there is a current event and the section repository finds a section of type
     * "attendees" for its id.
     */
    private boolean existsAttendeeSection(){
        AppEvent event = valrerenContext.getCurrentAppEvent();
        if (event != null) {
            Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                    .findOneByType("attendees", event.id);
            return (section != null);
        }
        return false;
    }

    /**
     * Reads a push notification from the intent; if it is not empty, the current event becomes the
     * one named by its eventId (or stays the current one when eventId is null) and the screen for
     * its item type is opened.
     */
    private void processNotifications(Intent intent) {
        com.valreren.app.service.Notification fcmNotification = com.valreren.app.service.Notification.getNotificationFromIntent(intent);
        if (!fcmNotification.isEmpty()) {
            AppEvent event = this.valrerenContext.getCurrentAppEvent();
            if (fcmNotification.eventId != null) {
                event = this.valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(fcmNotification.eventId);
            }
            valrerenContext.setCurrentAppEvent(event);
            Intent intent1;
            // Type 1 opens the messages thread list, type 2 a notification list; any other type
            // opens nothing, though the current event has still been set.
            switch(fcmNotification.getItemType()) {

                case 1:
                    intent1 = new Intent(this, MessagesThreadListActivity.class);
                    if (event != null) {
                        Section section = this.valrerenContext.getDatabaseManager().getSectionRepository()
                                .findOneByType("messages", event.id);
                        // The section id is added only when the event has a messages section.
                        if (section != null) {
                            intent1.putExtra(HomeActivity.SECTION_ID, section.id);
                        }
                    }
                    fcmNotification.populateIntent(intent1);
                    startActivity(intent1);

                    break;
                case 2:
                    // An event notification opens that event's notification list only when the
                    // event has a "notifications" section; otherwise nothing is started. Without
                    // an event id, the global notification list is opened with the global
                    // section's id.
                    if (fcmNotification.eventId != null && !fcmNotification.eventId.equals("")) {
                        intent1 = new Intent(this, NotificationListActivity.class);
                        Section section = this.valrerenContext.getDatabaseManager().getSectionRepository()
                                .findOneByType("notifications", fcmNotification.eventId);
                        if (section != null) {
                            intent1.putExtra(HomeActivity.SECTION_ID, section.id);
                            fcmNotification.populateIntent(intent1);
                            startActivity(intent1);
                        }
                    } else {
                        intent1 = new Intent(this, GlobalNotificationListActivity.class);
                        intent1.putExtra(HomeActivity.SECTION_ID, this.valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                        fcmNotification.populateIntent(intent1);
                        startActivity(intent1);
                    }
                    break;
            }
        }
        // Removes the notification extras from the intent whether or not a screen was opened.
        com.valreren.app.service.Notification.removeExtras(intent);
    }

    /**
     * Builds the whole dashboard for the current event and returns without changing any view when
     * there is none.
     */
    private void renderDashBoardItems() {
        final AppEvent event = this.valrerenContext.getCurrentAppEvent();
        final SectionManager sectionManager = this.valrerenContext.getSectionManager();

        if (event == null) { return; }

        String appLogo;
        BitmapCacheTask loadLogoImageTask;
        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.mNavigationDrawerFragment.toggleDrawer();
            }
        });
        // Background color of the sections list
        tableLayout = (LinearLayout) findViewById(R.id.sections_list);
        tableLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

        sponsorsListView = (HListView) findViewById(R.id.sponsors_list);
        final SponsorHomeListAdapter sponsorsAdapter = new SponsorHomeListAdapter(this);
        // Sponsors for the event, ordered or not according to the event's setting; the list is
        // hidden when empty.
        sponsorsAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository()
                .getAllForHome(event.id, event.isShowSponsorsOrderedAtHome()));
        if (sponsorsAdapter.getCount() == 0) {
            sponsorsListView.setVisibility(View.GONE);
        } else {
            sponsorsListView.setVisibility(View.VISIBLE);
        }
        sponsorsListView.setAdapter(sponsorsAdapter);
        sponsorsAdapter.notifyDataSetChanged();
        appLogo = event.appLogo;
        // The logo task is run on the thread pool only when isCached() reports false.
        loadLogoImageTask = new BitmapCacheTask(this, logoView, appLogo, valrerenContext.getCurrentAppEvent().id);

        if (!loadLogoImageTask.isCached()) {
            loadLogoImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Old rows are removed first because this method runs on every resume.
        tableLayout.removeAllViews();
        List<Section> dashboardSections = this.valrerenContext.getSectionManager().getAllDashBoardSections();
        List<Section> displayedSections = new ArrayList<Section>();
        for (Section section : dashboardSections) {
            // In debug mode every dashboard section is kept; otherwise only sections with an
            // activity to open.
            if (this.valrerenContext.isDebugMode() || section.getActivityByType() != null) {
                displayedSections.add(section);
            }
        }
        // Sorts ascending by position; Collections.sort is stable, so sections with equal
        // positions keep their order.
        Collections.sort(displayedSections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                int pos1 = lhs.position.intValue();
                int pos2 = rhs.position.intValue();

                if (pos1 < pos2) {
                    return -1;
                } else if (pos1 > pos2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        LinearLayout rowLayout = null;

        // Number of tiles per row, read from an integer resource.
        final int nbItems = getNbItems();
        // i counts every displayed section, skipped ones included, and feeds the badge key and the
        // last-section test; k counts tiles in the row being filled.
        int i = 0;
        int k = 0;
        for (final Section section : displayedSections) {
            i++;
            // Sections with a negative position or of type "home" get no tile.
            if (section.position.intValue() < 0 || section.type.equals("home") || (!this.valrerenContext.isDebugMode() && section.getActivityByType() == null)) {
                continue;
            }
            if (k == 0) {
                // A new row starts whenever the previous one was closed, styled by the
                // homeSectionRow attribute.
                rowLayout = new LinearLayout(HomeActivity.this, null, R.attr.homeSectionRow);
            }

            LayoutInflater vi = (LayoutInflater)  getLayoutInflater();
            View v = vi.inflate(R.layout.list_item_home, null);
            // Get views from main layout
            final TextView itemBadge = (TextView) v.findViewById(R.id.badge);
            Drawable badgeDrawable = getResources().getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background);
            // The cast requires the badge background resource to be a GradientDrawable; any other
            // type throws ClassCastException.
            GradientDrawable shape = (GradientDrawable) badgeDrawable.getConstantState().newDrawable();
            shape.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
            itemBadge.setBackgroundDrawable(shape);

            // Starts at 100dp high; the layout listener sets the final width and height once the
            // grid width is known.
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dpToPx(HomeActivity.this, 100), 0));

            TextView name = (TextView) v.findViewById(R.id.name);
            // A one-word name is kept on one line; longer names may wrap to two.
            if (Tools.getNumWords(section.name) == 1) {
                name.setMaxLines(1);
            } else {
                name.setMaxLines(2);
            }
            name.setText(section.name);
            name.setTextColor(Color.parseColor(ColorFaker.get_theme_icons_text_color()));
            final ImageView icon = (ImageView) v.findViewById(R.id.image);
            HashMap<String, Integer> resourceMap = Section.iconResources;
            // Built-in icons come from Section.iconResources; "icon_type_custom" loads iconUrl
            // into a 56dp by 56dp view, and any other unknown key gets the default info icon.
            if (resourceMap.containsKey(section.icon)) {
                icon.setImageResource(resourceMap.get(section.icon).intValue());
            } else {
                if (section.icon.equals("icon_type_custom")) {
                    BitmapCacheTask cacheTask = new BitmapCacheTask(HomeActivity.this, icon, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                    if (!cacheTask.isCached()) {
                        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.height = Tools.dpToPx(valrerenContext.getContext(), 56);
                    params.width = Tools.dpToPx(valrerenContext.getContext(), 56);
                } else {
                    icon.setImageResource(R.drawable.ic_menu_item_dashboard_info);
                }
            }
            // A section with an icon URL and the colored flag is always tinted; otherwise tinting
            // needs the MENU_ICON_COLORED config and a non-custom icon, so custom icons are tinted
            // only through the first branch.
            if (section.hasIconUrl() && section.hasColored()) {
                Tools.applyColor(icon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
            } else if (this.valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                Tools.applyColor(icon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
            }
            // One runnable is stored per displayed section, keyed by its type and index, so
            // sections of the same type each have their badge refreshed by updateBadges.
            final String runnableKey = section.type + "#" + i;
            // Captures this tile's badge, section and event; the badge shows the pending count
            // when it is above zero and is hidden otherwise.
            sectionsRunnable.put(runnableKey, new Runnable() {
                public void run() {
                    int nbItems = sectionManager.getNbItemsPending(section, event);
                    if (nbItems > 0) {
                        itemBadge.setVisibility(View.VISIBLE);
                        itemBadge.setText(String.valueOf(nbItems));
                    } else {
                        itemBadge.setVisibility(View.GONE);
                    }
                }
            });
            // Run once now so the badge is correct before any bus event arrives.
            sectionsRunnable.get(runnableKey).run();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, section);
                }
            });
            rowLayout.addView(v);
            k++;

            // Closes the current row when it holds nbItems views or when i has reached the last
            // displayed section. A partial row left open by skipped sections at the end is
            // attached after the loop.
            if (k == nbItems || i >= displayedSections.size()) {
                // Example with nbItems 3 and 7 displayed sections, none skipped: rows close at i 3
                // and i 6 when k reaches 3, and at i 7, the last, with one tile.
                HomeActivity.this.tableLayout.addView(rowLayout);
                k = 0;
            }

        }
        // Example with nbItems 3 and 5 sections where the fifth is "home": the second row gets the
        // tile for i 4, i 5 is skipped, so the row is attached here with k 1.
        if (k > 0) {
            HomeActivity.this.tableLayout.addView(rowLayout);
        }

        // The tile sizes depend on the measured width of tableLayout, so they are set once the
        // layout has been done. The isRenderDashBoard flag limits the resizing to the first layout
        // pass after onResume; each listener removes itself after that pass.
        tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isRenderDashBoard) {
                    // Tile width is the grid width minus 20dp, split evenly. Example: 1080px wide
                    // at density 3 gives (1080 - 60) / 3 = 340px per tile.
                    int width = ((tableLayout.getWidth() - Tools.dpToPx(getApplicationContext(), 20)) / nbItems);
                    Drawable drawableType1 = getResources().getDrawable(R.drawable.dashboard_background_type1);
                    drawableType1.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable drawableType2 = getResources().getDrawable(R.drawable.dashboard_background_type2);
                    drawableType2.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable drawableType3 = getResources().getDrawable(R.drawable.dashboard_background_type3);
                    drawableType3.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    int nbRows = tableLayout.getChildCount();
                    for (int i = 0; i < nbRows; i++) {
                        View rowView = tableLayout.getChildAt(i);
                        if (rowView instanceof LinearLayout) {
                            for (int j = 0; j < ((LinearLayout) rowView).getChildCount(); j++) {

                                View itemView = ((LinearLayout) rowView).getChildAt(j);
                                View borderView = itemView.findViewById(R.id.itemContainerBorder);
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

                                // The height is the larger of the dimension resource and the
                                // width, so a tile is never shorter than it is wide.
                                int itemHeight = (int) getResources().getDimension(R.dimen.home_dashboard_icon_height);
                                itemHeight = (itemHeight > width) ? itemHeight : width;
                                layoutParams.height = itemHeight;

                                layoutParams.width = width;
                                Drawable backgroundDrawable = null;
                                // On the last row a right-column tile skips the rest of this body:
                                // no border, background or setLayoutParams call. Other last-row
                                // tiles use type3, right-column tiles on other rows type2, and the
                                // rest type1.
                                if (isLastRow(i, nbRows)) {
                                    if (isOnBorderRight(j, nbItems)) {
                                        continue;
                                    }
                                    backgroundDrawable = drawableType3;
                                } else {
                                    if (isOnBorderRight(j, nbItems)) {
                                        backgroundDrawable = drawableType2;
                                    } else {
                                        backgroundDrawable = drawableType1;
                                    }
                                }
                                borderView.setBackgroundDrawable(backgroundDrawable);
                                // The pressed state is added before the empty state set, which
                                // matches any state; in the other order the pressed color would
                                // never show.
                                StateListDrawable stateDrawable = new StateListDrawable();
                                GradientDrawable itemBackground = new GradientDrawable();
                                itemBackground.setColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
                                GradientDrawable itemPressedBackground = new GradientDrawable();
                                itemPressedBackground.setColor(Color.parseColor("#40d9d9d9"));
                                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, itemPressedBackground);
                                stateDrawable.addState(new int[]{}, itemBackground);
                                itemView.setBackground(stateDrawable);
                                itemView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Set and removed even when the body was skipped, so a listener left over from an
                // earlier render does nothing and detaches.
                isRenderDashBoard=true;
                tableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private int getNbItems() {
        return getResources().getInteger(R.integer.nb_items_dashboard);
    }

    /**
     * True for the bottom row. Example: with 4 rows, only index 3.
     */
    private boolean isLastRow(int iRow, int nbRows) {
        return (iRow == (nbRows - 1));
    }

    /**
     * True for the right column. Example: with 3 columns, column 2 gives (2 + 1) % 3 == 0; columns
     * 0 and 1 do not.
     */
    private boolean isOnBorderRight(int column, int nbColumn) {
        return (((column + 1) % nbColumn) == 0);
    }

    /**
     * Reruns every stored badge runnable, in HashMap order, each recounting pending items for its
     * own tile.
     */
    private void updateBadges() {
        for (Map.Entry<String, Runnable> entry : sectionsRunnable.entrySet()) {
            Runnable runnable = entry.getValue();
            runnable.run();
        }
    }

    /**
     * Bus subscriber kept apart from the activity; the three badge handlers refresh all badges
     * only when their event reports something new, and SynCheckEvent ends the refresh spinner.
     */
    private class HomeActivityListener {

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            if (event.hasNotReadMessages()) {
                updateBadges();
            }
        }

        @Subscribe
        public void onNewCommentsEvent(NewCommentsEvent event) {
            if (event.getNbComments() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            if (event.getNbNotifications() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent event) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // The home screen shows no up arrow.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is empty.
        return true;
    }

    @Override
    protected int getContentViewLayout() {
        // Layout inflated for this activity by the base class.
        return R.layout.activity_home;
    }
    private boolean userIsLogged() {
        // Reads the logged flag of the user held by the user manager.
        return valrerenContext.getUserManager().getUser().getLogged();
    }
}
