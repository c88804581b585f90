/*
 * Plays the stream attached to an agenda item. onCreate looks up the item in the local ORMLite
 * database by the id passed in the intent, parses its stream HTML with Jsoup and loads the first
 * iframe's src in a WebView with JavaScript enabled. When the activity is recreated, the WebView
 * restores its saved state instead of loading the page again. FullscreenChromeClient handles HTML5
 * fullscreen video. It lays the player's view over the window decor, hides the system bars and
 * forces landscape, then reverses these steps when the video leaves fullscreen.
 */
package com.valreren.app.next.app.section.agenda;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.model.AgendaItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class StreamActivity extends Activity {

    private WebView webView;

    /**
     * The id is always read from the EXTRA_AGENDA_ITEM_ID intent extra. The method returns the
     * first row whose _id matches, or null if no row matches or the query throws SQLException.
     */
    private AgendaItem loadAgendaItem(String extraName) {
        OrmLiteSqliteOpenHelper helper = AppDatabaseHelper.getInstance(this, AppUtils.getDatabaseName());
        try {

            // getDao returns a generic DAO type, so the cast to the AgendaItem DAO is unchecked.
            @SuppressWarnings("unchecked")
            Dao<AgendaItem, String> dao = (Dao<AgendaItem, String>) helper.getDao(AgendaItem.class);
            return dao.queryBuilder().where().eq("_id", getIntent().getStringExtra(EXTRA_AGENDA_ITEM_ID)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Intent extra key that carries the agenda item id.
     */
    private static final String EXTRA_AGENDA_ITEM_ID = "com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_app_section_agenda_stream_activity);

        // Load the agenda item passed in the intent and take the first iframe of its stream HTML
        AgendaItem item = loadAgendaItem(EXTRA_AGENDA_ITEM_ID);
        // With no such item there is no stream to play, and the screen closes.
        if (item == null) {
            finish();
            return;
        }
        String html2 = item.stream_html;
        Document doc = Jsoup.parse(html2);
        // first() picks the earliest iframe in document order and returns null when the HTML
        // contains none.
        Element element = doc.select("iframe").first();

        webView = (WebView) findViewById(R.id.web_view);
        // The settings and clients are applied on every start; a non-null bundle means the
        // activity is being recreated, and the page history is restored instead of the first load.
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled and allowed to open windows for the embedded page.
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being passed to
                // another app.
                view.loadUrl(url);
                return false;
            }
        });
        FullscreenChromeClient chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Jsoup's attr returns an empty string when the iframe has no src attribute; HTML with
            // no iframe loads that same empty address.
            webView.loadUrl(element != null ? element.attr("src") : "");
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // State is restored here as well as in onCreate, which runs earlier with the same bundle.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward history so it can be restored after recreation.
        webView.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public class FullscreenChromeClient extends WebChromeClient {

        /**
         * These fields are set while fullscreen is showing and hold the prior window state for
         * onHideCustomView to restore.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Supplies a 10x10 blank bitmap as the poster the WebView shows before a video starts.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        /**
         * Call back when the video is to be hidden.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            // Clearing the view lets the next onShowCustomView attach a view again instead of
            // treating fullscreen as still active.
            this.customView = null;

            getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            // The saved orientation is restored, but the later portrait request replaces it, so
            // the screen always ends up in portrait after fullscreen.
            setRequestedOrientation(this.originalOrientation);
            // Notifies the WebView that the fullscreen view has been dismissed.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        /**
         * Call back when the video is to be shown.
         */
        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // If fullscreen is already showing, a second request exits it and does not attach the
            // new view.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }

            this.customView = paramView;
            this.originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // Visibility flags and orientation are captured before they are changed, for
            // onHideCustomView to restore.
            this.originalOrientation = getRequestedOrientation();

            this.customViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView())
                    .addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            getWindow().getDecorView().setSystemUiVisibility(3846);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FullscreenChromeClient chromeClient = this;
            // Every system UI visibility change, for example the bars reappearing after a touch,
            // runs applyFullscreenLayout again.
            this.customView.setOnSystemUiVisibilityChangeListener(v -> chromeClient.onUiVisibilityChanged(v));

        }

        private void onUiVisibilityChanged(int visibility) {
            applyFullscreenLayout();
        }

        void applyFullscreenLayout() {
            // The cast holds because the view was added to the decor FrameLayout in
            // onShowCustomView.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.customView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.customView.setLayoutParams(layoutParams);

            // The layout flags let content extend under the system bars. The hide flags remove the
            // status and navigation bars, and IMMERSIVE keeps them hidden during interaction until
            // the user swipes from an edge.
            StreamActivity.this.getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
