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

    public static void load2(ImageView image2, int size, String url, int placeholder, int radius) {
        Context context = image2.getContext();

        // size and the 2 dp argument are converted to pixels, while radius is passed through
        // unchanged.
        MultiTransformation transformations2 = new MultiTransformation(
                new RoundCornersTransformation(dpToPx(context, size), dpToPx(context, 2), radius));
        RequestOptions cornerTransformOptions2 = new RequestOptions().transform(transformations2);
        RequestBuilder<Drawable> thumbnail2 = Glide.with(context).load(placeholder)
                .override(dpToPx(context, size), dpToPx(context, size));
        // apply returns the configured builder, so the result is reassigned to keep the
        // transformation.
        thumbnail2 = thumbnail2.apply(cornerTransformOptions2);
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(context)
                .load(url).override(dpToPx(context, size), dpToPx(context, size));
        // The main request is built with its own transformation instance and uses thumbnail2 to
        // display the rounded placeholder until the URL image arrives.
        requestBuilder.apply(new RequestOptions().transform(new RoundCornersTransformation(dpToPx(context, size), dpToPx(context, 2), radius))).thumbnail(thumbnail2).into(image2);
    }

    protected static int dpToPx(Context context, int dp) {
        return AppUtils.dpToPx(context, dp);
    }
}
