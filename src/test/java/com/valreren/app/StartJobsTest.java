/*
 * Walks the app from launch: installing an app by code, logging in, opening and downloading
 * events, home and drawer navigation, the app container, the store update prompt, connectivity
 * handling, access control and the developer screen. Its static helpers drive the other test
 * classes too. waitUntil polls while idling the main looper, started consumes Robolectric's record
 * of started activities until one of the given type, and follow builds that activity from the
 * intent, so a flow is a chain of click, started and follow. installApp, home and
 * allEventsLoggedIn build on one another, and each starts with freshApp, which resets the
 * StandInServer on port 18089.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.AccessControlActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.AppSearchActivity;
import com.valreren.app.activity.EnterCodeEventActivity;
import com.valreren.app.activity.ScannerActivity;
import com.valreren.app.activity.AppDetailActivity;
import com.valreren.app.activity.AppEventDetailActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.SyncAppActivity;
import com.valreren.app.activity.debug.DevSettingsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.DownloadImagesService;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Start, install, events, home, container, access-control and debug jobs, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    // ---- steps shared with AccountJobsTest

    /** A new process (the test application resets it) against a reloaded stand-in. */
    static ValrerenContext freshApp() throws Exception {
        // Only the server's data is reset here. The context returned is whatever getInstance gives
        // the running process.
        StandInServer.start(18089).reset();
        return ValrerenContext.getInstance();
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Up to 1200 polls of 25 ms, about 30 seconds. The looper is idled before each check so
        // posted UI work is applied first.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        // The failure message carries the dialog and toast text on screen, to show where the flow
        // stopped.
        throw new AssertionError("timed out; on screen: " + shownText());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, as a normal launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next start of an activity of that type (earlier starts are skipped) and returns its intent. */
    static Intent started(Class<?> type) throws Exception {
        // A one-element array, so the lambda can hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // Each getNextStartedActivity call removes that intent from the queue. Intents of
            // other types seen here are therefore dropped for good, and later calls only see newer
            // starts.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents with no component, such as implicit ones, never match.
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Always set here, because waitUntil throws on timeout instead of returning without a
        // match.
        return found[0];
    }

    /** Starts the activity an intent names, as the system would. */
    static <T extends Activity> T follow(Class<T> type, Intent intent) {
        return start(type, intent);
    }

    /** The texts of the dialog on screen and of the last toast. */
    static String shownText() {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing contributes, so a dismissed latest dialog adds no text.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), sb);
        }
        // Appended after the dialog text whenever the shadow holds a toast text.
        if (ShadowToast.getTextOfLatestToast() != null) sb.append(ShadowToast.getTextOfLatestToast());
        return sb.toString();
    }

    static void collectTexts(View v, StringBuilder sb) {
        // Depth-first: a view's own text comes first, then its children's, and each text ends with
        // a newline.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void findEdits(View v, List<EditText> out) {
        // Collects EditTexts depth-first, so out.get(0) is the first field in layout order.
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findEdits(((ViewGroup) v).getChildAt(i), out);
    }

    /** Clicks the first view showing that text. */
    static boolean clickText(View v, String text) {
        // contentEquals compares the text's characters with the wanted string. The search stops at
        // the first view that matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) { v.performClick(); return true; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void waitShown(String text) throws Exception {
        // Polls the dialog and toast text until it contains the given text.
        waitUntil(() -> shownText().contains(text));
    }

    /** A new user types the app's code at the launcher and downloads the app from its detail, which opens it: its splash is next. */
    static Intent installApp(String code) throws Exception {
        freshApp();
        MainActivity main = start(MainActivity.class, new Intent());
        ((EditText) main.findViewById(R.id.app_code)).setText(code);
        // A valid code starts the app's detail screen, which is then followed.
        main.findViewById(R.id.button).performClick();
        AppDetailActivity detail = follow(AppDetailActivity.class, started(AppDetailActivity.class));
        detail.findViewById(R.id.download).performClick();
        // Once downloaded, the detail opens the app at once.
        follow(MainActivity.class, started(MainActivity.class));
        // The relaunched MainActivity starts the splash. Its intent is returned unfollowed, so a
        // caller can build it later, for example after going offline.
        return started(SplashActivity.class);
    }

    /** Logs in through the login form; returns the intent of the screen the login leads to. */
    static LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // activateLogin is called with a null view before the fields are filled. The login reply
        // is asynchronous, so callers wait for the next screen with started.
        login.activateLogin(null);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    static Section section(String type) {
        ValrerenContext c = ValrerenContext.getInstance();
        // Looked up within the current event, so a current event must be set before this is
        // called.
        return c.getDatabaseManager().getSectionRepository().findOneByType(type, c.getCurrentAppEvent().id);
    }

    static Intent sectionIntent(Section section) {
        // The two extras a section screen reads: its id and its type.
        return new Intent().putExtra("section_id", section.id).putExtra("section_type", section.type);
    }

    /** Demo installed and home reached (single-event app). */
    static HomeActivity home() throws Exception {
        // Follows the splash of the demo app, and the splash then starts home.
        follow(SplashActivity.class, installApp("DEMO"));
        return follow(HomeActivity.class, started(HomeActivity.class));
    }

    /** Multi-event app installed and ana logged in; returns the all-events screen the login leads to. */
    static AllEventsActivity allEventsLoggedIn() throws Exception {
        follow(SplashActivity.class, installApp("MULTI"));
        // The multi-event app first opens the events list. That start is consumed, so the start
        // after login is the one followed.
        started(AllEventsActivity.class);
        login("ana@example.com", "ana123");
        return follow(AllEventsActivity.class, started(AllEventsActivity.class));
    }

    /** Taps the home tile that shows that name. */
    static void tapTile(HomeActivity home, String name) {
        // Tiles sit in rows inside sections_list, and each tile's R.id.name TextView holds its
        // label.
        ViewGroup rows = home.findViewById(R.id.sections_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (name.contentEquals(((TextView) row.getChildAt(j).findViewById(R.id.name)).getText())) {
                    row.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static ListView listOf(Activity activity) {
        return activity.findViewById(R.id.valreren_list_basic);
    }

    static int clickRow(ListView list, Class<?> itemType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (itemType.isInstance(list.getAdapter().getItem(i))) {
                // The adapter's item id is passed along, so the click listener gets the same id a
                // real tap would give it.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return i;
            }
        }
        throw new AssertionError("no row of " + itemType);
    }

    // ---- G1 start, install and events

    @Test
    public void processStartReadsTheManifestSettings() throws Exception {
        // A new process takes its API URL from the CONFIG_API_URL setting, which points at the
        // StandInServer. Debug mode is off and no app is installed yet.
        ValrerenContext context = freshApp();
        assertEquals(StandInServer.start(18089).baseUrl(), context.getConfigString("com.valreren.app.CONFIG_API_URL"));
        assertFalse(context.isDebugMode());
        assertFalse(context.getAppPref().config.installed);
    }

    @Test
    public void demoDownloadsOpensItsSplashThenHome_theEventsImagesAreStoredAndShownOffline() throws Exception {
        Intent splash = installApp("DEMO");
        assertTrue(ValrerenContext.getInstance().getAppPref().config.installed);
        // The event's download hands its images to the image service, which stores them.
        Intent images;
        // Consumes started services until it reaches the image service's intent.
        do {
            images = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownloadImagesService.class.getName().equals(images.getComponent().getClassName()));
        // The detail banner's URL must be among those the service is asked to fetch.
        String banner = StandInServer.start(18089).baseUrl() + "/files/img/acme-banner-detail_carousel.png";
        assertTrue(Arrays.asList(images.getStringArrayExtra("urls")).contains(banner));
        AppEvent event = new AppEvent();
        event.id = images.getStringExtra("event_id");
        PhotoManager photos = ValrerenContext.getInstance().getPhotoManager();
        // The banner is not stored until the service actually runs.
        assertFalse(photos.hasPhoto(banner, event));
        // startCommand passes flags 0 and start id 1, as the system does for a first start.
        Robolectric.buildService(DownloadImagesService.class, images).create().startCommand(0, 1);
        waitUntil(() -> photos.hasPhoto(banner, event));

        // Offline, home's sponsor strip shows the stored banner (the stand-in's images are 16 px wide).
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The splash intent from the install is replayed, now offline.
        follow(SplashActivity.class, splash);
        HomeActivity home = follow(HomeActivity.class, started(HomeActivity.class));
        assertEquals("1", ValrerenContext.getInstance().getCurrentAppEvent().id);
        HListView sponsors = home.findViewById(R.id.sponsors_list);
        ImageView shown = sponsors.getAdapter().getView(0, null, sponsors).findViewById(R.id.photoList);
        assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void allEventsListsTheEventsAndOpensOneDetail() throws Exception {
        AllEventsActivity all = allEventsLoggedIn();
        // Waits for at least two events, so an AppEvent row exists to click.
        waitUntil(() -> listOf(all).getAdapter().getCount() >= 2);
        // clickRow picks the first row holding an AppEvent and skips rows of other types.
        clickRow(listOf(all), com.valreren.app.model.AppEvent.class);
        Intent detail = started(AppEventDetailActivity.class);
        AppEventDetailActivity activity = follow(AppEventDetailActivity.class, detail);
        // The header fills asynchronously, and a non-empty title shows the event loaded.
        waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.header)).getChildCount() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
    }

    @Test
    public void downloadingAnEventMakesItCurrentAndOpensHome() throws Exception {
        allEventsLoggedIn();
        // Event 2's detail is built straight from its id, and its first action downloads the
        // event.
        AppEventDetailActivity detail = start(AppEventDetailActivity.class, new Intent().putExtra("id", "2"));
        ViewGroup actions = detail.findViewById(R.id.actions);
        waitUntil(() -> actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        // Reaching home means the download finished and event 2 was made current.
        started(HomeActivity.class);
        assertEquals("2", ValrerenContext.getInstance().getCurrentAppEvent().id);
        assertTrue(ValrerenContext.getInstance().getAppEventManager().hasEventsDownloaded());
    }

    @Test
    public void myEventsOpensADownloadedEvent() throws Exception {
        downloadingAnEventMakesItCurrentAndOpensHome();
        // Clearing the current event lets the later check show that the list tap set it again.
        ValrerenContext.getInstance().setCurrentAppEvent(null);
        MyEventsActivity my = start(MyEventsActivity.class, new Intent());
        ListView list = my.findViewById(R.id.events_list);
        clickRow(list, com.valreren.app.model.AppEvent.class);
        started(HomeActivity.class);
        assertEquals("2", ValrerenContext.getInstance().getCurrentAppEvent().id);
    }

    @Test
    public void aNotificationForADownloadedEventOpensItsHomeWithTheEventCurrent() throws Exception {
        downloadingAnEventMakesItCurrentAndOpensHome();
        ValrerenContext.getInstance().setCurrentAppEvent(null);
        // A push model for event 2 writes its extras into an intent. MyEventsActivity started with
        // those extras must open home with event 2 current.
        com.valreren.app.service.Notification pushed = new com.valreren.app.service.Notification();
        pushed.eventId = "2";
        pushed.itemType = "2";
        Intent tap = new Intent();
        pushed.populateIntent(tap);
        start(MyEventsActivity.class, tap);
        started(HomeActivity.class);
        assertEquals("2", ValrerenContext.getInstance().getCurrentAppEvent().id);
    }

    @Test
    public void eventUpdateSyncsAgainAndOpensHome() throws Exception {
        home();
        EventUpdateActivity update = start(EventUpdateActivity.class, new Intent());
        // The sync runs again. Home starts once it finishes, and the current event stays marked as
        // downloaded.
        update.updateEvent(null);
        started(HomeActivity.class);
        assertTrue(ValrerenContext.getInstance().getCurrentAppEvent().downloaded);
    }

    @Test
    public void syncSplashSyncsAndOpensHome() throws Exception {
        home();
        // The sync splash needs no input: it syncs and moves on to home by itself.
        start(SyncAppActivity.class, new Intent());
        started(HomeActivity.class);
    }

    @Test
    public void theEventCodeDialogStillRedeemsAfterTheScreenTurns() throws Exception {
        follow(SplashActivity.class, installApp("MULTI"));
        started(AllEventsActivity.class);
        login("ana@example.com", "ana123");
        org.robolectric.android.controller.ActivityController<AllEventsActivity> events =
                Robolectric.buildActivity(AllEventsActivity.class, started(AllEventsActivity.class)).setup();
        // The menu item opens the code dialog. recreate then rebuilds the activity as a screen
        // rotation would, and a code dialog must still be showing afterwards.
        shadowOf(events.get()).clickMenuItem(R.id.action_insert_code);
        events.recreate();
        AlertDialog dialog = null;
        // Takes the last AlertDialog that is still showing among all dialogs shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown instanceof AlertDialog && shown.isShowing()) dialog = (AlertDialog) shown;
        List<EditText> edits = new ArrayList<>();
        findEdits(dialog.getWindow().getDecorView(), edits);
        edits.get(0).setText("EVENT3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The redeemed code reaches the event's detail as an extra on its intent.
        assertEquals("EVENT3", started(AppEventDetailActivity.class).getStringExtra("com.valreren.app.fragment.REDEEM_CODE"));
    }

    @Test
    public void redeemingAnEventCodeOpensThatEventsDetail() throws Exception {
        allEventsLoggedIn();
        EnterCodeEventActivity enter = start(EnterCodeEventActivity.class, new Intent());
        ((EditText) enter.findViewById(R.id.code)).setText("EVENT3");
        // redeemCode is called directly with a null view once the code is typed.
        enter.redeemCode(null);
        assertEquals("EVENT3", started(AppEventDetailActivity.class).getStringExtra("com.valreren.app.fragment.REDEEM_CODE"));
    }

    /** The store cannot run here: the code creates its update manager itself, so the factory hands out Play's fake store, holding an update. */
    @Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
    public static class StoreWithAnUpdate {
        /**
         * Replaces the static factory, so each create call returns a new fake store that already
         * reports an update.
         */
        @Implementation
        protected static AppUpdateManager create(Context context) {
            FakeAppUpdateManager store = new FakeAppUpdateManager(context);
            store.setUpdateAvailable(2);
            return store;
        }
    }

    /**
     * The Config annotation puts the factory shadow in place for this test only.
     */
    @Test
    @Config(shadows = StoreWithAnUpdate.class)
    public void homeOffersTheStoreUpdateOncePerProcess() throws Exception {
        HomeActivity home = home();
        // The update prompt appears on home. Once it has been shown, the context refuses to show
        // it again in this process.
        waitShown(home.getString(R.string.there_is_a_new_version_available_message));
        assertFalse(ValrerenContext.getInstance().canShowUpdateAvailable());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the start that opens the store is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Skips other starts until the ACTION_VIEW intent, whose data must open the store page for
        // this package.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals("market://details?id=" + home.getPackageName(), next.getDataString());
    }

    // ---- G3 home and navigation

    @Test
    public void homeShowsOneTilePerSectionAndTheDrawerListsThem() throws Exception {
        HomeActivity home = home();
        // Expected tiles are the dashboard sections with a non-negative position, not of type
        // home, that map to an activity. The demo must have more than 10 of them.
        int expected = 0;
        for (Section s : ValrerenContext.getInstance().getSectionManager().getAllDashBoardSections()) {
            if (s.position >= 0 && !s.type.equals("home") && s.getActivityByType() != null) expected++;
        }
        ViewGroup rows = home.findViewById(R.id.sections_list);
        int tiles = 0;
        // Tiles are counted across all rows.
        for (int i = 0; i < rows.getChildCount(); i++) tiles += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        assertTrue(expected > 10);
        assertEquals(expected, tiles);

        List<ListView> lists = new ArrayList<>();
        findLists(home.findViewById(R.id.navigation_drawer), lists);
        // The drawer lists at least every section, and it may hold further rows.
        assertTrue(lists.get(0).getAdapter().getCount() >= ValrerenContext.getInstance().getSectionManager().getAllSections().size());
    }

    static void findLists(View v, List<ListView> out) {
        // Collects ListViews depth-first, so lists.get(0) is the first in layout order.
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findLists(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void documentsTileOffersItsCategories_eachOpensTheListOfItsDocuments() throws Exception {
        tapTile(home(), "Documents");
        GroupInCategoriesActivity groups = follow(GroupInCategoriesActivity.class, started(GroupInCategoriesActivity.class));
        List<ListView> lists = new ArrayList<>();
        findLists(groups.findViewById(R.id.detail_fragment), lists);
        ListView categories = lists.get(0);
        assertEquals(2, categories.getAdapter().getCount());
        // Each row holds a category name, then its documents' titles. The list size is the row
        // length minus one, e.g. 2 for Guides.
        String[][] expected = {{"Forms", "Registration form"}, {"Guides", "Event guide", "Venue rules"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], categories.getAdapter().getItem(i));
            // Each category click starts a document list, which is followed and checked before the
            // next category is clicked.
            shadowOf(categories).performItemClick(i);
            DocumentListActivity documents = follow(DocumentListActivity.class, started(DocumentListActivity.class));
            ListView list = listOf(documents);
            assertEquals(expected[i].length - 1, list.getAdapter().getCount());
            for (int j = 1; j < expected[i].length; j++) assertTrue(AgendaJobsTest.shows(list, expected[i][j]));
        }
    }

    @Test
    public void listSearchNarrowsTheList() throws Exception {
        AllEventsActivity all = allEventsLoggedIn();
        waitUntil(() -> listOf(all).getAdapter().getCount() >= 2);
        // A query that matches no event empties the list.
        all.getObjectListFragment().onQueryTextChange("no event has this name");
        waitUntil(() -> listOf(all).getAdapter().getCount() == 0);
    }

    @Test
    public void anUnreachableServerGivesTheConnectingAlert_connectionEventsToggleTheBanner() throws Exception {
        allEventsLoggedIn();
        // Binding port 0 picks a free port. It is closed when the try block ends, before any
        // request uses it, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ValrerenContext.getInstance().getAppPref().config.global.apiURL = "http://localhost:" + closed.getLocalPort();
        }
        // Without a token the task asks for one first, and that request meets the closed port.
        ValrerenContext.getInstance().getApiManager().deleteToken();
        AppEventDetailActivity detail = start(AppEventDetailActivity.class, new Intent().putExtra("id", "2"));
        waitShown(detail.getString(R.string.error_connecting));

        // The device's network goes off, then comes back, as its connectivity broadcast tells.
        View banner = detail.findViewById(R.id.system_info_container);
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network info so it can be restored below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast is sent by hand and the looper idled, so the app's connectivity receiver
        // runs before the banner is checked.
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(detail.getString(R.string.error_no_connection), ((TextView) banner.findViewById(R.id.message)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    // ---- G11 container

    @Test
    public void launcherWithoutAppShowsTheCodeForm_codeDemoOpensItsDetail_wrongCodeIsRefused() throws Exception {
        freshApp();
        MainActivity main = start(MainActivity.class, new Intent());
        EditText code = main.findViewById(R.id.app_code);
        // A wrong code shows the refusal. The same form then accepts DEMO, whose detail gets id 1.
        code.setText("NOPE");
        main.findViewById(R.id.button).performClick();
        waitShown(main.getString(R.string.incorrect_download_app_code));
        code.setText("DEMO");
        main.findViewById(R.id.button).performClick();
        assertEquals("1", started(AppDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void containerListShowsTheStandInsTwoApps() throws Exception {
        freshApp();
        AppListActivity list = start(AppListActivity.class, new Intent());
        // The two apps may fall into any of the current, coming or finished groups, so the three
        // counts are summed. Finished apps are child views rather than adapter rows.
        waitUntil(() -> ((HListView) list.findViewById(R.id.current_apps)).getAdapter().getCount()
                + ((HListView) list.findViewById(R.id.coming_apps)).getAdapter().getCount()
                + ((ViewGroup) list.findViewById(R.id.finished_apps)).getChildCount() == 2);
    }

    @Test
    public void aContainerRequestTheServerRefusesKeepsTheInstalledApps() throws Exception {
        installApp("DEMO");
        // The server refuses the container request, as in a short outage.
        StandInServer.start(18089).setContainerId("moved");
        AppListActivity list = start(AppListActivity.class, new Intent());
        // Waits for the AsyncTask pool to go idle, then idles the looper so the tasks' callbacks
        // run before the installed list is read.
        waitUntil(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((HListView) list.findViewById(R.id.my_apps)).getAdapter().getCount());
    }

    @Test
    public void appSearchFindsTheListedAppsByTitle() throws Exception {
        // Runs the container test first, so the listed apps are loaded.
        containerListShowsTheStandInsTwoApps();
        AppSearchActivity search = start(AppSearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.searchTextEditView)).setText("summit");
        ListView results = search.findViewById(R.id.resultsList);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, results.getAdapter().getItemId(0));
        assertEquals("2", started(AppDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void uninstallingADownloadedAppRemovesItFromMyApps() throws Exception {
        installApp("DEMO");
        AppListActivity list = start(AppListActivity.class, new Intent());
        HListView mine = list.findViewById(R.id.my_apps);
        assertEquals(1, mine.getAdapter().getCount());
        View delete = mine.getAdapter().getView(0, null, mine).findViewById(R.id.deleteButton);
        // The delete button is triggered by a touch-up event at 0,0. The confirmation dialog that
        // opens is then accepted.
        delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mine.getAdapter().getCount() == 0);
        // The app must also be gone from the context's record of downloaded apps, not only from
        // the list.
        assertFalse(ValrerenContext.getInstance().isAppDownloaded("demo"));
    }

    @Test
    public void backOnAPrivateAppsLoginClosesItToTheAppList() throws Exception {
        follow(SplashActivity.class, installApp("MULTI"));
        started(AllEventsActivity.class);
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Back on the login of a private app leaves the app: the app list starts and the context
        // is back in global mode.
        login.onBackPressed();
        started(AppListActivity.class);
        assertTrue(ValrerenContext.getInstance().isGlobalMode());
    }

    // ---- G12 access control and debug

    @Test
    public void aScannedCodeGoesToTheCheckInHost_anUnreachableHostShowsNoVerdict() throws Exception {
        AccountJobsTest.loggedIn();
        // Logged in through AccountJobsTest, and the camera permission is granted so the scanner
        // screen can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AccessControlActivity access = start(AccessControlActivity.class, sectionIntent(section("access_control")));
        // The home's meeting availability check may start its own screen first: that start is skipped.
        Intent scan = started(ScannerActivity.class);
        // The scanner's result carries the scanned code, and receiving it starts the check-in task
        // at once.
        shadowOf(access).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScannerActivity.CODE, "QR-1"));
        assertTrue(access.apiTaskFragment.isTaskRunning());
        waitUntil(() -> !access.apiTaskFragment.isTaskRunning());
        // The check-in host is unreachable, so neither the accepted nor the rejected panel shows.
        assertEquals(View.GONE, access.findViewById(R.id.ok_container).getVisibility());
        assertEquals(View.GONE, access.findViewById(R.id.ko_container).getVisibility());
    }

    @Test
    public void developerScreenListsTheApiUrl() throws Exception {
        home();
        DevSettingsActivity dev = start(DevSettingsActivity.class, new Intent());
        ListView data = dev.findViewById(R.id.data);
        StringBuilder sb = new StringBuilder();
        // Collects the text of every row. The server's base URL must be among it, and on failure
        // the message shows all the rows' text.
        for (int i = 0; i < data.getAdapter().getCount(); i++) collectTexts(data.getAdapter().getView(i, null, data), sb);
        assertTrue(sb.toString(), sb.toString().contains(StandInServer.start(18089).baseUrl()));
    }
}
