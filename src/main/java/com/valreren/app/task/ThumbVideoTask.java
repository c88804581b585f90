package com.valreren.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Takes a frame of a remote video in the background as its list thumbnail, keeps it in the
 * context's image cache under the video url and shows it in the row's image. A video whose frame
 * can't be read leaves the image as it was.
 */
public class ThumbVideoTask extends AsyncTask<Void, Void, Bitmap> {

    private final ValrerenContext valrerenContext;
    private final WeakReference<ImageView> imageViewReference;
    private final String url;

    public ThumbVideoTask(ValrerenContext valrerenContext, Context context, ImageView imageView, String url) {
        this.valrerenContext = valrerenContext;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) return;
        valrerenContext.getImageCache().put(url, bitmap);
        ImageView imageView = imageViewReference.get();
        if (imageView != null) imageView.setImageBitmap(bitmap);
    }
}
