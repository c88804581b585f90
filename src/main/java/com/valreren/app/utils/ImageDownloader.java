/*
 * Loads images into ImageViews in stages: first a default placeholder from the configuration, then
 * a bitmap from the shared in-memory cache, then one the photo manager already holds, and last a
 * background fetch when a network is present. Each cache key joins the photo manager's hash of the
 * URL with the configuration's hash, so one URL under two configurations is cached twice. While a
 * fetch runs, the view holds a drawable with a weak link to its task. The finished task writes to
 * the view only if the view still points to that task, so a reused view never shows an older
 * image. The optional runnable runs after the image is set.
 */
package com.valreren.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.image.ImageConfig;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

public class ImageDownloader {

    ValrerenContext valrerenContext;
    Resources resources;

    /**
     * Taken from the app context, so entries put here are seen by every downloader instance.
     */
    LruCache<String, Bitmap> cache;

    public ImageDownloader () {
        valrerenContext = ValrerenContext.getInstance();
        cache = valrerenContext.getImageCache();
    }

    private void forceDownload(String urlString, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable runnable, boolean forceRefresh) {

        // Kept in a field because the background task reads it later to build rounded bitmaps.
        resources = valrerenContext.getContext().getResources();

        PhotoManager photoManager = valrerenContext.getPhotoManager();

        // A rounded default is cached under "default_" plus the configuration hash; a default that
        // is not rounded is decoded from resources on each call.
        String defaultCacheKey = String.valueOf("default_" + imageConfig.getHash());
        Bitmap bitmap = cache.get(defaultCacheKey);
        if(bitmap==null && imageConfig.getDefaultImage()!=null) {
            bitmap = BitmapFactory.decodeResource(resources, imageConfig.getDefaultImage());
            if(imageConfig.isRounded()){
                bitmap = Tools.getRoundedBitmap(bitmap, resources.getColor(imageConfig.getRoundedStrokeColor()));
                cache.put(defaultCacheKey, bitmap);
            }
        }

        // The placeholder is set first, so the view never keeps an earlier image while the new one
        // loads; it may be null when no default is configured.
        imageView.setImageBitmap(bitmap);

        if(urlString==null) {
            callRunnable(runnable);
            return;
        }


        String cacheKey = null;
        try {
            cacheKey = photoManager.getHash(urlString) + imageConfig.getHash();
            Bitmap cachedBitmap = cache.get(cacheKey);
            // forceRefresh drops the cached entry, so the image is read again from the photo
            // manager or the network.
            if(cachedBitmap!=null && forceRefresh){
                cachedBitmap = null;
                cache.remove(cacheKey);
            }
            if(cachedBitmap!=null) {
                imageView.setImageBitmap(cachedBitmap);
                callRunnable(runnable);
                return;
            }

            if(photoManager.hasPhoto(urlString, appEvent)){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap photoBitmap = photoManager.getBitmap(urlString, appEvent, options);

                // A null bitmap from the photo manager leaves the placeholder in place, and the
                // runnable still runs.
                if(photoBitmap!=null) {
                    if(imageConfig.isRounded()){
                        photoBitmap = Tools.getRoundedBitmap(photoBitmap, resources.getColor(imageConfig.getRoundedStrokeColor()));

                    }
                    cache.put(cacheKey, photoBitmap);
                    imageView.setImageBitmap(photoBitmap);
                }

                callRunnable(runnable);
                return;

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // With no connection the method returns here, so the placeholder stays and the runnable is
        // not called.
        if(!Tools.existConnection(valrerenContext.getContext())) {
            return;
        }

        BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, appEvent, imageConfig, runnable);
        // Wraps the placeholder in a DownloadedDrawable so getBitmapDownloaderTask can later find
        // this task from the view.
        imageView.setImageDrawable(new DownloadedDrawable(task, resources, bitmap));
        // Runs on the thread pool so several image fetches can go on at once rather than one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
    }

    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending fetch does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String url;
        AppEvent appEvent;
        ImageConfig imageConfig;
        Runnable runnable;

        public BitmapDownloaderTask(ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable runnable) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.appEvent = appEvent;
            this.imageConfig = imageConfig;
            this.runnable = runnable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];

            // Runs off the main thread; the url is stored so onPostExecute can build the cache key
            // from it.
            return valrerenContext.getPhotoManager().getBitMapCache(url, appEvent);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // The bitmap is applied only when this task is still the one attached to the view
                // and the fetch returned an image; otherwise the result and the runnable are
                // dropped. A cleared view reference gives null here, which never equals this task.
                if (this == bitmapDownloaderTask && bitmap!=null) {

                    if(imageConfig.isRounded()){
                        bitmap = Tools.getRoundedBitmap(bitmap, resources.getColor(imageConfig.getRoundedStrokeColor()));
                    }

                    try {
                        if (url != null) {

                            String cacheKey = valrerenContext.getPhotoManager().getHash(url) + imageConfig.getHash();
                            ImageDownloader.this.cache.put(cacheKey, bitmap);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    imageView.setImageBitmap(bitmap);
                    if(runnable!=null) {
                        runnable.run();
                    }
                }
            }
        }
    }

    /**
     * Placeholder drawable that also records, weakly, which task is filling its view.
     */
    static class DownloadedDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Resources resources, Bitmap bitmap) {
            super(resources, bitmap);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns null for a null view, for a view whose drawable is not a DownloadedDrawable, and
     * once the task has been collected.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    public void download(String urlString, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig) {
        forceDownload(urlString, imageView, appEvent, imageConfig, null, false);
    }

    public void download(String urlString, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable runnable) {
        forceDownload(urlString, imageView, appEvent, imageConfig, runnable, false);
    }

    public void download(String urlString, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable runnable, boolean forceRefresh) {
        forceDownload(urlString, imageView, appEvent, imageConfig, runnable, forceRefresh);
    }


    private void callRunnable(Runnable runnable) {
        if(runnable!=null) {
            runnable.run();
        }
    }

}
