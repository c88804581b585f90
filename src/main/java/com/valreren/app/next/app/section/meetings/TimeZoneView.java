/*
 * Card that shows the given time zone and the current time in it, refreshed once per second.
 * setTimeZone paints the text at once, then posts a Runnable that repaints and reschedules itself
 * through the view's Handler.
 */
package com.valreren.app.next.app.section.meetings;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.DateUtils2;

import com.valreren.app.R;
import com.valreren.app.next.app.LayoutCardView;

/**
 * Shows the current configured time zone and
 * implements a clock to show the local time
 */
public class TimeZoneView extends LayoutCardView {
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the view, and the
     * ticks run there.
     */
    final Handler handler = new Handler();
    final int refreshInterval = 1000;
    private Runnable tick;

    public TimeZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateTime(String timeZone) {
        ((TextView) findViewById(R.id.meetings_current_time)).setText(String.format(
                getContext().getString(R.string.meetings_current_time),
                timeZone,
                DateUtils2.formatCurrentTime(timeZone)
        ));
    }

    public void setTimeZone(final String timeZone) {
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        tick = new Runnable() {
            @Override
            public void run() {
                updateTime(timeZone);
                // Re-posting after each update keeps the clock ticking every refreshInterval ms
                // (1000). Each call to setTimeZone replaces the previous loop.
                handler.postDelayed(this, refreshInterval);
            }
        };
        this.handler.postDelayed(tick, refreshInterval);

        // Fills the text now, so it does not stay empty until the first delayed tick one second
        // later.
        updateTime(timeZone);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (tick != null) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, refreshInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayout() {
        return R.layout.next_app_section_meetings_timezone_view;
    }
}
