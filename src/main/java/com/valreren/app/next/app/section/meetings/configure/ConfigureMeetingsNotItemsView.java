/*
 * Centered message view that builds its single TextView in code instead of using a layout
 * resource.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;

/**
 * Shown instead of the interval list when there is no interval to choose from.
 */
public class ConfigureMeetingsNotItemsView extends LinearLayout {

    /**
     * The (Context, AttributeSet) constructor is the one LayoutInflater calls, so the view can be
     * declared in XML; no other constructor exists.
     */
    public ConfigureMeetingsNotItemsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.meetings_configure_no_intervals);
        addView(textView);
    }
}
