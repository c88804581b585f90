/*
 * Runs single API tasks through the app's ManagerTask against the StandInServer on port 18089,
 * then inspects both the listener callback and the events posted on the Otto bus. Each test first
 * calls openApp, which clears the ValrerenContext singleton by reflection, reruns the
 * application's onCreate, loads the named app's private config and switches the context to that
 * app. run records each onTaskFinished call as an {action, result, error} triple in finished, so
 * tests read index 1 for the result and 2 for the error. busListener collects bus events in
 * posted, and await idles the main looper so callbacks and posts get delivered.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.valreren.app.api.ApiCheckRedeemEventTask;
import com.valreren.app.api.ApiEventInfoTask;
import com.valreren.app.api.ApiGlobalLoginTask;
import com.valreren.app.api.ApiLoginTask;
import com.valreren.app.api.ApiMessageCreateTask;
import com.valreren.app.api.ApiRedeemEventTask;
import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.AppPrivateConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.oauth.Token;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The API tasks run the way ApiTaskFragment runs them (ManagerTask, a listener, results on the
 * bus) against the stand-in server, and the error paths ApiTask and OAuthUtils handle.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * One entry per onTaskFinished call, in arrival order: [0] is the action, [1] the result, [2]
     * the error.
     */
    private final List<Object[]> finished = new ArrayList<>();
    private final List<Object> posted = new ArrayList<>();
    /**
     * Registered on the application bus in openApp. It only records these three event types, so
     * tests can check which were posted and in what order.
     */
    private final Object busListener = new Object() {
        @Subscribe
        public void onNotAuthorized(NotAuthorizedException e) {
            posted.add(e);
        }

        @Subscribe
        public void onFailConnect(FailApiConnectEvent e) {
            posted.add(e);
        }

        @Subscribe
        public void onPasswordChange(GlobalPasswordChangeEvent e) {
            posted.add(e);
        }
    };
    private ValrerenContext context;

    @After
    public void unregister() {
        // Otto's Bus.unregister throws for an object that was never registered, so it is only
        // called after openApp ran.
        if (context != null) {
            ValrerenApplication.bus.unregister(busListener);
        }
    }

    @Test
    public void eventCodesAreRedeemedAndCheckedAndABadCodeShowsTheServerMessage() {
        openApp("multi");

        // Redeeming PREVIEW2 returns event 2 together with the code that redeemed it.
        Object[] redeem = run(new ApiRedeemEventTask(listener, "PREVIEW2"));
        EventInfoEvent info = (EventInfoEvent) redeem[1];
        assertEquals("2", info.getEvent().id);
        assertEquals("PREVIEW2", info.getRedeemCode());
        AppEvent preview = new AppEvent();
        preview.parse(info.getEvent());
        assertEquals(Integer.valueOf(0), preview.version);

        assertEquals("3", ((EventInfoEvent) run(new ApiCheckRedeemEventTask(listener, "EVENT3"))[1]).getEvent().id);

        // A rejected code comes back with no result and an ApiException as the error. That
        // exception carries the server's message and is flagged for showing to the user.
        Object[] bad = run(new ApiRedeemEventTask(listener, "NOPE"));
        ApiException error = (ApiException) bad[2];
        assertNull(bad[1]);
        assertTrue(error.mustAlertUser());
        assertEquals("The code is not valid", error.getMessage());
    }

    @Test
    public void updateCheckReportsAnotherServerVersion() {
        openApp("demo");
        AppEvent event = new AppEvent();
        event.parse(((EventInfoEvent) run(new ApiEventInfoTask(listener, "1"))[1]).getEvent());

        assertFalse(((SynCheckEvent) run(new ApiSynCheckEventTask(listener, event))[1]).versionChange());
        // Lowering the local version by one makes it differ from the server's, which is what
        // versionChange reports.
        event.version = event.version - 1;
        assertTrue(((SynCheckEvent) run(new ApiSynCheckEventTask(listener, event))[1]).versionChange());
    }

    @Test
    public void rejectedTokenEndsInNotAuthorizedAndOnly401ForcesLogout() {
        openApp("demo");

        // Saves a token the server will reject, so the next request comes back unauthorized.
        context.getApiManager().saveToken(new Token(3600L, "bearer", null, "forged"));
        Object[] forged = run(new ApiEventInfoTask(listener, "1"));
        assertTrue(forged[2] instanceof NotAuthorizedException);
        // A rejected saved token both sets the force-logout flag and posts the
        // NotAuthorizedException on the bus.
        assertTrue(context.forceLogout());
        assertTrue(posted.get(0) instanceof NotAuthorizedException);

        // With the token deleted and the flag cleared, a message is created with no token. It also
        // fails as NotAuthorizedException, yet the flag must stay false.
        context.getApiManager().deleteToken();
        context.forceLogout(false);
        Attendee ben = new Attendee();
        ben.id = "2";
        Object[] anonymous = run(new ApiMessageCreateTask(listener, null, "Hi", "Hello", ben));
        assertTrue(anonymous[2] instanceof NotAuthorizedException);
        assertFalse(context.forceLogout());
    }

    @Test
    public void aWrongAttendeePasswordInAPasswordAppKeepsTheAppPassword() {
        openApp("club");
        // The app-wide password is stored first. The wrong attendee login that follows must leave
        // it in place.
        run(new ApiGlobalLoginTask(listener, "club-pass"));

        Object[] refused = run(new ApiLoginTask(listener, "ben@example.com", "ben-wrong"));
        // The message argument prints the actual result if the check fails. Here the same failure
        // arrives both as the result and as the error.
        assertTrue(String.valueOf(refused[1]), refused[1] instanceof RetrieveAccessTokenException);
        assertTrue(refused[2] instanceof RetrieveAccessTokenException);
        // This failure posts nothing on the bus: neither NotAuthorized, FailConnect nor a password
        // change.
        assertTrue(posted.isEmpty());
        assertEquals("club-pass", context.getUserManager().getUser().getGlobalPassword());
    }

    @Test
    public void unreachableServerGivesFailConnect() throws Exception {
        openApp("demo");
        int closedPort;
        // Binding port 0 takes a free port from the OS. Closing the socket leaves that port with
        // nothing listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        context.getAppPref().config.global.apiURL = "http://localhost:" + closedPort + "/demo";
        // The token is deleted so the task has to go to the server, which now points at the closed
        // port.
        context.getApiManager().deleteToken();

        Object[] result = run(new ApiEventInfoTask(listener, "1"));
        assertTrue(String.valueOf(result[2]), result[2] instanceof FailConnectException);
        // The FailApiConnectEvent can arrive after the listener call, so posted is polled on its
        // own.
        await(() -> !posted.isEmpty());
        assertTrue(posted.get(0) instanceof FailApiConnectEvent);
    }

    /**
     * Only onTaskFinished matters to these tests. The start, message and progress callbacks do
     * nothing.
     */
    private final ApiTaskListener listener = new ApiTaskListener() {
        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onTaskFinished(Integer action, Object result, ApiException error) {
            finished.add(new Object[]{action, result, error});
        }

        @Override
        public void setMessage(String message) {
        }

        @Override
        public void setProgress(int total, int done) {
        }
    };

    /**
     * A fresh app context (it is a process singleton) that opens the app the way MainActivity
     * does: its private config from the container, then per-app mode.
     */
    private void openApp(String name) {
        // Reloads the server's data so each test starts from the same state.
        StandInServer.start(18089).reset();
        try {
            // Clearing the static field makes the next getInstance build a new context.
            Field field = ValrerenContext.class.getDeclaredField("valrerenContext");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Rerunning onCreate repeats the application's start-up on the cleared singleton.
        RuntimeEnvironment.getApplication().onCreate();
        context = ValrerenContext.getInstance();
        context.doResetContext();
        // Registered before any task runs, so bus posts from the config task are caught too.
        ValrerenApplication.bus.register(busListener);

        // Config task built with the server's base URL and the app name. Its result must be that
        // same name.
        Object[] config = run(new AppPrivateConfigTask(listener, StandInServer.start(18089).baseUrl(), null, name));
        assertEquals(name, config[1]);
        context.resetContextForApp(name);
        // After resetContextForApp the API URL is the base URL plus "/" and the name, e.g. the
        // base URL followed by /demo for "demo".
        assertEquals(StandInServer.start(18089).baseUrl() + "/" + name, context.getAppPref().getApiUrl());
    }

    /** Queues the task on the app's ManagerTask and waits for its listener call. */
    private Object[] run(ApiTask task) {
        // Index of the entry this task will add. Entries from earlier tasks stay in the list and
        // are not read again.
        int before = finished.size();
        context.getManagerTask().addTask(task);
        context.getManagerTask().launch();
        // Only one task is in flight at a time, so the entry at that index belongs to this task.
        await(() -> finished.size() > before);
        return finished.get(before);
    }

    private static void await(BooleanSupplier done) {
        // At most 400 rounds of 50 ms, about 20 seconds. Each round idles the main looper so
        // posted callbacks run, then sleeps so worker threads can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle and check, so a condition met during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
