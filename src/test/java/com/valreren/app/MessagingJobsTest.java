/*
 * Drives the messaging, notification and push screens end to end under Robolectric, building
 * activities straight from intents and checking results two ways. One way is through the adapters
 * of the lists on screen, the other through the repositories that ValrerenContext exposes, which
 * the private helpers at the bottom wrap. Server replies arrive asynchronously, so any check that
 * depends on one goes through StartJobsTest.waitUntil, which idles the main looper between polls.
 * Most tests start from SocialJobs.openDemoAsAna. The drawer and push-token tests instead use
 * StartJobsTest.allEventsLoggedIn, and the push-token test also queries the StandInServer on port
 * 18089 directly.
 */
package com.valreren.app;

import static com.valreren.app.StartJobsTest.follow;
import static com.valreren.app.StartJobsTest.start;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.valreren.app.activity.AppEventDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.MessageListActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationDetailActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Messages, notifications and push, against the stand-in (Ana has thread 1 from Ben, unread). */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * The thread list of the demo user holds exactly two threads. Opening thread 1 shows its
     * single message, and a reply typed and sent there must appear as a second row before the
     * stored thread is checked as read.
     */
    @Test
    public void threadsLoadAndAReplyShowsInTheThreadWhichIsMarkedRead() throws Exception {
        SocialJobs.openDemoAsAna();
        ListView threads = openThreads().findViewById(R.id.message_thread_list);
        assertEquals(2, threads.getAdapter().getCount());
        // Each thread is labelled with the other attendee: Ben wrote thread 1 to Ana, Ana wrote thread 2 to Carla.
        assertTrue(AgendaJobsTest.shows(threads, "Ben Brown"));
        assertTrue(AgendaJobsTest.shows(threads, "Carla Díaz"));
        assertFalse(AgendaJobsTest.shows(threads, "Ana García"));

        // The thread id travels as a string extra. The screen's title is the other party of the
        // thread, the same label the list shows for it.
        Intent intent = SocialJobs.intent(MessageListActivity.class, "messages").putExtra("thread_id", "1");
        MessageListActivity thread = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        assertEquals("Ben Brown", thread.getTitle().toString());
        ListView messages = thread.findViewById(R.id.message_list);
        assertEquals(1, messages.getAdapter().getCount());

        ((EditText) thread.findViewById(R.id.new_message_text_edit)).setText("See you at one");
        // The send goes through the server, so the message count is polled instead of asserted
        // right after the click.
        thread.findViewById(R.id.new_message_button).performClick();
        waitUntil(() -> messages.getAdapter().getCount() == 2);
        // The read flag is read back from the database repository, not from the screen, so it
        // reflects what was saved.
        assertTrue(thread("1").isRead);
    }

    @Test
    public void aNewThreadToAnAttendeeKeepsItsSubjectAndBody() throws Exception {
        SocialJobs.openDemoAsAna();
        // Attendees are synced first. The compose screen gets its recipient only as the id extra
        // "2".
        SocialJobs.syncAttendees();
        Intent intent = SocialJobs.intent(MessageCreateActivity.class, "messages").putExtra("id", "2");
        MessageCreateActivity create = Robolectric.buildActivity(MessageCreateActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.subject)).setText("Demo day");
        ((EditText) create.findViewById(R.id.body)).setText("Shall we show the demo together?");
        create.findViewById(R.id.send_button).performClick();
        // The create screen finishes itself once the send is done, and waiting on isFinishing
        // orders the thread lookup after that.
        waitUntil(create::isFinishing);

        openThreads();
        // The new thread's id is not known to the test, so it is found by subject once the
        // reloaded thread list holds it.
        waitUntil(() -> threadWithSubject("Demo day") != null);
        String threadId = threadWithSubject("Demo day").id;
        boolean bodyStored = false;
        // Scans every stored message for one that belongs to that thread and has the typed body.
        // The |= keeps any match found earlier in the loop.
        for (Object m : ValrerenContext.getInstance().getDatabaseManager().getMessageRepository().getAll()) {
            bodyStored |= threadId.equals(((Message) m).messageThreadId) && "Shall we show the demo together?".equals(((Message) m).body);
        }
        assertTrue(bodyStored);
    }

    @Test
    public void anOpenedNotificationIsMarkedRead() throws Exception {
        SocialJobs.openDemoAsAna();
        // Opening the list loads the notifications. Notification 1802 must be in the repository
        // before its detail can show it, because the detail looks it up by id.
        SocialJobs.open(NotificationListActivity.class, "notifications");
        waitUntil(() -> notification("1802") != null);

        Intent intent = SocialJobs.intent(NotificationDetailActivity.class, "notifications").putExtra("id", "1802");
        ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup();
        assertEquals("Room change", detail.get().getTitle().toString());
        // Marking it read happens after setup, so isRead is polled instead of asserted once.
        waitUntil(() -> ValrerenContext.getInstance().getNotificationManager().isRead(notification("1802")));
    }

    @Test
    public void aNotificationNotStoredYetClosesItsScreenInsteadOfTheApp() throws Exception {
        SocialJobs.openDemoAsAna();
        // Id 9999 is not in the repository, so setup alone must end with the activity finishing.
        Intent intent = SocialJobs.intent(NotificationDetailActivity.class, "notifications").putExtra("id", "9999");
        assertTrue(Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPushWithNoScreenOpenPostsATrayNotificationThatOpensTheApp() throws Exception {
        SocialJobs.openDemoAsAna();
        // Marks that no app screen is in the foreground, which is the case under test where the
        // push goes to the system tray.
        ValrerenApplication.activityPaused();
        // The push carries only data fields. Its message text becomes the tray text checked below.
        RemoteMessage push = new RemoteMessage.Builder("device")
                .addData("message", "The workshop moves to room B.")
                .addData("notification_id", "1802")
                .addData("app_event_id", "1")
                .addData("item_type", "2")
                .build();
        // The service is created by Robolectric and its handler is called directly, as the
        // Firebase client would on delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager records each posted notification, so exactly one entry
        // means exactly one post.
        List<Notification> tray = shadowOf(manager).getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("The workshop moves to room B.", tray.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent recovers the intent wrapped in the PendingIntent. Tapping the tray entry
        // must open AppListActivity.
        Intent tap = shadowOf(tray.get(0).contentIntent).getSavedIntent();
        assertEquals(AppListActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void theDrawersNotificationsEntryOfAMultiEventAppListsTheAppWideNotifications() throws Exception {
        List<ListView> lists = new ArrayList<>();
        // The drawer's first ListView holds Section items. The row whose id is global_notification
        // is clicked by its position.
        StartJobsTest.findLists(StartJobsTest.allEventsLoggedIn().findViewById(R.id.navigation_drawer), lists);
        ListView drawer = lists.get(0);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("global_notification".equals(((Section) drawer.getAdapter().getItem(i)).id)) drawer.performItemClick(null, i, 0);
        }
        // started skips earlier starts and returns the intent of the app-wide notification list,
        // which follow then builds.
        GlobalNotificationListActivity news = follow(GlobalNotificationListActivity.class, started(GlobalNotificationListActivity.class));
        waitUntil(() -> AgendaJobsTest.shows(StartJobsTest.listOf(news), "App updated"));
    }

    @Test
    public void anEventsPushTokenIsRegisteredWhenItDownloadsAndUnregisteredWhenItIsDeleted() throws Exception {
        StartJobsTest.allEventsLoggedIn();
        // Firebase is the host's: the token it would hand the app.
        ValrerenApplication.firebaseToken = "push-token-1";
        // With the token set, registerDevice is called. The server check below only expects the
        // token under event 2 once that event's download action has been clicked.
        ValrerenContext.getInstance().getGcmManager().registerDevice();
        AppEventDetailActivity detail = start(AppEventDetailActivity.class, new Intent().putExtra("id", "2"));
        ViewGroup actions = detail.findViewById(R.id.actions);
        waitUntil(() -> actions.getChildCount() > 0);
        // The first action on event 2's detail downloads the event, and that download registers
        // the token under it.
        actions.getChildAt(0).performClick();
        // pushTokens("2") lists the tokens the server holds for event 2. Polling covers the
        // asynchronous registration.
        waitUntil(() -> StandInServer.start(18089).pushTokens("2").contains("push-token-1"));

        ListView events = start(MyEventsActivity.class, new Intent()).findViewById(R.id.events_list);
        // Long-clicks each AppEvent row and skips rows of other types. Only the latest dialog is
        // then confirmed.
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            if (events.getAdapter().getItem(i) instanceof AppEvent) events.getOnItemLongClickListener().onItemLongClick(events, null, i, 0);
        }
        AgendaJobsTest.pressOk(ShadowDialog.getLatestDialog());
        // Once the event is deleted, no token may remain registered for it.
        waitUntil(() -> StandInServer.start(18089).pushTokens("2").isEmpty());
    }

    /**
     * Opens the thread list and waits until its adapter exists and has rows, since the threads
     * arrive asynchronously.
     */
    private static MessagesThreadListActivity openThreads() throws Exception {
        MessagesThreadListActivity threads = SocialJobs.open(MessagesThreadListActivity.class, "messages");
        ListView list = threads.findViewById(R.id.message_thread_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return threads;
    }

    /**
     * Linear scan of every thread the thread manager holds. It returns the first one whose subject
     * matches, or null, so callers poll it until the thread appears.
     */
    private static MessageThread threadWithSubject(String subject) {
        for (Object t : ValrerenContext.getInstance().getMessageThreadManager().getAllMessageThreads()) {
            if (subject.equals(((MessageThread) t).subject)) return (MessageThread) t;
        }
        return null;
    }

    private static MessageThread thread(String id) {
        // Reads straight from the repository, so it reflects saved state, not what the screen
        // shows.
        return (MessageThread) ValrerenContext.getInstance().getDatabaseManager().getMessageThreadRepository().findOneById(id);
    }

    /**
     * Fully qualified to keep it apart from the imported android.app.Notification. Callers treat a
     * null result as not stored yet.
     */
    private static com.valreren.app.model.Notification notification(String id) {
        return (com.valreren.app.model.Notification) ValrerenContext.getInstance().getDatabaseManager()
                .getNotificationRepository().findOneById(id);
    }
}
