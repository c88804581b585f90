package com.valreren.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the photo the camera wrote and removes the temporary copies it leaves behind.
 */
public class BitmapHelper {

    private static final int MAX_SIDE = 2048;

    /** Reads the image at uri; when downscale is set it is sampled to at most 2048 px a side. */
    public static Bitmap readBitmap(Context context, Uri uri, boolean downscale) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (downscale) {
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteImageWithUriIfExists(Uri uri, Context context) {
        if (uri == null) {
            return;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        } else {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (RuntimeException ignored) {
                // not ours to delete, or already gone
            }
        }
    }
}
