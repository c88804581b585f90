/*
 * Centered message view for the meetings list. It adds one TextView, built in code, that holds the
 * no-future-intervals text.
 */
package com.valreren.app.next.app.section.meetings.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;

/**
 * Shown when every meeting interval of the event has already passed.
 */
public class MeetingsStateNoFutureIntervalsView extends LinearLayout {

    public MeetingsStateNoFutureIntervalsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Centers the TextView inside the layout. The TextView's own gravity, set next, centers
        // its lines when the text wraps.
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.meetings_state_no_future_intervals);
        addView(textView);
    }
}
