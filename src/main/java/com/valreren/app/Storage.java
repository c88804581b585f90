package com.valreren.app;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files on the device.
 */
public class Storage {

    /**
     * Directory of the cached images, ending with a separator so callers can append a name.
     */
    public static String imageDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "images" + File.separator;
    }
}
