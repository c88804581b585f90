/*
 * Gathers file helpers: copying one file to another over NIO channels, reading a whole file into
 * Base64 text, turning a content Uri into a filesystem path, and opening a downloaded document in
 * another app through a FileProvider Uri. To open a document, it asks the document manager for the
 * local file that matches the item's url and suffix, guesses a MIME type from the extension and
 * passes both to an ACTION_VIEW intent. Any failure on that path becomes a user alert.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;
import com.valreren.app.model.Openable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyFile(File src, File dst) throws IOException {
        // Both streams open before the try; if opening dst throws, inStream is closed first;
        // closing a channel also closes its stream.
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // The whole source goes in one transfer that starts at offset 0, with the length read
            // once from the source channel.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) { inChannel.close(); }
            if (outChannel != null) { outChannel.close(); }
        }
    }

    public static String fileToBase64(File file) throws IOException {
        FileInputStream fileInputStreamReader = new FileInputStream(file);
        try {
            // The buffer holds the whole file, so the file must fit in an int-sized array; NO_WRAP
            // keeps the Base64 output on a single line.
            byte[] bytes = new byte[(int)file.length()];
            fileInputStreamReader.read(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } finally {
            fileInputStreamReader.close();
        }
    }

    /**
     * Asks the content resolver for the media DATA column; when the query gives no cursor, no row
     * or a null value, the Uri's own path is returned instead.
     */
    public static String getPathFromURI(Activity activity, Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor == null) {
            res = contentUri.getPath();
        } else {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty cursor leaves res null, so the Uri's own path is used.
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
            if(res == null) {
                res = contentUri.getPath();
            }
        }
        return res;
    }

    public static void starActivityFromOpenable(Context context, Openable openable){
        try {
            String extension = openable.getExtension();
            File file = ValrerenContext.getInstance(context).getDocumentManager().getFilePath(openable.url(), openable.getSuffix());
            Tools.debugMessage(context, "file downloaded " + openable.filename());

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            // Dots are removed from the extension before the lookup, so ".pdf" becomes "pdf"; an
            // unknown extension gives a null type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", ""));
            // The authority is the package name plus ".provider" and must match the provider
            // declared for the app, otherwise getUriForFile throws and the alert below is shown.
            Uri data = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            myIntent.setDataAndType(data, mimeType);
            // Lets the receiving app read the content Uri without holding storage permission
            // itself.
            myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(myIntent);
        } catch (Exception e) {
            UITools.alertUser(context,String.format(context.getString(R.string.warning_missing_program_to_open_file),openable.filename()), true, null, null);
        }
    }

    /**
     * Returns the app's private external files directory, which is null when external storage is
     * not available.
     */
    public static File getRootFiles(Context context){
        return context.getExternalFilesDir(null);
    }

    public static void starActivityFromDocument(Context context, Document document) {
        starActivityFromOpenable(context, document);
    }


}
