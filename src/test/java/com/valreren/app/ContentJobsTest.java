/*
 * Drives the content screens of the demo event under Robolectric and checks what each one renders
 * or starts. Before every test, setUp installs the demo through AgendaJobsTest.installDemo and
 * keeps the splash intent it returns. Each test then builds a detail or list activity from an
 * intent made by AgendaJobsTest's detail or tile helpers, acts on its views, and checks the views'
 * content or the intent it started. Started intents are read from Robolectric's shadow application
 * queue, either through StartJobsTest.started or through viewed, which drains that queue until it
 * meets a view intent. tap clicks a list row chosen by the text it shows.
 */
package com.valreren.app;

import static com.valreren.app.AgendaJobsTest.detail;
import static com.valreren.app.AgendaJobsTest.id;
import static com.valreren.app.AgendaJobsTest.shows;
import static com.valreren.app.AgendaJobsTest.tile;
import static com.valreren.app.StartJobsTest.follow;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.tapTile;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.CommunicationDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.PageDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.activity.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Documents, pages, generic items, maps, videos, social media and communications on the stand-in's event 1. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Splash intent returned by installDemo. Only genericItemsOpenByTheirType follows it, walking
     * in from the splash screen instead of building a screen directly.
     */
    private Intent splash;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test starts after its own installDemo call.
        splash = AgendaJobsTest.installDemo();
    }

    /** The next view intent handed to another app (earlier starts are skipped). */
    private static Intent viewed() throws Exception {
        // A one-element array lets the lambda hand its find back, since a lambda can only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // Each poll pops started intents until the queue is empty. Any intent that is not
            // ACTION_VIEW is consumed and dropped, so a later started() call cannot see it.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            // Returning false makes waitUntil poll again, which covers a view intent started later
            // by background work.
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the first row of the activity's valreren_list_basic list whose view shows the text.
     * Each row is inflated afresh with getView(i, null, list), so the match does not depend on the
     * list having been laid out.
     */
    static void tap(Activity a, String text) {
        ListView list = a.findViewById(R.id.valreren_list_basic);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        // No row matched: the test fails here instead of silently clicking nothing.
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void documentDownloadsAndIsHandedToAViewer() throws Exception {
        Activity d = Robolectric.buildActivity(DocumentDetailActivity.class, detail(DocumentDetailActivity.class, "documentation", id("401"))).setup().get();
        // Registers the pdf extension's type with the shadowed MimeTypeMap before the download is
        // clicked, so application/pdf is known to the map when the downloaded file is handed on.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        d.findViewById(R.id.downloadDocument).performClick();
        Intent view = viewed();
        // The file reaches the viewer through a URI under the app's com.valreren.app.provider
        // authority.
        assertEquals("com.valreren.app.provider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void pageShowsItsHtmlAndALinkedPageOpensTheBrowser() throws Exception {
        Activity p = Robolectric.buildActivity(PageDetailActivity.class, detail(PageDetailActivity.class, "info", id("501"))).setup().get();
        WebView web = p.findViewById(R.id.content);
        // The page's HTML reaches the WebView through loadDataWithBaseURL. The shadow records the
        // last such call, so its data can be searched for text from page 501.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Two days of talks."));

        // Building page 503 must start EmbedBrowserActivity. The page activity itself is not
        // inspected further.
        Activity linked = Robolectric.buildActivity(PageDetailActivity.class, detail(PageDetailActivity.class, "info", id("503"))).setup().get();
        assertNotNull(started(EmbedBrowserActivity.class));
    }

    @Test
    public void mapWithCoordinatesHostsTheMapAndAnImageMapOpensFullScreen() throws Exception {
        FragmentActivity located = Robolectric.buildActivity(MapsDetailActivity.class, detail(MapsDetailActivity.class, "maps", id("451"))).setup().get();
        // Map 451 shows its map view, and the fragment in detail_fragment hosts a
        // SupportMapFragment under R.id.map in its child fragment manager.
        assertEquals(View.VISIBLE, located.findViewById(R.id.map).getVisibility());
        assertTrue(located.getSupportFragmentManager().findFragmentById(R.id.detail_fragment).getChildFragmentManager()
                .findFragmentById(R.id.map) instanceof SupportMapFragment);

        Activity image = Robolectric.buildActivity(MapsDetailActivity.class, detail(MapsDetailActivity.class, "maps", id("452"))).setup().get();
        // Map 452 lists exhibitor Initech, and clicking its image starts ShowImageActivity with
        // Floor plan as its TITLE extra.
        assertTrue(shows(image.findViewById(R.id.widget_exhibitors), "Initech"));
        image.findViewById(R.id.image).performClick();
        assertEquals("Floor plan", started(ShowImageActivity.class).getStringExtra(ShowImageActivity.TITLE));

        // A map whose id is the start of the others' ids lists none of their sessions or exhibitors.
        com.valreren.app.model.Map hall = new com.valreren.app.model.Map();
        hall.id = id("45");
        hall.name = "Hall";
        // Reuses map 452's image, so the new hall differs from that map only in id and name.
        hall.image = ValrerenContext.getInstance().getDatabaseManager().getMapRepository().findOneById(id("452")).image;
        // Stored under the current event's id, the same event as the demo maps it is compared
        // against.
        hall.appEventId = ValrerenContext.getInstance().getCurrentAppEvent().id;
        ValrerenContext.getInstance().getDatabaseManager().getMapRepository().create(hall);
        Activity other = Robolectric.buildActivity(MapsDetailActivity.class, detail(MapsDetailActivity.class, "maps", id("45"))).setup().get();
        // Both widgets must lack the names linked to maps 451 and 452, which a lookup by id prefix
        // would pick up.
        assertTrue(!shows(other.findViewById(R.id.widget_exhibitors), "Initech") && !shows(other.findViewById(R.id.widget_agendas), "Opening keynote"));
    }

    @Test
    public void genericItemsOpenByTheirType() throws Exception {
        // Walks in the way a user does: splash, then home, then the Discover tile. Each follow
        // takes the intent started by the previous screen to the next screen.
        follow(SplashActivity.class, splash);
        tapTile(follow(HomeActivity.class, started(HomeActivity.class)), "Discover");
        Activity l = follow(GenericItemListActivity.class, started(GenericItemListActivity.class));
        tap(l, "Aftermovie");
        Activity video = follow(VideoDetailActivity.class, started(VideoDetailActivity.class));
        // The Aftermovie item opens VideoDetailActivity. Its VideoView must point at the server's
        // base URL plus /files/video/, the id of item 621 and .mp4.
        assertEquals(StandInServer.start(18089).baseUrl() + "/files/video/" + id("621") + ".mp4",
                shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        // The list activity l stays in use after the first tap, so the second item is tapped on
        // the same list.
        tap(l, "Our team");
        Activity d = Robolectric.buildActivity(GenericItemDetailActivity.class, started(GenericItemDetailActivity.class)).setup().get();
        assertTrue(shows(d.findViewById(R.id.description), "The people behind the event."));
        // The Our team item opens the generic detail screen, with its share button GONE and not
        // merely invisible.
        assertEquals(View.GONE, d.findViewById(R.id.shareButton).getVisibility());
    }

    @Test
    public void videoAndSocialMediaListsOpenTheirTargets() throws Exception {
        Activity videos = Robolectric.buildActivity(VideoListActivity.class, tile(VideoListActivity.class, "videos")).setup().get();
        tap(videos, "Highlights");
        // tile builds the intent a home tile sends for that section type. The video row passes its
        // own id to VideoDetailActivity as the string extra id.
        assertEquals(id("552"), started(VideoDetailActivity.class).getStringExtra("id"));

        Activity social = Robolectric.buildActivity(SocialMediaListActivity.class, tile(SocialMediaListActivity.class, "social media")).setup().get();
        tap(social, "Facebook");
        // Social media rows leave the app: the Facebook row starts an ACTION_VIEW intent whose
        // data is the link itself, found through viewed.
        assertEquals("https://facebook.example/event", viewed().getDataString());
    }

    @Test
    public void communicationOpensItsDetail() throws Exception {
        Activity c = Robolectric.buildActivity(CommunicationActivity.class, tile(CommunicationActivity.class, "communication")).setup().get();
        // Communications are shown in communicationsList rather than valreren_list_basic, so rows
        // are clicked here rather than through tap.
        ListView list = c.findViewById(R.id.communicationsList);
        assertTrue(shows(list, "Press release"));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (shows(list.getAdapter().getView(i, null, list), "Newsletter")) shadowOf(list).performItemClick(i);
        assertNotNull(started(CommunicationDetailActivity.class));
    }
}
