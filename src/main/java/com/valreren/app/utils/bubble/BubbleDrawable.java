/*
 * Draws a one-colour speech bubble whose shape is rebuilt from the builder's rectangle on every
 * draw. Builder collects the sizes, colour and arrow side, build() insists on a rectangle, and the
 * private constructor copies the values into final fields. buildPath first traces the arrow as a
 * closed triangle on the chosen side, then adds the rectangle, shrunk by the arrow on that side,
 * as a rounded second contour. Both contours are filled by one anti-aliased Paint, so alpha and
 * colour filter apply to arrow and body alike.
 */
package com.valreren.app.utils.bubble;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Speech-bubble background of BubbleTextVew: a rounded rectangle filled with one colour and an
 * arrow (arrowWidth x arrowHeight, at arrowPosition from the start of its side) on the side
 * named by ArrowLocation. The body is inset by the arrow on that side.
 */
public class BubbleDrawable extends Drawable {

    public enum ArrowLocation {
        LEFT(0), RIGHT(1), TOP(2), BOTTOM(3);

        private final int value;

        ArrowLocation(int value) {
            this.value = value;
        }

        /**
         * Any number with no matching constant falls back to LEFT; for example 7 gives LEFT.
         */
        public static ArrowLocation mapIntToValue(int value) {
            for (ArrowLocation location : values()) {
                if (location.value == value) {
                    return location;
                }
            }
            return LEFT;
        }
    }

    public enum BubbleType {
        COLOR
    }

    /**
     * Builder's RectF is kept by reference, so later changes to it show up at the next draw.
     */
    private final RectF rect;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float arrowWidth;
    private final float angle;
    private final float arrowHeight;
    private final float arrowPosition;
    private final ArrowLocation arrowLocation;

    private BubbleDrawable(Builder builder) {
        this.rect = builder.rect;
        this.angle = builder.angle;
        this.arrowHeight = builder.arrowHeight;
        this.arrowWidth = builder.arrowWidth;
        this.arrowPosition = builder.arrowPosition;
        // A null location passed to the builder also ends up as LEFT.
        this.arrowLocation = builder.arrowLocation != null ? builder.arrowLocation : ArrowLocation.LEFT;
        paint.setColor(builder.bubbleColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is reset and rebuilt from rect on every draw, so it always matches the current
        // rectangle.
        buildPath();
        canvas.drawPath(path, paint);
    }

    /**
     * For LEFT, arrowPosition is measured down from rect.top; for TOP and BOTTOM it is measured
     * across from rect.left. Example: LEFT with rect (0,0,200,100), width 25, height 25 and
     * position 50 gives a body starting at x=25 and a triangle (25,50) → (0,62.5) → (25,75).
     */
    private void buildPath() {
        path.reset();
        RectF body = new RectF(rect);
        switch (arrowLocation) {
            case LEFT:
                body.left += arrowWidth;
                path.moveTo(body.left, rect.top + arrowPosition);
                path.lineTo(rect.left, rect.top + arrowPosition + arrowHeight / 2);
                path.lineTo(body.left, rect.top + arrowPosition + arrowHeight);
                break;
            case RIGHT:
                body.right -= arrowWidth;
                path.moveTo(body.right, rect.top + arrowPosition);
                path.lineTo(rect.right, rect.top + arrowPosition + arrowHeight / 2);
                path.lineTo(body.right, rect.top + arrowPosition + arrowHeight);
                break;
            case TOP:
                body.top += arrowHeight;
                path.moveTo(rect.left + arrowPosition, body.top);
                path.lineTo(rect.left + arrowPosition + arrowWidth / 2, rect.top);
                path.lineTo(rect.left + arrowPosition + arrowWidth, body.top);
                break;
            case BOTTOM:
                body.bottom -= arrowHeight;
                path.moveTo(rect.left + arrowPosition, body.bottom);
                path.lineTo(rect.left + arrowPosition + arrowWidth / 2, rect.bottom);
                path.lineTo(rect.left + arrowPosition + arrowWidth, body.bottom);
                break;
        }
        // Closing the triangle before adding the rounded rectangle keeps the two as separate
        // contours; the arrow's base sits on the body's edge.
        path.close();
        path.addRoundRect(body, angle, angle, Path.Direction.CW);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because setAlpha can make the fill see-through and the area outside the
        // bubble's shape is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the whole rect, arrow included, not only the rounded body.
        return (int) rect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) rect.height();
    }

    public static class Builder {
        /**
         * Defaults are in the same units as the rect, with no conversion from dp.
         */
        public static float DEFAULT_ARROW_WITH = 25;
        public static float DEFAULT_ARROW_HEIGHT = 25;
        public static float DEFAULT_ANGLE = 20;
        public static float DEFAULT_ARROW_POSITION = 50;

        private RectF rect;
        private float arrowWidth = DEFAULT_ARROW_WITH;
        private float angle = DEFAULT_ANGLE;
        private float arrowHeight = DEFAULT_ARROW_HEIGHT;
        private float arrowPosition = DEFAULT_ARROW_POSITION;
        /**
         * ARGB value with full alpha, so the default fill is an opaque grey.
         */
        private int bubbleColor = 0xFFCCCCCC;
        private ArrowLocation arrowLocation = ArrowLocation.LEFT;

        public Builder rect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder angle(float angle) {
            this.angle = angle;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public Builder bubbleType(BubbleType bubbleType) {
            return this;
        }

        public Builder arrowLocation(ArrowLocation arrowLocation) {
            this.arrowLocation = arrowLocation;
            return this;
        }

        public BubbleDrawable build() {
            // Only rect has no default; every other value falls back to the fields above.
            if (rect == null) {
                throw new IllegalArgumentException("BubbleDrawable Rect can not be null");
            }
            return new BubbleDrawable(this);
        }
    }
}
