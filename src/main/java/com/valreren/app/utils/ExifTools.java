/*
 * Turns a photo's EXIF orientation tag into the rotation of 0, 90, 180 or 270 degrees that makes
 * it stand upright.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ExifTools {

    /**
     * Degrees the camera photo must be turned to stand upright, from its EXIF orientation: read
     * through the content resolver, else from the file path; 0 when unknown.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // The content stream is tried first. Any IOException or runtime exception while opening or
        // parsing it falls back to reading the file at imagePath, when one is given.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            // If the path fails too, or there is no path, the orientation stays NORMAL, which maps
            // to 0.
            try {
                if (imagePath != null) {
                    orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (IOException ignored) {
            }
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Any other tag value, including the mirrored and transposed ones, gives 0. For
            // example, ROTATE_270 gives 270.
            default:
                return 0;
        }
    }
}
