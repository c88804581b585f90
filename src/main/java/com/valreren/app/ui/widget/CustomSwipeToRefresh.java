/*
 * Decides per gesture who gets a drag: the down point is remembered, and once a move goes sideways
 * past the touch slop the layout stops intercepting for the rest of that gesture.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of the home screen that leaves sideways drags to the views inside it (the
 * sponsor strip), so a horizontal swipe never starts a refresh.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean horizontalDrag;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Cleared on every new touch so one sideways gesture does not block the next
                // vertical pull.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // With a slop of 8, a move of 20 sideways and 5 down gives dx 20, above 8 and
                // above 5, so the drag is horizontal; returning false leaves it to the child view.
                if (horizontalDrag || (dx > touchSlop && dx > Math.abs(event.getY() - downY))) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        // Vertical moves, and every other action, fall through to SwipeRefreshLayout's own
        // intercept decision.
        return super.onInterceptTouchEvent(event);
    }
}
