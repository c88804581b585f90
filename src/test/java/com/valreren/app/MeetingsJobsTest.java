/*
 * Exercises meeting requests, availability and matchmaking as Ana against StandInServer.
 * SocialJobs.openDemoAsAna runs before every test, and the tests then drive activities built by
 * Robolectric, waiting with waitUntil for states that arrive asynchronously. The helpers are
 * usually chained. saveFirstInterval marks Ana's first offered interval as available, and
 * openForeplayWithBen opens the request screen for attendee 2. requestFirstSlot confirms that
 * screen's first slot, and meetingsShown reopens MeetingsValrerenActivity with the HTTP cache
 * deleted and waits for one state view. buttonOfMeetingWith finds a visible action button on the
 * row of a named meeting. One test changes the server's intervals with dropMeetingIntervals, and
 * results are read from dialogs, toasts, result codes and started intents.
 */
package com.valreren.app;

import static com.valreren.app.StartJobsTest.follow;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.activity.MatchEditListActivity;
import com.valreren.app.activity.MatchListActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.app.section.meetings.MeetingsEditNoteActivity;
import com.valreren.app.next.app.section.meetings.configure.ConfigureMeetingAvailabilityActivity;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingIntervalListView;
import com.valreren.app.next.app.section.meetings.foreplay.MeetingsForeplayActivity;
import com.valreren.app.next.app.section.meetings.list.MeetingsValrerenActivity;
import com.valreren.app.next.meetings.AskForMeetingAvailabilityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Cache;

import standin.StandInServer;

/**
 * Matchmaking and meetings against the stand-in: Ben (attendee 2) is free at the event's first
 * interval; Ana has not chosen her availability yet.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsJobsTest {

    @Before
    public void openDemo() throws Exception {
        // Runs before each test, so each test acts as Ana on the opened demo.
        SocialJobs.openDemoAsAna();
    }

    @Test
    public void availabilitySetThenAMeetingIsRequestedListedAndCancelled() throws Exception {
        // Ana's availability is saved before the request screen is opened. The request screen
        // finishes with RESULT_OK once the request succeeds.
        saveFirstInterval();
        MeetingsForeplayActivity foreplay = openForeplayWithBen();
        requestFirstSlot(foreplay);
        waitUntil(foreplay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(foreplay).getResultCode());

        ListView list = meetingsShown(R.id.meetingsStateOkView).findViewById(R.id.meetingsList);
        // The count is taken before cancelling so that the wait below can expect one row fewer,
        // for example 1 before and 0 after.
        int before = list.getAdapter().getCount();
        buttonOfMeetingWith(list, "Ben Brown", R.id.cancel_meeting).performClick();
        // Cancelling asks for confirmation first, and the positive button of that dialog sends the
        // cancellation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the captured list instance, so only a refresh of that same list's adapter
        // satisfies the wait.
        waitUntil(() -> list.getAdapter().getCount() == before - 1);
    }

    @Test
    public void aSlotTakenMeanwhileGetsTheConflictMessageAndAReload() throws Exception {
        saveFirstInterval();
        MeetingsForeplayActivity first = openForeplayWithBen();
        // Both screens load Ben's slots before either request is sent, so the second one still
        // offers the slot that the first one then books.
        MeetingsForeplayActivity second = openForeplayWithBen();
        requestFirstSlot(first);
        waitUntil(first::isFinishing);

        requestFirstSlot(second);
        String taken = second.getString(R.string.meetings_time_selected_not_avaible_anymore);
        // The second request for the same slot is refused with the not-available-anymore toast,
        // and that screen must stay open.
        waitUntil(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        String noSlotLeft = second.getString(R.string.meeting_request_not_possible_requester_without_available_slots);
        // After the reload, the screen shows an error with the no-slot-left message. The error
        // view may not exist yet, hence the null check inside the poll.
        waitUntil(() -> {
            TextView error = second.findViewById(R.id.contentView).findViewById(R.id.error);
            return error != null && noSlotLeft.equals(error.getText().toString());
        });
    }

    @Test
    public void meetingsShowTheStateOfTheSlots_onesChosenWhenAskedAreSaved() throws Exception {
        MeetingsValrerenActivity meetings = SocialJobs.open(MeetingsValrerenActivity.class, "meetings_valreren");
        View needs = meetings.findViewById(R.id.meetingsStateAttendeeNeedsToSelectAvailabilityView);
        // With no availability saved yet, my meetings first shows the view that asks the attendee
        // to select availability.
        waitUntil(() -> needs.getVisibility() == View.VISIBLE);
        SocialJobs.layout(meetings.getWindow().getDecorView());
        ((RecyclerView) needs.findViewById(R.id.listIntervals)).getChildAt(0).findViewById(R.id.row).performClick();
        needs.findViewById(R.id.saveButton).performClick();
        // Saving the chosen interval moves the screen to the OK state.
        waitUntil(() -> meetings.findViewById(R.id.meetingsStateOkView).getVisibility() == View.VISIBLE);

        StandInServer.start(18089).dropMeetingIntervals(false);
        // After dropMeetingIntervals(false) the screen shows the no-future-intervals state, and
        // after dropMeetingIntervals(true) it shows the no-intervals state. Each meetingsShown
        // call deletes the cache first, so the changed reply is fetched rather than served from
        // the cache.
        meetingsShown(R.id.meetingsStateNoFutureIntervalsView);
        StandInServer.start(18089).dropMeetingIntervals(true);
        meetingsShown(R.id.meetingsStateNotIntervalsView);
    }

    @Test
    public void joiningAnOngoingMeetingOpensItsOnlineRoomInTheBrowser() throws Exception {
        saveFirstInterval();
        ListView list = meetingsShown(R.id.meetingsStateOkView).findViewById(R.id.meetingsList);
        buttonOfMeetingWith(list, "Ben Brown", R.id.joinMeetingButton).performClick();
        // The room URL is built from the server's base URL. Each poll pops one started intent and
        // passes only when it is an ACTION_VIEW for exactly that URL.
        String room = StandInServer.start(18089).baseUrl() + "/demo/room/1";
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && room.equals(next.getDataString());
        });
    }

    @Test
    public void aNoteSavedOnAMeetingComesBackWithTheMeetings() throws Exception {
        saveFirstInterval();
        MeetingsValrerenActivity meetings = meetingsShown(R.id.meetingsStateOkView);
        ListView list = meetings.findViewById(R.id.meetingsList);
        buttonOfMeetingWith(list, "Ben Brown", R.id.notesButton).performClick();
        Intent toNote = started(MeetingsEditNoteActivity.class);
        // A meeting that has no note starts the note editor without the EXTRA_TEXT_NOTE extra.
        assertFalse(toNote.hasExtra(MeetingsEditNoteActivity.EXTRA_TEXT_NOTE));
        MeetingsEditNoteActivity note = follow(MeetingsEditNoteActivity.class, toNote);
        note.findViewById(R.id.note_preview).performClick();
        ((EditText) note.findViewById(R.id.note_edit)).setText("Bring the demo");
        // Saving is triggered through the options menu, with a RoboMenuItem carrying R.id.save.
        note.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitUntil(() -> shadowOf(note).getResultCode() == Activity.RESULT_OK);

        // Robolectric does not pass results between activities on its own, so the note screen's
        // result is delivered to the meetings screen by hand.
        shadowOf(meetings).receiveResult(toNote, Activity.RESULT_OK, null);
        // Each poll clicks notes again and reads the newest started intent, until the reloaded
        // meeting carries the saved text.
        waitUntil(() -> {
            buttonOfMeetingWith(list, "Ben Brown", R.id.notesButton).performClick();
            return "Bring the demo".equals(started(MeetingsEditNoteActivity.class).getStringExtra(MeetingsEditNoteActivity.EXTRA_TEXT_NOTE));
        });
    }

    @Test
    public void homeAsksForAvailabilityOnceLoggedIn_theChosenSlotsAreSaved() throws Exception {
        Intent ask = started(AskForMeetingAvailabilityActivity.class);
        // The default passed here is true, so a false value proves the home screen put ask_for_new
        // false into the intent itself.
        assertFalse(ask.getBooleanExtra("ask_for_new", true));
        AskForMeetingAvailabilityActivity prompt = follow(AskForMeetingAvailabilityActivity.class, ask);
        RecyclerView intervals = prompt.findViewById(R.id.listIntervals);
        waitUntil(() -> intervals.getAdapter() != null && intervals.getAdapter().getItemCount() > 0);
        SocialJobs.layout(prompt.getWindow().getDecorView());
        intervals.getChildAt(0).findViewById(R.id.row).performClick();
        prompt.findViewById(R.id.saveButton).performClick();
        waitUntil(prompt::isFinishing);
        meetingsShown(R.id.meetingsStateOkView);
    }

    @Test
    public void matchesFollowWhatISearchAndEditingWhatISearchIsSaved() throws Exception {
        // Attendees are synced first, so the match list has people to show.
        SocialJobs.syncAttendees();
        Intent intent = SocialJobs.intent(MatchListActivity.class, "match")
                .putExtra("com.valreren.app.activity.MatchListActivity.I_OFFER", false);
        MatchListActivity matches = Robolectric.buildActivity(MatchListActivity.class, intent).setup().get();
        ListAdapter people = SocialJobs.find(matches.getWindow().getDecorView(), ListView.class).getAdapter();
        // With I_OFFER false, the list must hold exactly one entry, Ben Brown.
        assertEquals(1, people.getCount());
        assertEquals("Ben Brown", people.getItem(0));

        intent = new Intent(matches, MatchEditListActivity.class)
                .putExtra("com.valreren.app.activity.MatchEditListActivity.I_SEARCH", true);
        MatchEditListActivity edit = Robolectric.buildActivity(MatchEditListActivity.class, intent).setup().get();
        ListView items = SocialJobs.find(edit.getWindow().getDecorView(), ListView.class);
        // Checks the row whose item is Software. The screen's button then saves the choice and
        // finishes the screen.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Software".equals(items.getItemAtPosition(i))) items.setItemChecked(i, true);
        }
        SocialJobs.find(edit.getWindow().getDecorView(), Button.class).performClick();
        waitUntil(edit::isFinishing);
        // After saving, the logged-in user's attendee must list 2 among its match search ids.
        assertTrue(ValrerenContext.getInstance().getUserManager().getUser().getAttendee().getMatchSearchIds().contains("2"));
    }

    /** Ana picks the first interval offered and saves: the screen closes on the stand-in's 200. */
    @Test
    public void anAttendeeNoLongerListedEndsTheLoadingInsteadOfClosingTheApp() throws Exception {
        // Attendee 999 is not among the listed attendees, so the screen cannot load that person's
        // data.
        Intent intent = SocialJobs.intent(MeetingsForeplayActivity.class, "meetings_valreren")
                .putExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID", "999");
        MeetingsForeplayActivity foreplay = Robolectric.buildActivity(MeetingsForeplayActivity.class, intent).setup().get();
        ViewSwitcher switcher = foreplay.findViewById(R.id.switcher);
        // The switcher must still move from loading to content_view, which ends the wait without
        // the app closing.
        waitUntil(() -> switcher.getCurrentView().getId() == R.id.content_view);
    }

    /**
     * Opens the availability setup and waits for its interval list to fill. It then marks the
     * first row, saves, and returns only after the screen finishes, so the saved availability is
     * in place before callers request or list meetings.
     */
    private static void saveFirstInterval() throws Exception {
        ConfigureMeetingAvailabilityActivity configure =
                SocialJobs.open(ConfigureMeetingAvailabilityActivity.class, "meetings_valreren");
        RecyclerView intervals = configure.findViewById(R.id.listIntervals);
        waitUntil(() -> intervals.getAdapter() != null && intervals.getAdapter().getItemCount() > 0);
        SocialJobs.layout(configure.getWindow().getDecorView());
        intervals.getChildAt(0).findViewById(R.id.row).performClick();
        configure.findViewById(R.id.saveButton).performClick();
        waitUntil(configure::isFinishing);
    }

    /**
     * Opens the request screen for attendee 2 and returns only once a MeetingIntervalListView
     * appears inside contentView, so callers can pick a slot straight away.
     */
    private static MeetingsForeplayActivity openForeplayWithBen() throws Exception {
        Intent intent = SocialJobs.intent(MeetingsForeplayActivity.class, "meetings_valreren")
                .putExtra("MeetingsForeplayActivity.STATE_ATTENDEE_ID", "2");
        MeetingsForeplayActivity foreplay = Robolectric.buildActivity(MeetingsForeplayActivity.class, intent).setup().get();
        waitUntil(() -> SocialJobs.find(foreplay.findViewById(R.id.contentView), MeetingIntervalListView.class) != null);
        return foreplay;
    }

    /**
     * Clicks slot 0 of the first ListView in contentView, then confirms the latest AlertDialog. It
     * does not wait for the reply; callers wait on finishing or on a toast.
     */
    private static void requestFirstSlot(MeetingsForeplayActivity foreplay) {
        ListView slots = SocialJobs.find(foreplay.findViewById(R.id.contentView), ListView.class);
        slots.performItemClick(slots, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens my meetings past the client's 10 s cache (cleared as the app does) and waits for that state's view. */
    private static MeetingsValrerenActivity meetingsShown(int stateView) throws Exception {
        // A Cache over the app's cache directory is built only so that delete() removes the cached
        // responses stored there. Its one-byte size never comes into play.
        new Cache(RuntimeEnvironment.getApplication().getCacheDir(), 1).delete();
        MeetingsValrerenActivity meetings = SocialJobs.open(MeetingsValrerenActivity.class, "meetings_valreren");
        waitUntil(() -> meetings.findViewById(stateView).getVisibility() == View.VISIBLE);
        return meetings;
    }

    /**
     * Inflates each row afresh and returns the first one whose name text equals name exactly and
     * whose button is VISIBLE. A row with that name but the button hidden is passed over, and
     * finding no such row fails the test.
     */
    private static Button buttonOfMeetingWith(ListView list, String name, int button) {
        ListAdapter meetings = list.getAdapter();
        for (int i = 0; i < meetings.getCount(); i++) {
            View row = meetings.getView(i, null, list);
            Button found = row.findViewById(button);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString()) && found.getVisibility() == View.VISIBLE) {
                return found;
            }
        }
        throw new AssertionError("no meeting with " + name + " showing that button");
    }
}
