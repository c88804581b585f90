/*
 * Runs a single sign-on login inside a WebView and turns it into an app session. onCreate clears
 * all cookies and loads the configured login page. When a finished page lies under the redirect
 * URL, the auth_token cookie set for the API host is exchanged through a TokenRequest, the JSON
 * reply becomes a Token, and that token fetches the user profile. completeLogin then stores the
 * token, applies the parsed profile to the saved user and closes the screen with RESULT_OK. Every
 * step goes through the shared ValrerenContext singleton and the app-wide request queue.
 */
package com.valreren.app.next.sso;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.next.sso.response.SsoConfig;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import request.ProfileRequest;
import request.TokenRequest;
import app.util.Logger;
import app.util.RequestManager;

public class SsoLoginActivity extends ValrerenDrawerActivity {
    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.next_sso_sso_login_activity;
    }

    /**
     * Always takes the first entry of the active app's sso_configs list, so that list must hold at
     * least one entry before this screen opens.
     */
    private SsoConfig getSsoConfig() {
        return valrerenContext()
                .getLocalPublicAppConfig(valrerenContext().appActive())
                .sso_configs
                .get(0);
    }

    private String getLoginUrl() {
        return getSsoConfig().getLoginUrl();
    }

    private String getRedirectUrl() {
        return getSsoConfig().getRedirectUrl();
    }

    /**
     * Expects expires_in as a JSON integer and the other three fields as strings. For example, a
     * reply with expires_in 3600 gives a Token with an expiry of 3600. Malformed JSON or a missing
     * key ends in null after the stack trace is printed.
     */
    private Token parseToken(String tokenResponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(tokenResponse);

            int expiresIn = (int) jsonObject.get("expires_in");
            String tokenType = (String) jsonObject.get("token_type");
            String refreshToken = (String) jsonObject.get("refresh_token");
            String accessToken = (String) jsonObject.get("access_token");

            return new Token((long) expiresIn, tokenType, refreshToken, accessToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void completeLogin(Token token, String profileResponse) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        ApiManager apiManager = valrerenContext.getApiManager();
        UserManager userManager = valrerenContext.getUserManager();

        // Stores the token against the active app first. The session token is then replaced below
        // by deleteToken followed by saveToken.
        apiManager._saveToken(valrerenContext.appActive(), token);

        try {
            // Captured before the swap so the inner catch can put it back if any later step fails.
            Token oldToken = apiManager.getToken();
            User user = userManager.getUser();

            try {
                apiManager.deleteToken();
                apiManager.saveToken(token);

                SynProfileParser parser = new SynProfileParser(profileResponse);
                parser.parser();

                user.setLogged(true);
                user.setUsername("");
                user.setPassword("");
                user.clearFirstOpenEvent();

                user.setAttendee(parser.getAttendee());

                // The unread-comments check is queued and launched only when an event is currently
                // open. With no open event, the login still completes.
                if(valrerenContext.getCurrentAppEvent() != null) {
                    valrerenContext.getManagerTask().addTask(
                            new ApiCommentsCheckUnreadTask(
                                    valrerenContext.getCurrentAppEvent(),
                                    valrerenContext.getLastCheckComments(),
                                    null
                            )
                    );

                    valrerenContext.getManagerTask().launch();
                }

                // The user is saved only after every step above has succeeded. The activity then
                // reports RESULT_OK to its caller and finishes.
                userManager.saveUser(user);

                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                // restore old token
                apiManager.saveToken(oldToken);

                // throw again
                throw e;
            }
        } catch (ApiException e) {
            // Inner failures restore the old token and rethrow. This handler only logs
            // ApiException, so unchecked exceptions still propagate out of the response callback.
            Logger.logDebug("SSOTAG", "error");
        }
    }

    // Profile request errors are ignored.
    private static void onVolleyError(VolleyError error) {
    }

    /**
     * The access token authorizes the profile call. A successful reply continues in completeLogin
     * with the same Token object, while any error goes to onVolleyError, which does nothing and
     * leaves the screen open.
     */
    private void fetchProfile(String apiUrl, Token token) {
        ProfileRequest request = new ProfileRequest(
                apiUrl,
                token.getAccessToken(),
                profileReponse -> completeLogin(token, profileReponse),
                error -> onVolleyError(error)
        );

        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private ValrerenContext valrerenContext() {
        return ValrerenContext.getInstance();
    }

    /**
     * Reads one cookie from the header string that CookieManager holds for url. For "lang=en;
     * auth_token=abc", splitting on ";" gives "lang=en" and " auth_token=abc". The second entry
     * has that name, so splitting it on the first "=" returns "abc". Returns null when no entry
     * is named cookieName.
     */
    public String getCookieValue(String url, String cookieName)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies == null) {
            return null;
        }
        String[] temp=cookies.split(";");
        for (String ar1 : temp ){
            String[] temp1=ar1.trim().split("=", 2);
            if(temp1.length == 2 && temp1[0].equals(cookieName)){
                String cookieValue = temp1[1];
                return cookieValue;
            }
        }
        return null;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.login);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // Clearing cookies before loading means the auth_token read later comes from this login
        // rather than an earlier session. The flush then writes the cleared state to storage.
        CookieManager.getInstance().removeAllCookies(null);

        CookieManager.getInstance().flush();

        ValrerenContext valrerenContext = valrerenContext();
        // Read once here: the same base URL selects the cookie to read and is the target of both
        // the token request and the profile request.
        final String apiUrl = valrerenContext.getAppPref().getApiUrl();

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden after every page load, and shown again only while the token exchange
                // runs.
                progressBar.setVisibility(View.INVISIBLE);

                // Matched by prefix, so a redirect that adds a path or query string after the
                // configured URL still triggers the exchange.
                if (url.startsWith(getRedirectUrl())) {
                    progressBar.setVisibility(View.VISIBLE);

                    String token = getCookieValue(apiUrl, "auth_token");
                    TokenRequest tokenRequest = new TokenRequest(
                            apiUrl,
                            token,
                            tokenResponse -> exchangeToken(apiUrl, tokenResponse),
                            exchangeToken -> logVolleyError(exchangeToken)
                    );

                    RequestManager.getInstance(SsoLoginActivity.this).addToRequestQueue(tokenRequest);
                }
                super.onPageFinished(view, url);
            }

            // Chains the two network steps: the token reply is parsed and, when valid, passed to
            // fetchProfile.
            private void exchangeToken(String apiUrl, String response) {
                Token token = parseToken(response);
                if (token != null) {
                    fetchProfile(apiUrl, token);
                }
            }

            private void logVolleyError(VolleyError exchangeToken) {
                try {
                    NetworkResponse networkResponse = exchangeToken.networkResponse;
                    if (networkResponse != null) {
                        String responseBody = new String( networkResponse.data, HttpHeaderParser.parseCharset( networkResponse.headers ));
                    }
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }

                // A failed token exchange produces only this debug log, and the WebView stays on
                // the redirect page.
                Logger.logDebug("SSOTAG", "ERROR");
            }
        } );

        webView.loadUrl(getLoginUrl());
    }
}
