/*
 * Robolectric tests drive the login and account screens against a local server reached through
 * StandInServer on port 18089 and check the resulting user kept by the ValrerenContext singleton.
 * Each test reaches a starting screen through home() or installApp, then uses the StartJobsTest
 * helpers to start activities, follow the intents they record, type into fields, click by label
 * and wait for messages. loggedIn, clubPasswordScreen, enterAppPassword and refusedAppPassword
 * chain those steps into reusable journeys that later tests build on. OutsideServices shadows
 * CloseableHttpClient only in the tests that name it in @Config. It answers LinkedIn and
 * connector.example requests itself and passes every other request to the real client.
 */
package com.valreren.app;

import standin.StandInServer;

import static com.valreren.app.StartJobsTest.clickText;
import static com.valreren.app.StartJobsTest.collectTexts;
import static com.valreren.app.StartJobsTest.follow;
import static com.valreren.app.StartJobsTest.home;
import static com.valreren.app.StartJobsTest.installApp;
import static com.valreren.app.StartJobsTest.login;
import static com.valreren.app.StartJobsTest.section;
import static com.valreren.app.StartJobsTest.sectionIntent;
import static com.valreren.app.StartJobsTest.start;
import static com.valreren.app.StartJobsTest.started;
import static com.valreren.app.StartJobsTest.waitShown;
import static com.valreren.app.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.activity.AppEventDetailActivity;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.AttendeeDocumentActivity;
import com.valreren.app.activity.EnterCodeEventActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.ForceChangePassword;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyAccountEditActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.ResendActivationActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.model.User;
import com.valreren.app.next.sso.SsoLoginActivity;
import com.valreren.app.ui.widget.button.CustomButtonView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/** Login and account jobs on the stand-in's app "demo", as user ana. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The user is read fresh from the singleton on each call, so assertions see the state after
     * the latest login or logout.
     */
    static User user() {
        return ValrerenContext.getInstance().getUserManager().getUser();
    }

    /** Demo at home, then ana logged in through the form and the event updated. */
    static HomeActivity loggedIn() throws Exception {
        home();
        return logIn();
    }

    /**
     * The order matters: the login form leads to the event update, which must be run before home
     * starts; each follow picks up the screen the previous step started.
     */
    static HomeActivity logIn() throws Exception {
        login("ana@example.com", "ana123");
        follow(EventUpdateActivity.class, started(EventUpdateActivity.class)).updateEvent(null);
        return follow(HomeActivity.class, started(HomeActivity.class));
    }

    @Test
    public void wrongPasswordIsRefused_rightOneLogsInAndReachesHome() throws Exception {
        home();
        // A wrong password must leave the user logged out and show the invalid-password message;
        // the same session then logs in correctly.
        LoginActivity login = login("ana@example.com", "wrong");
        waitShown(login.getString(R.string.user_password_invalid));
        assertFalse(user().getLogged());
        logIn();
        assertTrue(user().getLogged());
        assertEquals("1", user().getAttendee().id);
    }

    @Test
    public void singleSignOnReadsTheProvidersCookieAndLogsIn() throws Exception {
        home();
        SsoLoginActivity sso = start(SsoLoginActivity.class, new Intent());
        WebView web = sso.findViewById(R.id.web_view);
        // The single sign-on screen must first load the provider's login page under the app's
        // /demo/sso/ path.
        String site = StandInServer.start(18089).baseUrl() + "/demo/sso/";
        assertEquals(site + "login", shadowOf(web).getLastLoadedUrl());
        // The provider's page is a browser's: its form post, whose cookie the WebView would keep.
        HttpURLConnection post = (HttpURLConnection) new URL(site + "login").openConnection();
        // Redirects are not followed, so Set-Cookie is read from the login response itself rather
        // than from a later page.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("email=ana%40example.com&password=ana123".getBytes());
        // Only the name=value pair before the first semicolon is kept; "sid=abc; Path=/" gives
        // "sid=abc".
        String cookie = post.getHeaderField("Set-Cookie").split(";")[0];
        // The cookie is stored for the app's base URL, where the sign-on screen is expected to
        // look for it.
        CookieManager.getInstance().setCookie(StandInServer.start(18089).baseUrl() + "/demo", cookie);
        // Calling onPageFinished with the "done" URL plays the WebView reaching the provider's
        // last page, which makes the activity read the cookie.
        shadowOf(web).getWebViewClient().onPageFinished(web, site + "done");
        waitUntil(sso::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertTrue(user().getLogged());
    }

    @Test
    public void registerSendsTheFormAndConfirms() throws Exception {
        home();
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // Values go into the EditTexts in the order findEdits collects them. The empty strings
        // leave those fields blank, and the last two must match.
        String[] values = {"new@example.com", "New Person", "", "", "", "", "new123", "new123"};
        List<EditText> edits = new ArrayList<>();
        StartJobsTest.findEdits(register.getWindow().getDecorView(), edits);
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
        StartJobsTest.clickText(register.getWindow().getDecorView(), register.getString(R.string.register));
        waitShown(register.getString(R.string.register_success));
    }

    @Test
    public void resendActivationConfirms() throws Exception {
        home();
        // Demo asks new accounts to validate their e-mail, so the login screen offers to resend it.
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The resend button must already be visible before any input, then clicking it must open
        // the resend screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.resetButton).getVisibility());
        login.findViewById(R.id.resetButton).performClick();
        ResendActivationActivity resend = follow(ResendActivationActivity.class, started(ResendActivationActivity.class));
        List<EditText> edits = new ArrayList<>();
        StartJobsTest.findEdits(resend.getWindow().getDecorView(), edits);
        edits.get(0).setText("ana@example.com");
        StartJobsTest.clickText(resend.getWindow().getDecorView(), resend.getString(R.string.resend_activation));
        waitShown(resend.getString(R.string.resend_activation_success));
    }

    @Test
    public void forgotPasswordOpensTheAppsResetPage() throws Exception {
        home();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotPasswordButton).performClick();
        // No screen of the app opens; the next recorded start is a browser VIEW intent for the
        // app's reset page.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StandInServer.start(18089).baseUrl() + "/demo/reset-password", browser.getDataString());
    }

    /** Club from the launcher: its event reached by the code CLUB4 and downloaded, then the app password asked. */
    static AppPasswordActivity clubPasswordScreen() throws Exception {
        // The club install begins at the splash, which must lead to the screen asking for an event
        // code.
        follow(SplashActivity.class, installApp("CLUB"));
        EnterCodeEventActivity enter = follow(EnterCodeEventActivity.class, started(EnterCodeEventActivity.class));
        // No event yet: the screens before it stay open.
        assertFalse(enter.isFinishing());
        ((EditText) enter.findViewById(R.id.code)).setText("CLUB4");
        clickText(enter.getWindow().getDecorView(), enter.getString(R.string.accept));
        AppEventDetailActivity detail = follow(AppEventDetailActivity.class, started(AppEventDetailActivity.class));
        ViewGroup actions = detail.findViewById(R.id.actions);
        // The action buttons appear only later, so the test polls until there is at least one
        // before tapping the first.
        waitUntil(() -> actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        follow(HomeActivity.class, started(HomeActivity.class));
        return follow(AppPasswordActivity.class, started(AppPasswordActivity.class));
    }

    /** Types the app password, then taps "Update event" on the screen it leads to. */
    static HomeActivity enterAppPassword(AppPasswordActivity password, String text) throws Exception {
        ((EditText) password.findViewById(R.id.password)).setText(text);
        clickText(password.getWindow().getDecorView(), password.getString(R.string.login));
        EventUpdateActivity update = follow(EventUpdateActivity.class, started(EventUpdateActivity.class));
        clickText(update.getWindow().getDecorView(), update.getString(R.string.update_event));
        return follow(HomeActivity.class, started(HomeActivity.class));
    }

    /** Types an app password that the stand-in refuses: the invalid-password alert shows. */
    static void refusedAppPassword(AppPasswordActivity password, String text) throws Exception {
        ((EditText) password.findViewById(R.id.password)).setText(text);
        clickText(password.getWindow().getDecorView(), password.getString(R.string.login));
        waitShown(password.getString(R.string.user_password_invalid));
        // The alert is dismissed so the same password screen can take the next attempt.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void clubAsksForItsAppPasswordOnceItsEventIsDownloaded_wrongAndEmptyOnesAreRefused_theRightOneUpdatesTheEvent() throws Exception {
        AppPasswordActivity password = clubPasswordScreen();
        // A wrong password and an empty one are both refused on the same screen, which stays open
        // for the right one.
        for (String wrong : new String[]{"any", ""}) refusedAppPassword(password, wrong);
        enterAppPassword(password, "club-pass");
        assertEquals("club-pass", user().getGlobalPassword());
        // The right password is stored on the user, and the event reached through the code CLUB4
        // becomes the current one.
        assertEquals("4", ValrerenContext.getInstance().getCurrentAppEvent().id);
    }

    @Test
    public void aChangedAppPasswordIsAskedForAtTheNextTokenRequest_theNewOneLetsTheUserBackIn() throws Exception {
        HomeActivity home = enterAppPassword(clubPasswordScreen(), "club-pass");
        // The organiser changes the password; the token the app holds runs out.
        StandInServer.start(18089).setAppPassword("club", "club-new");
        ValrerenContext.getInstance().getApiManager().deleteToken();
        home.onRefresh();
        Intent asked = started(AppPasswordActivity.class);
        // The screens the test left open (a device pauses them) heard the same change: their starts are skipped.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        AppPasswordActivity password = follow(AppPasswordActivity.class, asked);
        // Left alone for a few seconds, the password screen starts no copy of itself.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertFalse(next != null && AppPasswordActivity.class.getName().equals(next.getComponent().getClassName()));
            Thread.sleep(25);
        }
        // The old password is now refused, and only the new one gets through.
        refusedAppPassword(password, "club-pass");
        enterAppPassword(password, "club-new");
        assertEquals("club-new", user().getGlobalPassword());
    }

    @Test
    public void forcedPasswordChangeStoresTheNewPasswordAndOpensHome() throws Exception {
        loggedIn();
        ForceChangePassword change = start(ForceChangePassword.class, new Intent());
        ((EditText) change.findViewById(R.id.password)).setText("ana456");
        ((EditText) change.findViewById(R.id.repeat_password)).setText("ana456");
        // A RoboMenuItem with the save id runs the screen's save action without inflating a menu.
        change.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        started(HomeActivity.class);
        assertEquals("ana456", user().getPassword());
        // After the change the user is marked as having changed the password at first login.
        assertTrue(user().isChangedPasswordFirstLogging());
    }

    @Test
    public void myAccountShowsTheProfile_editSavesIt() throws Exception {
        loggedIn();
        MyAccountActivity account = start(MyAccountActivity.class, new Intent());
        StringBuilder texts = new StringBuilder();
        collectTexts(account.getWindow().getDecorView(), texts);
        // The collected text doubles as the failure message, so a miss shows what the screen did
        // display.
        assertTrue(texts.toString(), texts.toString().contains("Ana García"));

        account.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_account_edit));
        MyAccountEditActivity edit = follow(MyAccountEditActivity.class, started(MyAccountEditActivity.class));
        List<EditText> edits = new ArrayList<>();
        StartJobsTest.findEdits(edit.getWindow().getDecorView(), edits);
        // Index 2 is the third field in findEdits order; the save must then close the edit screen.
        edits.get(2).setText("Head of Product");
        StartJobsTest.clickText(edit.getWindow().getDecorView(), edit.getString(R.string.save));
        waitUntil(edit::isFinishing);
    }

    @Test
    public void deleteAccountButtonShowsItsLabel_confirmedItLogsOutToTheSplash() throws Exception {
        loggedIn();
        MyAccountActivity account = start(MyAccountActivity.class, new Intent());
        CustomButtonView delete = account.findViewById(R.id.deleteAccountButton);
        assertEquals(account.getString(R.string.my_account_delete), delete.getText().toString());
        delete.performClick();
        waitShown(account.getString(R.string.my_account_delete_warning));
        // Confirming the warning logs out and restarts at the splash with EXIT set to true.
        AgendaJobsTest.pressOk(ShadowDialog.getLatestDialog());
        assertTrue(started(SplashActivity.class).getBooleanExtra("EXIT", false));
        assertFalse(user().getLogged());
    }

    @Test
    public void logoutForgetsTheUserAndRestartsAtTheSplash() throws Exception {
        loggedIn();
        MyAccountActivity account = start(MyAccountActivity.class, new Intent());
        // Logout from the menu must also restart at the splash with EXIT and leave the user logged
        // out.
        account.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertTrue(started(SplashActivity.class).getBooleanExtra("EXIT", false));
        assertFalse(user().getLogged());
    }

    @Test
    public void anExpiredSessionLogsOutAndRestarts() throws Exception {
        loggedIn();
        // A NotAuthorizedException posted on the app bus must raise a dialog; confirming it leads
        // to the app splash and logs out.
        ValrerenApplication.bus.post(new NotAuthorizedException("session expired"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(SplashAppActivity.class);
        assertFalse(user().getLogged());
    }

    @Test
    public void myDocumentsListsTheAttendeesTicketAndOpensIt() throws Exception {
        loggedIn();
        AttendeeDocumentActivity docs = start(AttendeeDocumentActivity.class, sectionIntent(section("attendee_documents")));
        ListView list = StartJobsTest.listOf(docs);
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 is the only document; the opening is waited for because the VIEW intent may
        // be recorded after other starts, which the poll consumes.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
    }

    /**
     * LinkedIn and the connector are outside services, called over HttpClient: their answers are handed back here as they
     * would give them (LinkedIn knows the code C1 and member Lena; the connector knows carla, with her own password
     * there); the app's own calls go out.
     */
    @Implements(value = CloseableHttpClient.class, isInAndroidSdk = false)
    public static class OutsideServices {
        /**
         * The real client object, used to send requests this shadow does not answer.
         */
        @RealObject CloseableHttpClient real;

        @ForType(CloseableHttpClient.class)
        interface Client {
            @Direct CloseableHttpResponse execute(HttpUriRequest request) throws IOException;
        }

        @Implementation
        protected CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
            // The full URL decides the answer for LinkedIn; the host alone picks which service
            // answers.
            String url = request.getURI().toString(), host = request.getURI().getHost();
            if (host.endsWith("linkedin.com")) {
                // Only the token exchange carrying code C1 gets a token; other token requests fall
                // through to the check below.
                if (url.startsWith("https://www.linkedin.com/oauth/v2/accessToken?") && url.contains("code=C1")) return answer(200, "{\"access_token\": \"li-token\"}");
                // Any other LinkedIn call must end with the issued token as its last query value,
                // or it gets 401.
                if (!url.endsWith("oauth2_access_token=li-token")) return answer(401, "{}");
                // The /v2/me call returns the member's name and id; every other authorised call
                // returns the e-mail element list.
                return answer(200, url.contains("/v2/me?") ? "{\"id\": \"li-42\", \"localizedFirstName\": \"Lena\", \"localizedLastName\": \"Park\"}"
                        : "{\"elements\": [{\"handle~\": {\"emailAddress\": \"lena@example.com\"}}]}");
            }
            if (host.equals("connector.example")) {
                // The connector accepts only this exact form body; any other user or password gets
                // 401 with an empty object.
                boolean known = EntityUtils.toString(((HttpPost) request).getEntity()).equals("username=carla&password=c-pass");
                return answer(known ? 200 : 401, known ? "{\"id\": \"c-3\", \"email\": \"carla@example.com\"}" : "{}");
            }
            // Everything else, the app's own API calls included, goes out through the real client.
            return Reflector.reflector(Client.class, real).execute(request);
        }

        /**
         * Builds an HTTP/1.1 response with the given status and a JSON body; close does nothing
         * because the body is held in memory.
         */
        static CloseableHttpResponse answer(int status, String json) {
            class Answer extends BasicHttpResponse implements CloseableHttpResponse {
                Answer() {
                    super(HttpVersion.HTTP_1_1, status, "");
                    setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
                }

                @Override
                public void close() {
                }
            }
            return new Answer();
        }
    }

    @Test
    @Config(shadows = OutsideServices.class)
    public void linkedinLoginCreatesTheExternalAttendeeAndReachesTheEventUpdate() throws Exception {
        home();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.linkedinButton).performClick();
        // The LinkedIn button starts the other-service screen for a result; the test starts that
        // screen itself with the same intent.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        OtherServiceActivity other = start(OtherServiceActivity.class, intent);
        WebView web = other.findViewById(R.id.webView);
        Uri authorize = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The authorize URL must carry the demo app's client id.
        assertEquals("li-demo", authorize.getQueryParameter("client_id"));
        // LinkedIn's page, once the member signs in, sends the WebView to the app's redirect URL with a code and the state.
        String redirect = authorize.getQueryParameter("redirect_uri") + "?code=C1&state=" + authorize.getQueryParameter("state");
        // True means the app takes over this URL instead of letting the WebView load it, which
        // starts the code exchange.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        waitUntil(other::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        // The OK result is handed back to the login screen, as the platform would on return, which
        // moves on to the event update.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        started(EventUpdateActivity.class);
        assertTrue(user().getLogged());
        // The attendee's name is made from the first and last names that the profile call
        // returned.
        assertEquals("Lena Park", user().getAttendee().name);
    }

    @Test
    @Config(shadows = OutsideServices.class)
    public void connectorLoginSendsTheConnectorsProfileAndReachesTheEventUpdate() throws Exception {
        home();
        // Switching the in-memory config to connector sends the form's credentials to the
        // connector instead of the app's own login.
        ValrerenContext.getInstance().getAppPref().config.global.type_login = "connector";
        // The first password is not the one the connector knows, so it is refused; only c-pass
        // logs in as attendee 3.
        LoginActivity login = login("carla", "carla123");
        waitShown(login.getString(R.string.user_password_invalid));
        login("carla", "c-pass");
        started(EventUpdateActivity.class);
        assertTrue(user().getLogged());
        assertEquals("3", user().getAttendee().id);
    }
}
