/*
 * Runs an OAuth 2.0 authorization-code login for an external service inside a WebView. The service
 * is picked from the ARG_TYPE extra, and only "linkedin" maps to an implementation; any other type
 * leaves the WebView empty. onCreate clears cookies and loads the login page, then watches
 * navigation. A URL on the redirect host is parsed for the code, and the service is passed to
 * apiTaskFragment.loginOtherService. The activity finishes with RESULT_OK when a
 * LoginOtherServiceEvent reaches the listener, which is registered in onResume and unregistered in
 * onStop.
 */
package com.valreren.app.activity.otherservices;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OtherServiceActivity extends ValrerenActionBarActivity {

  public static final String ARG_TYPE = "com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE";
  public static final String TYPE_CONNECTOR = "connector";
  public static final String TYPE_LINKEDIN = "linkedin";
  private WebView webView;
  private OtherService otherService;
  private String type;

  private LoginListener listener = new LoginListener();

  /**
   * Returns null for any type other than TYPE_LINKEDIN, and onCreate then skips all WebView setup.
   */
  private OtherService getObjectService(String type) {
    if (type.equals(TYPE_LINKEDIN)) {
      return (OtherService) new LinkedinService();
    } else {
      return null;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_other_service);
    // The starting intent must carry extras, or getExtras() returns null here.
    type = getIntent().getExtras().getString(ARG_TYPE);

    // Clears every WebView cookie and flushes the store, so the provider's login page opens with
    // no existing session.
    CookieManager.getInstance().removeAllCookies(null);
    CookieManager.getInstance().flush();

    webView = (WebView) findViewById(R.id.webView);

    this.otherService = getObjectService(type);

    if (this.otherService != null) {
      // Creamos evento para escuchar
      webView.setWebViewClient(new WebViewClient() {

        // Returning true stops the WebView from loading the URL itself. Redirect-host URLs are
        // always consumed: a null code (a missing code or a state mismatch) closes the activity,
        // and otherwise the login task starts. URLs on any other host return false and load
        // normally.
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
          boolean retorno = true;
          if (OtherServiceActivity.this.otherService.isValidRedirectUrl(url)) {
            String token = OtherServiceActivity.this.otherService.parseRequestToken(url);
            if (token == null) {
              finish();
            } else {
              // By now parseRequestToken has stored the code inside the service, and the
              // background login task needs that code.
              apiTaskFragment.loginOtherService(OtherServiceActivity.this.otherService);
            }
          } else
            retorno = false;
          return retorno;
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


          super.onReceivedError(view, errorCode, description, failingUrl);
        }
      });

      // Iniciamos webview
      webView.loadUrl(otherService.getLoginUrl());
    }
  }

  @Override protected void onResume() {
    super.onResume();
    this.register(this.listener);
  }

  /**
   * Task errors only show an alert, and only when the exception asks for one; the activity stays
   * open.
   */
  @Override protected void processTaskFinishError(Integer taskId, Object data, ApiException e) {
    if (e.mustAlertUser()) {
      UITools.alertUser(this, e.getMessage(), true, null, null);
    }
  }

  @Override protected boolean isDisplayHomeAsUpEnabled() {
    return true;
  }

  @Override protected void onStop() {
    super.onStop();
    this.unregister(this.listener);
  }

  private class LoginListener {

    /**
     * Sets RESULT_OK before finishing, so the caller can tell a completed login from a back press.
     */
    @Subscribe public void onAttendeeSynEvent(LoginOtherServiceEvent event) {
      event.getOtherService();
      OtherServiceActivity.this.setResult(RESULT_OK);
      OtherServiceActivity.this.finish();
    }
  }

  private class LinkedinService implements OtherService {

    private String code;
    private String finalResponse;
    /**
     * Holds 130 random bits written in base 32. The value is sent in the login URL and must come
     * back unchanged on the redirect before a code is accepted. It is fixed for the life of this
     * service object.
     */
    private final String state = new BigInteger(130, new SecureRandom()).toString(32);

    private String redirectUri =
        OtherServiceActivity.this.valrerenContext.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
    private String clientId = OtherServiceActivity.this.valrerenContext.getPrivateAppConfig().getLinkedinClientId();
    private String clientSecret =
        OtherServiceActivity.this.valrerenContext.getPrivateAppConfig().getLinkedinClientSecret();

    /**
     * Form-encodes the token request parameters into the query string. It depends on code, so
     * parseRequestToken must have accepted a redirect first.
     */
    @Override public String getAccessTokenUrl() {
      List params = new LinkedList();
      params.add(new BasicNameValuePair("grant_type", "authorization_code"));
      params.add(new BasicNameValuePair("code", code));
      params.add(new BasicNameValuePair("redirect_uri", redirectUri));
      params.add(new BasicNameValuePair("client_id", clientId));
      params.add(new BasicNameValuePair("client_secret", clientSecret));
      String paramString = URLEncodedUtils.format(params, "utf-8");

      String url = "https://www.linkedin.com/oauth/v2/accessToken" + "?" + paramString;
      return url;
    }

    public String getDomainName(String url) throws URISyntaxException {
      URI uri = new URI(url);
      String domain = uri.getHost();
      if (domain == null) {
        return null;
      }
      return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    @Override public String getUserInfoUrl(String accessToken) {

      List params = new LinkedList();
      params.add(new BasicNameValuePair("oauth2_access_token", accessToken));
      String paramString = URLEncodedUtils.format(params, "utf-8");

      String url = "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))&" + paramString;
      return url;
    }

    /**
     * Makes blocking network calls, so it has to run off the main thread. First it posts the code
     * for an access token. It returns null on an I/O or JSON failure, or when the reply has no
     * access_token. Then it fetches the profile and the email address with that token, and returns
     * both raw bodies.
     */
    @Override public ResponseLogin login() {
      Gson gson = new Gson();
      HttpPost tokenPost = new HttpPost(getAccessTokenUrl());
      tokenPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      String accessToken;

      try {
        HttpResponse response = new DefaultHttpClient().execute(tokenPost);
        HttpEntity entity = response.getEntity();
        String responseBody = EntityUtils.toString(entity, "UTF-8");
        // Gson returns null for an empty body, hence the null check before reading the token.
        Map<String, String> map = gson.fromJson(responseBody, Map.class);
        accessToken = map == null ? null : map.get("access_token");
        if (accessToken == null) {
          return null;
        }
      } catch (IOException e) {
        return null;
      } catch (JsonParseException e) {
        return null;
      }

      HttpGet profileGet = new HttpGet(getUserInfoUrl(accessToken));
      try {
        HttpResponse response = new DefaultHttpClient().execute(profileGet);
        HttpEntity entity = response.getEntity();
        String responseBody = EntityUtils.toString(entity, "UTF-8");

        ResponseLogin responseLogin = new ResponseLogin();
        responseLogin.response1 = responseBody;

        List params = new LinkedList();
        params.add(new BasicNameValuePair("oauth2_access_token", accessToken));
        String paramString = URLEncodedUtils.format(params, "utf-8");
        String url =
            "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))&" + paramString;
        HttpGet emailGet = new HttpGet(url);
        // Same token as the profile request; an I/O error here discards the profile body already
        // read as well.
        HttpResponse response2 = new DefaultHttpClient().execute(emailGet);
        HttpEntity entity2 = response2.getEntity();
        String responseBody2 = EntityUtils.toString(entity2, "UTF-8");
        responseLogin.response2 = responseBody2;

        return responseLogin;
      } catch (IOException e) {
        return null;
      }
    }

    /**
     * Accepts the code only when the redirect's state equals ours. For example,
     * "...?code=abc&state=<ours>" stores and returns "abc". Any other state clears the stored code
     * to null, so a code kept from an earlier redirect cannot be reused.
     */
    @Override public String parseRequestToken(String url) {
      String retorno;

      Uri uri = Uri.parse(url);
      if (this.state.equals(uri.getQueryParameter("state"))) {
        this.code = uri.getQueryParameter("code");
      } else {
        this.code = null;
      }

      if (this.code == null) {
        retorno = null;
      } else {
        retorno = this.code;
      }

      return retorno;
    }

    @Override public String getLoginError() {
      return getString(R.string.linkedin_login_error);
    }

    /**
     * Inserts the client id, redirect URI and state as they are, with no form-encoding; the two
     * scopes are written already percent-encoded.
     */
    @Override public String getLoginUrl() {
      String url = "https://www.linkedin.com/oauth/v2/authorization?" + "response_type=code" + "&" + "client_id=" + this.clientId + "&" + "redirect_uri=" + this.redirectUri + "&" + "state=" + this.state + "&scope=r_liteprofile%20r_emailaddress";
      return url;
    }

    @Override public String getType() {
      return TYPE_LINKEDIN;
    }

    @Override public boolean isValidRedirectUrl(String url) {
      try {
        String domain = getDomainName(url);
        return domain != null && domain.equals(getDomainName(redirectUri));
      } catch (URISyntaxException e) {
        return false;
      }
    }
  }

  /**
   * Expected call order: getLoginUrl for the WebView, then isValidRedirectUrl and
   * parseRequestToken on each redirect, then login, which builds its requests from
   * getAccessTokenUrl and getUserInfoUrl.
   */
  public interface OtherService {

    String getAccessTokenUrl();

    String getLoginError();

    String getLoginUrl();

    String getType();

    String getUserInfoUrl(String requestToken);

    ResponseLogin login();

    String parseRequestToken(String url);

    boolean isValidRedirectUrl(String url);
  }

  /**
   * Carries the raw profile body in response1 and the raw email body in response2, both unparsed.
   */
  public static class ResponseLogin {

    public String response1;
    public String response2;
  }
}
