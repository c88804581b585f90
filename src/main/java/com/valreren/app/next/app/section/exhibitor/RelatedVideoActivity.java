/*
 * Full-screen activity that plays a related video by loading an HTML snippet into a WebView with
 * JavaScript enabled. The page title and the HTML come from two intent extras. The drawer is
 * disabled for this screen.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.next.activity.ContentLoadingActivity;

import java.util.Objects;

public class RelatedVideoActivity extends ContentLoadingActivity {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the base activity's loading state off straight away, since the WebView shows its
        // own content.
        setLoading(false);


        // requireNonNull throws a NullPointerException if the title extra is missing, so the
        // starting intent must supply it.
        setTitle(Objects.requireNonNull(getIntent().getStringExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.TITLE")));

        final WebView webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // With a null base URL the HTML is loaded as about:blank, decoded as UTF-8. The HTML extra
        // must also be present or requireNonNull throws.
        webView.loadDataWithBaseURL(null, Objects.requireNonNull(getIntent().getStringExtra("com.valreren.app.next.app.section.exhibitor.RelatedVideoActivity.HTML")), "text/html", "utf-8", null);
    }

    @Override
    protected Integer getDefaultLayout() {
        // The layout must contain a WebView with id webView, because onCreate looks it up by that
        // id.
        return R.layout.next_app_section_exhibitor_iframe_webview;
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }
}
