/*
 * Measuring and layout walk the visible children with the same arithmetic: a running x and y,
 * wrapping when a child would pass the inner width, and a line height that is the tallest child
 * plus its vertical gap. onMeasure uses it to find the widest line and total height; onLayout
 * repeats it with the final width to place each child, so the two must stay in step or lines break
 * differently from what was measured.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout of the tags: children keep their natural size and are placed left to right,
 * wrapping to a new line when the next one does not fit. The width and height of the layout
 * params a child is added with are the horizontal and vertical gaps after it.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An open width means no limit, so every child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        // Each child is capped at the inner width, so a single tag wider than the layout is
        // measured within that width.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children take neither space nor a gap.
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            LayoutParams lp = child.getLayoutParams();
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps the first child of a line where it is even if too wide, so no
            // empty line is made. With width 200 and 80 wide children with 10 gaps, the third
            // starts at 180 and 260 passes 200, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // The gap is added after the width is recorded, so a line's trailing gap never widens
            // the layout.
            usedWidth = Math.max(usedWidth, x + w);
            // Negative widths such as MATCH_PARENT or WRAP_CONTENT count as no gap.
            x += w + Math.max(0, lp.width);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + Math.max(0, lp.height));
        }
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is kept as given; otherwise the widest line plus padding is used.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrap limit here is the final width, which can differ from the one measured against.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + Math.max(0, lp.width);
            lineHeight = Math.max(lineHeight, h + Math.max(0, lp.height));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params therefore get no horizontal or vertical gap.
        return new LayoutParams(0, 0);
    }
}
