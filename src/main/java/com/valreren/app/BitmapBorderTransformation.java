/*
 * Picasso hands transform a loaded bitmap and gets back a new ARGB_8888 bitmap of the same size.
 * The image is painted through a clamped shader into a rounded rectangle, and a positive border
 * width then strokes that same rectangle in the border colour. key() folds all three settings into
 * the cache key, so copies of one image styled differently are cached apart.
 */
package com.valreren.app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation giving an app icon or photo rounded corners (radius in px) and a border
 * of the given width and colour.
 */
public class BitmapBorderTransformation implements Transformation {

    private final int borderWidth;
    private final int cornerRadius;
    private final int color;

    public BitmapBorderTransformation(int borderWidth, int cornerRadius, int color) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A stroke is centred on its path, so the rectangle is inset by half the width; with width
        // 4 it runs from 2 to width-2, keeping the whole stroke inside the bitmap.
        float inset = borderWidth / 2f;
        RectF rect = new RectF(inset, inset, width - inset, height - inset);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, image);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(color);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, border);
        }
        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "border(" + borderWidth + "," + cornerRadius + "," + color + ")";
    }
}
