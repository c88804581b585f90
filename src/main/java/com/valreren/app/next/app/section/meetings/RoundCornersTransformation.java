/*
 * Glide transformation that rounds a bitmap's corners and frames it in a border of one solid
 * color, margin pixels wide. transform creates a larger bitmap, fills a rounded rectangle with the
 * color, then draws the rounded image inset by margin. equals, hashCode and the disk cache key all
 * derive from radius, margin and color, which lets Glide tell cached results apart.
 */
package com.valreren.app.next.app.section.meetings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class RoundCornersTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;

    private final int color;

    public RoundCornersTransformation(int radius, int margin, int color) {
        super();
        Preconditions.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        this.radius = radius;
        this.margin = margin;
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        // Immutable input is copied to a mutable ARGB_8888 bitmap before it is used.
        if (!source.isMutable()) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
        }

        // The output grows by margin on every side. A 100x80 source with margin 4 gives a 108x88
        // bitmap.
        Bitmap bmp = Bitmap.createBitmap(source.getWidth() + margin * 2, source.getHeight() + margin * 2, source.getConfig());
        Bitmap roundedCornersBitmap = TransformationUtils.roundedCorners(pool, source, radius);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(margin);

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        // Corner radii are scaled by the ratio of bitmap size to target size, using integer math.
        // With radius 10, width 108 and outWidth 100, 10*108/100 gives 10.
        canvas.drawRoundRect(0, 0, bmp.getWidth(), bmp.getHeight(), radius * bmp.getWidth() / outWidth, radius * bmp.getHeight() / outHeight, paint);
        canvas.drawBitmap(roundedCornersBitmap, margin, margin, paint);

        return bmp;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RoundCornersTransformation) &&
                ((((RoundCornersTransformation)o).radius) == this.radius) &&
                ((((RoundCornersTransformation)o).margin) == this.margin) &&
                ((((RoundCornersTransformation)o).color) == this.color);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal transformations hash
        // alike.
        return 783271183 + radius * 1000 + margin * 100 + color * 10 ;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the class string followed by radius, margin and color. Changing any of them
        // gives a separate disk cache entry.
        messageDigest.update(("com.valreren.sdk.base.glide.bitmap.RoundCornersTransformation" + radius + ";" + margin + ";" + color).getBytes(Key.CHARSET));
    }
}
