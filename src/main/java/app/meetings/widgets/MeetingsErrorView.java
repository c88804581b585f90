/*
 * Error panel for the meetings section. setError shows a message, and setAction reveals a button
 * with the given label and click handler. Both child views are looked up once, right after
 * inflation.
 */
package app.meetings.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;

public class MeetingsErrorView extends LinearLayout {
    private final TextView errorView;
    private final Button actionButton;

    public MeetingsErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_meetings_foreplay_error_view, this, true);

        errorView = findViewById(R.id.error);
        actionButton = findViewById(R.id.actionButton);
    }

    public void setAction(String title, OnClickListener clickListener) {
        // Nothing in this class hides the button again once it is shown.
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(title);
        actionButton.setOnClickListener(clickListener);

    }

    public void setError(String error) {
        errorView.setText(error);
    }
}
