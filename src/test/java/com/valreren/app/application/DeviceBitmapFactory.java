package com.valreren.app.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * A screen may read a cached photo while its download still writes it: a device decodes that to null
 * (the app keeps its placeholder), where Robolectric's decoder throws. Set for every test in
 * robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeFile(path, options);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
