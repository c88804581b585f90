/*
 * Shows one page looked up by the fragment's object id. onCreateView loads the page and finds the
 * WebView, while onResume chooses the display: a page without a url has its html wrapped in a
 * styled template and loaded into the WebView, and a page with a url is handed to
 * EmbedBrowserActivity, after which the host activity closes unless in tablet mode.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Page;

public class PageDetailFragment extends ValrerenDetailFragment {

    Page page;
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_page, container, false);

        String objectId = getObjectId();
        page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(objectId);

        getActivity().setTitle(page.title);

        webView = (WebView) rootView.findViewById(R.id.content);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (page.url == null) {

            String mimeType = "text/html";
            String encoding = "utf-8";

            // The first %s sets the link color and the second receives the page html; the html is
            // passed as an argument, so any % signs inside it are not read as format codes.
            String template = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><style type=\"text/css\"> a { color: %s }</style></head><body>%s</body></html>";
            String finalData = page.html;

            String gradientColor = ColorFaker.get_theme_ui_color();
            // The alpha byte is masked off, keeping six hex digits for CSS: a parsed color of
            // 0x803366CC becomes 0x3366CC and prints as #3366CC.
            String gradientColorString = String.format("#%06X", (0xFFFFFF & ((int) Color.parseColor(gradientColor))));

            String html = String.format(template, gradientColorString, finalData);
            // The asset base URL lets the relative css/style.css link resolve to the app's bundled
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, mimeType, encoding, null);
        } else {
            // onResume runs on every resume, so launching the browser is gated on
            // firstTimeFragmentCreated rather than done each time.
            if (firstTimeFragmentCreated) {
                Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
                // The drawer flag and section id are copied from this fragment's arguments, and
                // the page url is passed under the activity package key.
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER"));
                intent.putExtra("section_id", getArguments().getString("section_id"));
                intent.putExtra("com.valreren.app.activity", page.url);
                startActivity(intent);
            }

            // Outside tablet mode the host activity is finished, so going back from the browser
            // does not return to this empty page.
            if (!isTabletMode()) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected String getSectionType() {
        return "info";
    }

    @Override
    protected String getObjectTitle() {
        return page.title;
    }
}
