/*
 * Checks the speaker, attendee, exhibitor and sponsor list and detail screens, mostly on event 1,
 * after AgendaJobsTest.installDemo runs before each test. Activities are built from intents made
 * by AgendaJobsTest's tile and detail helpers. Rows are found by their visible text through shows,
 * and any screen a click opens is built from the intent StartJobsTest.started returns. Lists
 * filled from the server are polled with waitUntil, while search and tag filters are checked after
 * a single idle of the main looper.
 */
package com.valreren.app;

import static com.valreren.app.AgendaJobsTest.detail;
import static com.valreren.app.AgendaJobsTest.id;
import static com.valreren.app.AgendaJobsTest.shows;
import static com.valreren.app.AgendaJobsTest.tile;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.ValrerenListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Speakers, attendees, exhibitors and sponsors screens on the stand-in's event 1. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    @Before
    public void setUp() throws Exception {
        AgendaJobsTest.installDemo();
    }

    /**
     * The shared list view id of ValrerenListActivity screens.
     */
    private static ListView list(Activity a) {
        return a.findViewById(R.id.valreren_list_basic);
    }

    @Test
    public void speakerSearchIgnoresAccentsAndOpensTheDetail() throws Exception {
        // tile builds the intent a home tile would send for the speakers section.
        ValrerenListActivity a = Robolectric.buildActivity(SpeakersListActivity.class, tile(SpeakersListActivity.class, "speakers")).setup().get();
        ValrerenListFragment fragment = a.getObjectListFragment();
        // The query is lower-case and unaccented, yet it matches a name written with an accent, so
        // exactly one row remains.
        fragment.onQueryTextChange("martin");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list(a).getAdapter().getCount());
        assertTrue(shows(list(a), "Laura Martín"));

        // The row click only records a start. The detail is then built from that recorded intent.
        shadowOf(list(a)).performItemClick(0);
        Activity d = Robolectric.buildActivity(SpeakerDetailActivity.class, started(SpeakerDetailActivity.class)).setup().get();
        assertEquals("Laura Martín", ((TextView) d.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void attendeesAreSyncedAndATagNarrowsThem() throws Exception {
        Activity a = Robolectric.buildActivity(AttendeeListActivity.class, tile(AttendeeListActivity.class, "attendees")).setup().get();
        waitUntil(() -> shows(list(a), "Carla Díaz"));
        ListView tags = a.findViewById(R.id.tag_list);
        // Starts at 1, so the first tag row is skipped. The row whose view shows Press is clicked.
        for (int i = 1; i < tags.getAdapter().getCount(); i++)
            if (shows(tags.getAdapter().getView(i, null, tags), "Press")) shadowOf(tags).performItemClick(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shows(list(a), "David Evans"));
        assertFalse(shows(list(a), "Carla Díaz"));
    }

    @Test
    public void attendeeDetailShowsNameAndCompanyWithoutLogin() throws Exception {
        Activity a = Robolectric.buildActivity(AttendeeListActivity.class, tile(AttendeeListActivity.class, "attendees")).setup().get();
        waitUntil(() -> shows(list(a), "Carla Díaz"));
        // ContentJobsTest.tap clicks the row by its shown name.
        ContentJobsTest.tap(a, "Carla Díaz");
        Activity d = Robolectric.buildActivity(AttendeeDetailActivity.class, started(AttendeeDetailActivity.class)).setup().get();
        // Name and company fill the two text lines beside the photo. The company line only has to
        // begin with the company name.
        assertEquals("Carla Díaz", ((TextView) d.findViewById(R.id.part_info_photo_text1)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.part_info_photo_text2)).getText().toString().startsWith("Initech"));
        // Without a login the meetings button stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.go_meetings).getVisibility());
    }

    @Test
    public void exhibitorDetailShowsItsStaffAfterTheServerRefresh() throws Exception {
        Activity l = Robolectric.buildActivity(ExhibitorsListActivity.class, tile(ExhibitorsListActivity.class, "exhibitor")).setup().get();
        waitUntil(() -> shows(list(l), "Initech"));

        // Exhibitor 651's detail is built straight from its id. Its related attendees only appear
        // after the server refresh, so they are polled.
        Activity d = Robolectric.buildActivity(ExhibitorDetailActivity.class, detail(ExhibitorDetailActivity.class, "exhibitor", id("651"))).setup().get();
        waitUntil(() -> shows(d.findViewById(R.id.attendeesRelated), "Carla Díaz"));
        assertTrue(shows(d.findViewById(R.id.videosRelated), "Welcome video"));

        // A document no app on the device can view says so instead of closing the app.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        ViewGroup documents = d.findViewById(R.id.documentsRelated).findViewById(R.id.list);
        assertTrue(shows(documents.getChildAt(0), "Event guide"));
        documents.getChildAt(0).performClick();
        // The expected toast is the warning string formatted with an empty argument.
        assertEquals(d.getString(R.string.warning_missing_program_to_open_file, ""), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sponsorListOpensTheDetailWhosePhotoShowsFullScreen() throws Exception {
        Activity a = Robolectric.buildActivity(SponsorsListActivity.class, tile(SponsorsListActivity.class, "sponsors")).setup().get();
        assertTrue(shows(list(a), "Acme Corp"));

        // Sponsor 701's detail is built straight from its id.
        Activity d = Robolectric.buildActivity(SponsorDetailActivity.class, detail(SponsorDetailActivity.class, "sponsors", id("701"))).setup().get();
        assertTrue(shows(d.findViewById(R.id.description), "Gold sponsor."));
        ViewGroup nets = d.findViewById(R.id.social_nets);
        // Social buttons are found by content description, and the email one starts a mailto
        // intent.
        for (int i = 0; i < nets.getChildCount(); i++)
            if ("email".contentEquals(nets.getChildAt(i).getContentDescription())) nets.getChildAt(i).performClick();
        assertEquals("mailto:hello@acme.example.com", shadowOf(d).getNextStartedActivity().getDataString());
        // Clicking the photo records a start of the full-screen image screen, whose title is the
        // sponsor's name.
        d.findViewById(R.id.photo).performClick();
        Activity full = Robolectric.buildActivity(ShowImageActivity.class, started(ShowImageActivity.class)).setup().get();
        assertEquals("Acme Corp", full.getTitle().toString());
    }

    @Test
    public void attendingTheEventChangesTheButton_leavingChangesItBack() throws Exception {
        // Leave demo for the container, as closing an app does; then ana opens event 2 of the multi-event app.
        ValrerenContext.getInstance().resetContextToGlobalMode();
        // Reuses that StartJobsTest case as setup: it logs in to the multi-event app and downloads
        // event 2, which becomes current.
        new StartJobsTest().downloadingAnEventMakesItCurrentAndOpensHome();
        Activity a = Robolectric.buildActivity(AttendeeListActivity.class, tile(AttendeeListActivity.class, "attendees")).setup().get();
        // The first bottom action is the attend toggle, and its label switches between the
        // attending and attend strings.
        View button = ((ViewGroup) a.findViewById(R.id.bottomActions)).getChildAt(0);
        // Each state is checked by polling both whether the logged-in user is listed and what the
        // button shows, since the change goes through the server.
        waitUntil(() -> shows(list(a), "Ana García") && shows(button, a.getString(R.string.attending_to_event)));
        button.performClick();
        waitUntil(() -> !shows(list(a), "Ana García") && shows(button, a.getString(R.string.attend_to_event)));
        button.performClick();
        waitUntil(() -> shows(list(a), "Ana García") && shows(button, a.getString(R.string.attending_to_event)));
    }
}
