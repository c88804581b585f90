/*
 * Builds one child per adapter item in reset, measures each at its natural width in onMeasure and
 * places them side by side in onLayout, shifted left by scrollX. The gesture detector changes
 * scrollX on drags and triggers a new layout, while onLayout records contentWidth, which bounds
 * the next drag. Taps are matched to a child's hit rectangle and reported with that child's index
 * as the adapter position. Any adapter change rebuilds all children and returns to the start.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one horizontal row (the day strip of the list screens). Every adapter item
 * gets a view; the row scrolls sideways with a drag when it is wider than the view, and a tap
 * reports the item through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; onScroll keeps it between 0 and contentWidth minus the view
     * width.
     */
    private int scrollX;
    /**
     * Full unscrolled width of the row, set in onLayout; it is 0 before the first layout, so no
     * drag can scroll then.
     */
    private int contentWidth;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector fed with the rest of the gesture,
                // without which neither scroll nor tap would be reported.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // With content 900 and view 400 the limit is 500; at scrollX 480 a drag with
                // distanceX 50 gives 530, clamped to 500.
                int max = Math.max(0, contentWidth - getWidth());
                scrollX = Math.max(0, Math.min(max, scrollX + (int) distanceX));
                // Child positions come only from scrollX in onLayout, so a new layout is what
                // moves the row.
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // The child index is used as the adapter position, which holds because reset adds
                // exactly one child per item in adapter order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        // No views are recycled: every item gets a fresh getView with a null convert view on each
        // rebuild.
        removeAllViewsInLayout();
        scrollX = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Without params from the adapter, an item takes its content width and the
                    // full row height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Children get an unbounded width so each keeps its natural width, and a height capped at
        // the parent's size unless the parent leaves it open.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The view's width comes from the parent's spec, not from the children; its height is the
        // tallest child plus padding.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft() - scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
            x += width;
        }
        // Adding scrollX back undoes the shift: padding 10 each side, scrollX 100 and two 300 wide
        // children end x at 510, giving 620.
        contentWidth = x + scrollX + getPaddingRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, which does the scrolling and tap handling.
        return gestureDetector.onTouchEvent(event);
    }
}
