/*
 * Loads a remote image into an ImageView with Glide at a fixed square size with rounded corners.
 * The same rounded-corner transformation is applied to the placeholder resource, which is shown as
 * a thumbnail request while the URL loads. The placeholder therefore has the same shape as the
 * final image.
 */
package com.valreren.app.next.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.valreren.app.next.app.section.meetings.RoundCornersTransformation;

public class ImageLoader {

    public static void load(ImageView image, int size, String url, int placeholder, int color) {
        Context context = image.getContext();

        // size and the 2 dp argument are converted to pixels, while color is passed through
        // unchanged.
        MultiTransformation transformations = new MultiTransformation(
                new RoundCornersTransformation(dpToPx(context, size), dpToPx(context, 2), color));
        RequestOptions cornerTransformOptions = new RequestOptions().transform(transformations);
        RequestBuilder<Drawable> thumbnail = Glide.with(context).load(placeholder)
                .override(dpToPx(context, size), dpToPx(context, size));
        // apply returns the configured builder, so the result is reassigned to keep the
        // transformation.
        thumbnail = thumbnail.apply(cornerTransformOptions);
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(context)
                .load(url).override(dpToPx(context, size), dpToPx(context, size));
        // The main request is built with its own transformation instance and uses thumbnail to
        // display the rounded placeholder until the URL image arrives.
        requestBuilder.apply(new RequestOptions().transform(new RoundCornersTransformation(dpToPx(context, size), dpToPx(context, 2), color))).thumbnail(thumbnail).into(image);
    }

    protected static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }
}
