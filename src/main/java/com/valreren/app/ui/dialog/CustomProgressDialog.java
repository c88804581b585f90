package com.valreren.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valreren.app.R;

/**
 * Progress dialog of the API tasks: a spinner with a title and a message, and "n / total" once a
 * task reports its progress. Type 1 is a centred dialog; type 2 is the light bar ApiTaskFragment
 * docks at the bottom of the screen, which shows no title.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView title;
    private final TextView message;
    private final TextView progress;
    private int type = 1;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        title = (TextView) findViewById(R.id.progress_title);
        message = (TextView) findViewById(R.id.progress_message);
        progress = (TextView) findViewById(R.id.progress_count);
    }

    public void setType(int type) {
        this.type = type;
        title.setVisibility(type == 2 || title.getText().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(type == 2 || text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setProgress(int totalItems, int actualItem) {
        progress.setVisibility(totalItems > 0 ? View.VISIBLE : View.GONE);
        progress.setText(actualItem + " / " + totalItems);
    }
}
