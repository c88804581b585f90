/*
 * Draws a speech-bubble background behind TextView text, with an arrow on one side. Arrow size,
 * corner angle, arrow position, color and side are read from XML attributes once at construction,
 * and the padding on the arrow side is then widened so the text clears the arrow. Each positive
 * size change and each layout pass rebuilds a BubbleDrawable covering the whole view, and onDraw
 * paints it before the text.
 */
package com.valreren.app.utils.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

public class BubbleTextVew extends TextView {

    /**
     * Null until the first size change or layout; while null, onDraw draws only the text.
     */
    private BubbleDrawable bubbleDrawable;

    private float mArrowWidth;
    private float mAngle;
    private BubbleDrawable.ArrowLocation mArrowLocation;
    private float mArrowHeight;
    private float mArrowPosition;

    private int bubbleColor;

    public BubbleTextVew(Context context) {
        super(context);
        initView(null);
    }

    public BubbleTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public BubbleTextVew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Without attributes the arrow sizes stay 0 and the arrow side stays null, so setUpPadding
     * leaves the padding untouched.
     */
    private void initView(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BubbleView);

            mArrowWidth = a.getDimension(
                    R.styleable.BubbleView_arrowWidth,
                    BubbleDrawable.Builder.DEFAULT_ARROW_WITH);

            mArrowHeight = a.getDimension(
                    R.styleable.BubbleView_arrowHeight,
                    BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);

            mAngle = a.getDimension(
                    R.styleable.BubbleView_angle,
                    BubbleDrawable.Builder.DEFAULT_ANGLE);

            mArrowPosition = a.getDimension(
                    R.styleable.BubbleView_arrowPosition,
                    BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);

            // The attribute string goes through ColorFaker before parsing; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            bubbleColor = Color.parseColor(ColorFaker.getColorByString(a.getString(R.styleable.BubbleView_bubbleColor)));

            mArrowLocation = BubbleDrawable.ArrowLocation.mapIntToValue(a.getInt(R.styleable.BubbleView_arrowLocation, 0));


            a.recycle();
        }



        setUpPadding();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped, so the previous drawable, or none, is kept.
        if (w > 0 && h > 0) {
            setUp(w, h);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Rebuilds from the current width and height on every layout pass, even when the size is
        // unchanged.
        setUp();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first so the text from super.onDraw lands on top of the bubble.
        if (bubbleDrawable != null) {
            bubbleDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Parameters reach RectF in the order left, right, top, bottom. The call setUp(0, width, 0,
     * height) therefore yields RectF(0, 0, width, height), the whole view; changing either method
     * alone changes the rectangle.
     */
    private void setUp(int left, int top, int right, int bottom) {
        RectF rectf = new RectF(left, right, top, bottom);
        bubbleDrawable = (new BubbleDrawable.Builder())
                .rect(rectf)
                .arrowLocation(mArrowLocation)
                .bubbleType(BubbleDrawable.BubbleType.COLOR)
                .angle(mAngle)
                .arrowHeight(mArrowHeight)
                .arrowWidth(mArrowWidth)
                .bubbleColor(bubbleColor)
                .arrowPosition(mArrowPosition)
                .build();
    }

    private void setUp(int width, int height) {
        setUp(0, width, 0, height);
    }

    /**
     * Only the arrow side grows, by the arrow width for LEFT or RIGHT and by its height for TOP or
     * BOTTOM. Sums are truncated: 10 px padding plus an 8.6 px arrow gives 18.
     */
    private void setUpPadding() {
        int paddingL = (int) getPaddingLeft();

        int paddingR = (int)getPaddingRight();

        int paddingT = getPaddingTop();

        int paddingB = getPaddingBottom();

        if (mArrowLocation == null) {
            return;
        }
        switch (mArrowLocation) {
            case LEFT:
                paddingL = (int) (paddingL + mArrowWidth);
                break;
            case RIGHT:
                paddingR = (int) (paddingR + mArrowWidth);
                break;
            case TOP:
                paddingT = (int) (paddingT + mArrowHeight);
                break;
            case BOTTOM:
                paddingB = (int) (paddingB + mArrowHeight);
                break;
        }

        setPadding(paddingL, paddingT, paddingR, paddingB);
    }

    private void setUp() {
        setUp(getWidth(), getHeight());
    }
}
