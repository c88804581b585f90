/*
 * Centered message view for the meetings list. It adds one TextView, built in code, that holds the
 * no-intervals text.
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
 * Shown when the event has no meeting intervals at all.
 */
public class MeetingsStateNotIntervalsView extends LinearLayout {

    /**
     * This (Context, AttributeSet) constructor lets the view be inflated from XML; no other
     * constructor exists.
     */
    public MeetingsStateNotIntervalsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.meetings_state_no_intervals);
        addView(textView);
    }
}
