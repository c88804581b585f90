/*
 * Shows a page in a WebView with JavaScript enabled. The page comes from the subclass URL when a
 * section is set, or from the URL passed in the intent, with hide_header=1 and, for logged-in
 * users, the access token appended. The URL of the last page started is remembered, kept in the
 * instance state and reloaded unchanged on the next resume. Each resume logs a page event for the
 * section, then an ApiTask builds the URL in doAction and posts loadUrl to the UI thread.
 */
package com.valreren.app.activity.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.api.ApiTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.utils.FlurryTools;

public abstract class WebActivity extends ValrerenDrawerActivity {

    /**
     * Intent extra key for the URL to load when no section is set.
     */
    public static final String URL = "com.valreren.app.activity.base.WebActivity.URL";

    private static final String BUNDLE_REMEMBER_URL = "BUNDLE_REMEMBER_URL";

    WebView webView;

    String rememberUrl = null;

    protected abstract String getUrl();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a connection, onCreate returns here, before the web view is looked up or
        // configured.
        if (!existsConnectionOrAlertUser()) return;

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            // this method receives the called URL
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including links followed inside the view, overwrites
                // rememberUrl, so a resume reloads the latest page rather than the starting one.
                rememberUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Flushes cookies to persistent storage after each page finishes loading.
                CookieSyncManager.getInstance().sync();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
            rememberUrl = savedInstanceState.getString(BUNDLE_REMEMBER_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (section != null) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            flurryFragment.pageLogEvent(section.type, FlurryTools.getParams(section.id, section.type, section.name, appEvent != null ? appEvent.id : null));
        }

        ApiTask apiTask = new ApiTask(apiTaskFragment) {

            @Override
            protected Integer getAction() {
                return null;
            }

            @Override
            protected Object doAction() {
                OAuth2Client client = valrerenContext.getApiManager().getClient();
                final String remembered = rememberUrl;
                // A fresh URL is the base plus the query; for example, a base p becomes
                // p?hide_header=1.
                final String url = remembered != null ? remembered : String.format("%s?hide_header=1", section != null ? getUrl() : getIntent().getStringExtra(URL));

                // The access token is only appended to a freshly built URL
                final String urlWithAccessToken = remembered != null || !valrerenContext.getApiManager().isUserLogged() ? url : String.format("%s&access_token=%s", url, client.getGlobalAccessToken().getAccessToken());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Load uri
                        webView.loadUrl(urlWithAccessToken);
                    }
                });
                return null;
            }
        };
        apiTask.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_REMEMBER_URL, rememberUrl);
    }
}
