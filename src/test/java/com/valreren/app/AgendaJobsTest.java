/*
 * Drives the agenda, question, note, favourite, voting, stream and calendar screens under
 * Robolectric against the demo app that is installed before each test, and checks what each screen
 * shows or hands on. The static helpers build the intents that home tiles and lists send, prefix
 * local ids with the current event id, log in through an activity's API fragment, and search a
 * view tree, adapter rows included, for text. Most tests build an activity from such an intent,
 * act on one of its views, and then poll with the shared waitUntil before asserting, because
 * loading and sending finish later. When a screen opens another, the test reads the started intent
 * and builds the next activity from it.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.AecocQuestionsToSpeakersActivity;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AgendaQuestionDetailActivity;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.AgendaQuestionsSendActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.app.repository.NoteRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


/** Jobs of the agenda, questions, notes, favourites and voting screens, on the stand-in's event 1. */
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

    // ---- shared steps (stateless) used by the people and content tests too

    /** Installs app "demo" as the start flow does (StartJobsTest) and checks its event is there; returns the splash it opens. */
    static Intent installDemo() throws Exception {
        Intent splash = StartJobsTest.installApp("DEMO");
        // The tile, detail and id helpers all read the current event, so the install must leave
        // one set.
        assertNotNull(ValrerenContext.getInstance().getCurrentAppEvent());
        return splash;
    }

    /** The intent a home tile gives. */
    static Intent tile(Class<?> activity, String type) {
        ValrerenContext c = ValrerenContext.getInstance();
        // The section is looked up by type within the current event only, so the type must exist
        // in the installed app for s.id to be read.
        Section s = c.getDatabaseManager().getSectionRepository().findOneByType(type, c.getCurrentAppEvent().id);
        // The drawer flag is set to true here, as a home tile sets it; detail screens are built
        // without it.
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("section_type", type)
                .putExtra("section_id", s.id).putExtra(com.valreren.app.activity.base.ValrerenDrawerActivity.ACTIVE_DRAWER, true);
    }

    /** The intent a list gives its detail screen: the section and the item id, no drawer. */
    static Intent detail(Class<?> activity, String type, String id) {
        // tile is called only to resolve the section id; its type extra and drawer flag are not
        // copied onto the detail intent.
        Intent tile = tile(activity, type);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("section_id", tile.getStringExtra("section_id")).putExtra("id", id);
    }

    static String id(String local) {
        // Local fixture ids are unique only within an event, so they are prefixed with the event
        // id: with event id "ev", id("301") gives "ev301".
        return ValrerenContext.getInstance().getCurrentAppEvent().id + local;
    }

    static void login(ValrerenActionBarActivity a) throws Exception {
        a.getApiTaskFragment().login("ana@example.com", "ana123");
        // Login finishes later, so the helper polls the user manager until the user is logged in
        // before returning.
        waitUntil(() -> ValrerenContext.getInstance().getUserManager().getUser().getLogged());
    }

    static boolean shows(View v, String text) {
        // A view that is not VISIBLE ends the search at that node, so nothing inside a hidden
        // container counts as shown.
        if (v.getVisibility() != View.VISIBLE) return false;
        // This is a substring match, so an empty text matches any visible TextView; a false result
        // for "" therefore means no visible TextView is there.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ListView) {
            ListAdapter ad = ((ListView) v).getAdapter();
            // Rows are built fresh with a null convertView, so rows that are scrolled out of sight
            // are checked too; a list without an adapter is skipped.
            for (int i = 0; ad != null && i < ad.getCount(); i++)
                if (shows(ad.getView(i, null, (ViewGroup) v), text)) return true;
        }
        // A ListView is also a ViewGroup, so after its adapter rows its attached children are
        // searched as well.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void pressOk(android.app.Dialog d) {
        // The androidx dialog is checked first; any other dialog is cast to the platform
        // AlertDialog, so a dialog of neither kind throws ClassCastException.
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh install, so state such as a login, a favourite or a note
        // does not carry over between tests.
        installDemo();
    }

    @Test
    public void agendaListsSessionsByDayWithTheirEndTimes() {
        // setup() runs the activity through create, start and resume, so the list adapter is
        // already filled.
        AgendaListActivity a = Robolectric.buildActivity(AgendaListActivity.class, tile(AgendaListActivity.class, "agenda")).setup().get();
        ListView view = a.findViewById(R.id.valreren_list_basic);
        ListAdapter list = view.getAdapter();
        int days = 0, sessions = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter mixes day headers and sessions in one sequence, so the two kinds are
            // counted separately.
            if (list.getItem(i) instanceof AgendaDayHeader) days++;
            if (list.getItem(i) instanceof AgendaItem) {
                sessions++;
                // "kk" is the 1 to 24 hour, so a session that ends at midnight reads "to 24:00",
                // not "to 00:00".
                String end = DateHelper.formatDate(a, ((AgendaItem) list.getItem(i)).dateTo, "kk:mm", true);
                assertEquals("to " + end, ((TextView) list.getView(i, null, view).findViewById(R.id.subtitle)).getText().toString());
            }
        }
        assertEquals(2, days);
        // The demo fixture holds two days and five sessions in total.
        assertEquals(5, sessions);
    }

    @Test
    public void sessionDetailShowsItsSpeakers() {
        Activity a = Robolectric.buildActivity(AgendaDetailActivity.class,
                detail(AgendaDetailActivity.class, "agenda", id("302"))).setup().get();
        View speakers = a.findViewById(R.id.widget_speakers);
        assertTrue(shows(speakers, "Marc Dupont"));
        assertTrue(shows(speakers, "Sofia Rossi"));
    }

    @Test
    public void questionSentAppearsInTheListWithItsVotes_anEmptyListNamesItsSection() throws Exception {
        // Session 302 has no questions, so its screen shows the empty message, which names the
        // section.
        AgendaItem quiet = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(id("302"));
        Activity none = Robolectric.buildActivity(AgendaQuestionsActivity.class, new Intent()
                .putExtra(AgendaQuestionsActivity.ARG_AGENDA_ITEM, quiet)).setup().get();
        // The questions load later, so the empty message is awaited rather than read at once.
        waitUntil(() -> shows(none.findViewById(R.id.no_items_message), "Nothing in Ask the speaker yet"));

        // Ana asks logged in: the form hides its name field, and the question is hers.
        login((ValrerenActionBarActivity) none);
        AgendaItem session = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(id("301"));
        Activity send = Robolectric.buildActivity(AgendaQuestionsSendActivity.class, new Intent()
                .putExtra(AgendaQuestionsSendActivity.class.getName() + ".ARG_AGENDA_ITEM", session)).setup().get();
        // Because "" matches any visible TextView, false here means the name field is hidden for a
        // logged-in user.
        assertFalse(shows(send.findViewById(R.id.name), ""));
        ((EditText) send.findViewById(R.id.question)).setText("Is there a recording?");
        send.findViewById(R.id.action_button).performClick();
        // A confirmation dialog of either AlertDialog kind is awaited before OK is pressed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        pressOk(ShadowDialog.getLatestDialog());
        // Pressing OK closes the form; waiting for finishing makes sure the send has gone through
        // before the list is opened.
        waitUntil(send::isFinishing);

        Activity questions = Robolectric.buildActivity(AgendaQuestionsActivity.class, new Intent()
                .putExtra(AgendaQuestionsActivity.ARG_AGENDA_ITEM, session)).setup().get();
        ListView list = questions.findViewById(R.id.asksList);
        // The list reloads later, so the new question is awaited.
        waitUntil(() -> shows(list, "Is there a recording?"));
        boolean hers = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Both texts must appear in the same row, which ties the question to its author rather
            // than to anyone else in the list.
            hers |= shows(row, "Is there a recording?") && shows(row, "Ana García");
        }
        assertTrue(hers);
        // A question that already exists in the fixture must still be listed next to the new one.
        assertTrue(shows(list, "Will the slides be shared?"));
        shadowOf(list).performItemClick(0);
        // started() returns the intent that the row click launched, so the detail is built exactly
        // as the list asked for it.
        Activity detail = Robolectric.buildActivity(AgendaQuestionDetailActivity.class, StartJobsTest.started(AgendaQuestionDetailActivity.class)).setup().get();
        TextView votes = detail.findViewById(R.id.voting_num);
        // The vote count may be hidden; if it is shown, it must be digits only, e.g. "0" or "12".
        assertTrue(votes.getVisibility() == View.GONE || votes.getText().toString().matches("\\d+"));
    }

    @Test
    public void noteIsKept() throws Exception {
        ValrerenActionBarActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class,
                detail(AgendaDetailActivity.class, "agenda", id("301"))).setup().get();
        // Notes are stored per attendee, so a logged-in user is needed before a note is written.
        login(detail);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, NoteActivity.generateIntent(detail, "agenda", id("301"))).setup().get();
        ((TextView) note.findViewById(R.id.note_edit)).setText("Ask about the slides");
        // The save menu item is passed straight to the handler, as a tap on the toolbar action
        // would pass it.
        note.onOptionsItemSelected(new RoboMenuItem(R.id.save));

        String me = ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id;
        // The note is looked up by the user's attendee id together with the session id.
        Note kept = NoteRepository.findFirstNote(note, me, id("301"));
        assertEquals("Ask about the slides", kept.content);
    }

    @Test
    public void favouriteShowsInTheFavouritesList() {
        Activity speakers = Robolectric.buildActivity(com.valreren.app.activity.SpeakersListActivity.class, tile(com.valreren.app.activity.SpeakersListActivity.class, "speakers")).setup().get();
        ListView list = speakers.findViewById(R.id.valreren_list_basic);
        // Tapping the favourite area of the first speaker row marks that speaker as a favourite.
        list.getAdapter().getView(0, null, list).findViewById(R.id.favouriteButtonArea).performClick();

        Activity favourites = Robolectric.buildActivity(FavouriteListActivity.class, tile(FavouriteListActivity.class, "favourites")).setup().get();
        // The favourites screen is built afterwards, so it must read the favourite from storage,
        // not from the speakers screen.
        assertTrue(shows(favourites.findViewById(R.id.valreren_list_basic), "Laura Martín"));
    }

    @Test
    public void votingTrackLoadsItsPageWithoutHeader() throws Exception {
        Activity a = Robolectric.buildActivity(VotingTrackActivity.class, tile(VotingTrackActivity.class, "voting_track")).setup().get();
        android.webkit.WebView web = a.findViewById(R.id.web_view);
        // The page loads later, so the test waits until some URL has been loaded.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The voting page path ends with the prefixed event id: for event id "ev" it ends with
        // "voting/ev1.html?hide_header=1".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("voting/" + id("1") + ".html?hide_header=1"));
    }

    @Test
    public void ratingASessionLocksItsStars() throws Exception {
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, detail(AgendaDetailActivity.class, "agenda", id("301"))).setup().get();
        login(detail);
        // The screen is built again after login, so the rating bar reflects the logged-in state.
        detail = Robolectric.buildActivity(AgendaDetailActivity.class, detail(AgendaDetailActivity.class, "agenda", id("301"))).setup().get();
        android.widget.RatingBar stars = detail.findViewById(R.id.rating);
        // The listener is called directly with a rating of 4 and fromUser set to true, as a touch
        // would call it.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // The rating is sent only after the confirmation dialog's OK is pressed.
        pressOk(ShadowDialog.getLatestDialog());
        // After the rating is accepted the bar becomes indicator-only, so it cannot be rated
        // again.
        waitUntil(stars::isIndicator);
    }

    @Test
    public void liveStreamPlaysTheSessionsIframe() throws Exception {
        Activity detail = Robolectric.buildActivity(AgendaDetailActivity.class, detail(AgendaDetailActivity.class, "agenda", id("301"))).setup().get();
        // Session 301 has a stream, so its button must be visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.live_stream_button).getVisibility());
        detail.findViewById(R.id.live_stream_button).performClick();
        org.robolectric.android.controller.ActivityController<StreamActivity> stream =
                Robolectric.buildActivity(StreamActivity.class, StartJobsTest.started(StreamActivity.class)).setup();
        // The player page path carries the prefixed session id, e.g. "stream/ev301.html".
        assertTrue(shadowOf((android.webkit.WebView) stream.get().findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("stream/" + id("301") + ".html"));

        // Turning the screen rebuilds the player with its settings and clients.
        android.webkit.WebView turned = stream.recreate().get().findViewById(R.id.web_view);
        // The settings and the chrome client are checked on the recreated WebView, not on the
        // first one.
        assertTrue(turned.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(turned).getWebChromeClient() instanceof StreamActivity.FullscreenChromeClient);

        // A session whose stream text holds no player opens an empty page.
        detail = Robolectric.buildActivity(AgendaDetailActivity.class, detail(AgendaDetailActivity.class, "agenda", id("305"))).setup().get();
        detail.findViewById(R.id.live_stream_button).performClick();
        Activity empty = Robolectric.buildActivity(StreamActivity.class, StartJobsTest.started(StreamActivity.class)).setup().get();
        // The loaded URL is the empty string, not null.
        assertEquals("", shadowOf((android.webkit.WebView) empty.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void questionsSectionListsTheSessionsOpenToQuestions() {
        // The section type must map to this activity, so that the home tile opens it.
        assertEquals(QuestionsToSpeakersActivity.class, StartJobsTest.section("questions_to_speakers").getActivityByType());
        Activity a = Robolectric.buildActivity(QuestionsToSpeakersActivity.class, tile(QuestionsToSpeakersActivity.class, "questions_to_speakers")).setup().get();
        View list = a.findViewById(R.id.list);
        assertTrue(shows(list, "Opening keynote"));
        // The closing session is not open to questions, so it must not be listed.
        assertTrue(!shows(list, "Closing"));
    }

    @Test
    public void addingASessionToTheCalendarHandsTheCalendarAppItsTitleAndTimes() {
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, detail(AgendaDetailActivity.class, "agenda", id("301"))).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_add_agenda);
        // The calendar app is the host's: the test takes the insert it is handed.
        Intent insert;
        // Other activities may start first, so started intents are taken in order until one with
        // ACTION_INSERT appears.
        do insert = shadowOf(detail).getNextStartedActivity(); while (!Intent.ACTION_INSERT.equals(insert.getAction()));
        AgendaItem session = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(id("301"));
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Opening keynote", insert.getStringExtra(CalendarContract.Events.TITLE));
        // The begin and end times are compared in epoch milliseconds.
        assertEquals(session.dateFrom.getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(session.dateTo.getTime(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void clientQuestionsSectionListsTheSpeakersAndAsksTheChosenOne() throws Exception {
        // The multi-event app takes questions by speaker: its Questions tile opens the speakers.
        ValrerenContext.getInstance().resetContextToGlobalMode();
        // Running that start test makes a downloaded event current in global mode.
        new StartJobsTest().downloadingAnEventMakesItCurrentAndOpensHome();
        // The tile is found by its label text, not by its section type.
        StartJobsTest.tapTile(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Questions");
        Activity speakers = Robolectric.buildActivity(AecocQuestionsToSpeakersActivity.class,
                StartJobsTest.started(AecocQuestionsToSpeakersActivity.class)).setup().get();
        ListView list = speakers.findViewById(R.id.valreren_list_basic);
        assertTrue(shows(list, "Laura Martín") && shows(list, "Marc Dupont") && shows(list, "Sofia Rossi"));
        shadowOf(list).performItemClick(0);
        Intent ask = StartJobsTest.started(AgendaQuestionsActivity.class);
        // The first speaker row carries speaker id 201, prefixed with the event id, to the
        // questions screen.
        assertEquals(id("201"), ask.getStringExtra(AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID));

        Activity questions = Robolectric.buildActivity(AgendaQuestionsActivity.class, ask).setup().get();
        // Existing questions for that speaker load later, so one of them is awaited before
        // sending.
        waitUntil(() -> shows(questions.findViewById(R.id.asksList), "Will the slides be shared?"));
        questions.findViewById(R.id.send_question_button).performClick();
        // The send form is started for a result, so it is read from the for-result queue.
        Intent send = shadowOf(questions).getNextStartedActivityForResult().intent;
        // The speaker id is handed on to the send form, so the new question goes to the chosen
        // speaker.
        assertEquals(id("201"), send.getStringExtra(AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID));
    }
}
