/*
 * Shows the app's terms of use (App.termOfUse, HTML) for LoginActivity, which starts it for a
 * result: accepting returns RESULT_OK, back returns RESULT_CANCELED.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.Tools;

public class AcceptTermOfUseActivity extends ValrerenActionBarActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.accept_terms_of_use);
        // 16 dp is converted to pixels for the padding on all four sides.
        int padding = Tools.dpToPx(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        String terms = valrerenContext.getApp().termOfUse;
        // When the app carries no terms, the text bundled in resources is shown instead.
        Tools.populateFromHTML(text, terms != null ? terms : getString(R.string.terms_of_use_text));
        Button accept = new Button(this);
        accept.setText(R.string.accept);
        accept.setOnClickListener(v -> {
            // RESULT_OK is set before finish() so the caller sees acceptance. Leaving any other
            // way keeps the default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(text);
        layout.addView(accept);
        // The scroll view wraps the text and the button together, so long terms still leave the
        // button reachable below them.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
