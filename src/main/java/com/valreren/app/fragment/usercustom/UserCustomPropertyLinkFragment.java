/*
 * Shows a web page, whose address comes from the fragment's ARG_LINK argument, in a WebView with
 * JavaScript, DOM storage and database storage turned on. The back, forward and refresh buttons
 * drive that WebView's history. Links clicked in the page load in the same WebView, and downloads
 * are passed to another app through an ACTION_VIEW intent. A page's file input starts a system
 * picker. The WebView's pending callback is held in uploadMessage until onActivityResult answers
 * it, and the SELECT_FILE request code ties each picker result to its request.
 */
package com.valreren.app.fragment.usercustom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.utils.UITools;

public class UserCustomPropertyLinkFragment extends Fragment {

    /**
     * Argument key for the page address. onCreateView reads it from getArguments(), so the
     * fragment must be given a Bundle holding it before its view is created; otherwise
     * getArguments() is null and the read throws.
     */
    public static final String ARG_LINK = "com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment.ARG_LINK";
    /**
     * Request code that matches a picker result in onActivityResult to the chooser started in
     * onShowFileChooser.
     */
    private final static int SELECT_FILE = 100;
    /**
     * Callback of the file request now in progress, or null when none is pending; set by
     * onShowFileChooser and cleared once it has been answered.
     */
    private ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE) {
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                // With no pending callback there is nothing to answer, and uploadMessage is
                // already null here, so skipping the clear below changes nothing.
                if (uploadMessage == null)
                    return;
                result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                uploadMessage.onReceiveValue(result);

            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }
    }

    WebView webView;

    public UserCustomPropertyLinkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_custom_link, container, false);

        webView = root.findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setDownloadListener(new DownloadListener() {
                   @Override
                   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                       webView.getSettings().setLoadWithOverviewMode(false);
                       webView.getSettings().setUseWideViewPort(false);
                       webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + getArguments().getString(ARG_LINK));

                   }
               });

        // Errors on the page raise an alert before the default handling runs, and every navigation
        // is kept inside this WebView.
        webView.setWebViewClient(
                new WebViewClient()
                {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        UITools.alertUser(getActivity(), getString(R.string.error_connecting), true, null,null);

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL here and returning true keeps link clicks in this view
                        // rather than handing them to a browser app.
                        view.loadUrl(url);
                        return true;
                    }
                }
        );

        webView.loadUrl(getArguments().getString(ARG_LINK));
        // With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page cannot pull in HTTP resources, and
        // overview mode together with the wide viewport fits wide pages to the screen width.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. If no app matches,
        // startActivity throws ActivityNotFoundException, which is caught and reported to the user.
        webView.setDownloadListener(new DownloadListener() {
                   @Override
                   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                       Intent filterintent = new Intent(Intent.ACTION_VIEW);
                       filterintent.setData(Uri.parse(url));
                       try {
                           startActivity(filterintent);
                       } catch (ActivityNotFoundException e) {
                           Toast.makeText(getActivity(), "Cannot Open File", Toast.LENGTH_LONG).show();
                       }

                   }
               });

        webView.setWebChromeClient(new WebChromeClient() {

            // For Android 5.0
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one request is kept at a time. An older unanswered callback is answered
                // with null before it is replaced, so that earlier request is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = null;
                try {
                    // createIntent builds the picker intent from the parameters of the page's file
                    // request.
                    intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // No picker could be started, so the callback is answered with null. Returning
                    // true still tells the WebView this request was handled.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                    Toast.makeText(getActivity(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // The same variable is reused for all three buttons, and each listener only steps through
        // or reloads the WebView's history.
        ImageView bt = root.findViewById(R.id.previous_button);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        bt = root.findViewById(R.id.next_button);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        bt = root.findViewById(R.id.refresh_button);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        return root;
    }
}
