/*
 * Embeds a WebView that loads the url passed under the URL extra and keeps link navigation inside
 * it. JavaScript, DOM storage and database storage are enabled, mixed content uses compatibility
 * mode, and downloads are handed to another app through ACTION_VIEW. Page file inputs go through
 * the system file chooser: onShowFileChooser stores the page's callback and onActivityResult
 * answers it, so only one request is pending at a time. Optional extras set the title and hide the
 * control bar whose buttons call next, previous and refresh.
 */
package com.valreren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.utils.UITools;

public class EmbedBrowserActivity extends ValrerenDrawerActivity {
    public static final String URL = "com.valreren.app.activity";
    public static final String EXTRA_TITLE = "com.valreren.app.activity.EmbedBrowserActivity.EXTRA_TITLE";
    public static final String EXTRA_ACTIVE_CONTROLS = "com.valreren.app.activity.EmbedBrowserActivity.EXTRA_ACTIVE_CONTROLS";

    WebView webView;
    /**
     * Request code that ties the chooser result in onActivityResult back to the pending upload
     * callback.
     */
    private static final int SELECT_FILE = 100;

    /**
     * Callback for the page's pending file request, null when none waits; the page cannot start
     * another file request until this one is answered, even with null.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK) {
                // With no pending callback the picked result is dropped.
                if (uploadMessage == null)
                    return;
                // parseResult turns the chooser's result intent into the Uri array the page
                // expects.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                uploadMessage.onReceiveValue(result);
            } else {
                // A cancelled pick answers the page with null, ending its request.
                if (uploadMessage != null)
                    uploadMessage.onReceiveValue(null);
            }
            // Cleared so the next chooser request starts fresh.
            uploadMessage = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(URL);

        webView = (WebView) findViewById(R.id.web_view);

        // Compatibility mode lets an https page load some http content, as the WebView decides.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.getSettings().setJavaScriptEnabled(true);//Set webview to open links in same webview,instead of system's web browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                UITools.alertUser(EmbedBrowserActivity.this, getString(R.string.error_connecting), true, null, null);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url here tells WebView the navigation has been
                // handled.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // An earlier unanswered request is answered with null first, since the page can
                // wait on only one.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no app able to pick files, the callback is answered with null and a
                    // toast is shown; returning true still claims the request.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                }
                return true;
            }

        });

        webView.loadUrl(url);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Any download the page starts is handed off as an ACTION_VIEW intent on its url.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Cannot Open File", Toast.LENGTH_LONG).show();
                }
            }
        });


        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The controls show unless the extra is explicitly false.
        boolean active_controls = getIntent().getBooleanExtra(EXTRA_ACTIVE_CONTROLS, true);
        if (!active_controls) {
            findViewById(R.id.controls).setVisibility(View.GONE);
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the WebView pauses its own work while hidden and resumes along with the
        // activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.embed_broser;
    }

    /**
     * Button handlers with the android:onClick signature, each moving through the WebView's own
     * history.
     */
    public void next(View v) {
        webView.goForward();
    }

    public void previous(View v) {
        webView.goBack();
    }

    public void refresh(View v) {
        webView.reload();
    }
}
