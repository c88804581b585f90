/*
 * Shows a remote image in an ImageView, keeping a copy on disk per event id. The constructor looks
 * for the disk copy and, if found, decodes it on the calling thread and sets it at once.
 * doInBackground checks again, decoding the file or else downloading, saving and returning the
 * image, and onPostExecute sets the result if the view still exists. getHash and getDir together
 * give one path per URL and id, so lookups and saves agree.
 */
package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapCacheTask extends AsyncTask<Void, Void, Bitmap> {

    private final String appEventId;
    private final String src;
    private final WeakReference<ImageView> imageViewReference;
    private Boolean cached = false;
    private final WeakReference<Context> context;

    public BitmapCacheTask(Context context, ImageView imageView, String src, String appEventId) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        // Also held weakly; it is used only for the connectivity check before a download.
        this.context = new WeakReference<Context>(context);
        this.src = src;
        this.appEventId = appEventId;
        // A hit sets the image synchronously and marks the task cached; doInBackground still
        // decodes the same file again when the task runs.
        if(hasPhoto(src, appEventId)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = getBitmap(src, appEventId, options);
            imageView.setImageBitmap(bmp);
            cached = true;
        }
    }

    private File getFile(String filename, String appEventId) {
        File fileNew = new File(getDir(appEventId), filename);
        return fileNew;
    }

    private String getHash(String src) {
        if(src == null) return null;
        String[] parts = src.substring(src.lastIndexOf('/') + 1, src.length()).split("\\.");
        String ext = parts[parts.length - 1];
        return Tools.md5(src) + "." + ext;
    }

    private void savePhoto(String src, String appEventId, Bitmap bitmap) {

        String filename = getHash(src);
        if (filename == null) {
            Tools.logMessage("no se ha podido guardar la foto");
            return;
        }
        if (bitmap == null) {
            return;
        }

        File fileNew = getFile(filename, appEventId);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileNew);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String type = Tools.getMimeType(src);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Only image/png is saved as PNG; any other or unknown type is written as JPEG at quality
        // 100.
        if (type != null && type.equals("image/png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        try {
            bitmap.compress(format, 100, fos);
        } finally {
            if (fos != null) try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A null id maps to the "global" folder. The id is appended to the images root with no
     * separator added, and the folder is created when missing.
     */
    public File getDir(String internalId) {
        String ROOT_DIR = ValrerenContext.getInstance().getImagesDir();
        String path;
        if (internalId == null) {
            path = ROOT_DIR + "global";
        } else {
            path = ROOT_DIR + internalId;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }


    public boolean hasPhoto(String src, String internalId) {
        String filename = getHash(src);
        if (filename == null) return false;
        File file = new File(getDir(internalId), filename);
        return file.exists();
    }

    // Load the image from the cache, or download and cache it, in the background.
    @Override
    protected Bitmap doInBackground(Void... params) {
        // A null source yields null, so onPostExecute leaves the view unchanged.
        if(src == null){
            Tools.logMessage("no hay src");
            return null;
        }

        if(hasPhoto(src, appEventId)) {


            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = getBitmap(src, appEventId, options);
            return  bmp;

        }

        // With no cached copy and no connection, nothing is shown.
        if(!Tools.existConnection(context.get())){
            return null;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
            // The bitmap is saved before it is returned; a failed decode gives null and savePhoto
            // then writes nothing.
            savePhoto(src, appEventId, bmp);
            Tools.logMessage("Descargamos y guardamos la imagen");
            return bmp;
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
        } catch (NullPointerException e){
            Tools.logErrorMessage("error save image");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * src must be non-null: getHash would return null, and a File with a null child name throws
     * NullPointerException. Running out of memory while decoding returns null instead of throwing,
     * and decodeFile also gives null for a file it cannot read.
     */
    public Bitmap getBitmap(String src, String internalId, BitmapFactory.Options options) {
        String filename = getHash(src);
        File file = getFile(filename, internalId);
        try {
            return BitmapFactory.decodeFile(String.valueOf(file), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * True only when the constructor found the file and set the image itself.
     */
    public Boolean isCached() {
        return cached;
    }

}
