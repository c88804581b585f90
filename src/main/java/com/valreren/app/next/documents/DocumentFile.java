/*
 * Keeps one downloadable document as an ORMLite row and maps it to a file in the app cache
 * directory, named from the row's id and extension. hydrate fills a row from a Comment. Either
 * save method writes the bytes to disk, and openFile hands a FileProvider URI to a viewer app. All
 * three resolve the same path through fileFromDocument, so id and extension must be set before any
 * of them runs.
 */
package com.valreren.app.next.documents;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.valreren.app.model.Comment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@DatabaseTable(tableName = "next_document_file")
public class DocumentFile {

    private static final String DEBUG_TAG = "DocumentFile";
    /**
     * Column names for queries; the download service filters pending rows with FIELD_DOWNLOADED.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_DOWNLOADED = "downloaded";
    /**
     * Primary key, and also the file's base name on disk, so rows with distinct ids map to
     * distinct files.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String mime;
    @DatabaseField
    private String original_name;
    @DatabaseField
    private String extension;
    /**
     * Starts false, so a newly stored row is picked up by the download service until it is marked
     * true.
     */
    @DatabaseField
    private boolean downloaded = false;

    /**
     * Returns the folder even when mkdirs fails; a FileOutputStream on a path inside it then
     * throws FileNotFoundException, which the save methods pass on as IOException.
     */
    private static File fileDir(Context context) {
        File imgDir = new File(context.getCacheDir(), "document_files");
        if( !imgDir.exists() ) {
            if( !imgDir.mkdirs() ) {
                Log.e(DEBUG_TAG, "no se pudo crear el directorio");
            }
        }

        return imgDir;

    }

    public static void openFile(Context context, DocumentFile documentFile) throws FileNotFoundException {


        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving viewer app read the content URI it is given.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = DocumentFile.fileFromDocument(context, documentFile);

        // The authority must match a FileProvider declared as packageName + ".provider", otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        pdfIntent.setDataAndType(uri, documentFile.getMime());

        // A document not yet saved raises FileNotFoundException here, so no viewer is launched.
        if (!file.exists()) {
            throw new FileNotFoundException();
        }

        context.startActivity(pdfIntent);

    }

    public static void save(Context context, DocumentFile documentFile, byte[] buffer) throws IOException {
        File file = DocumentFile.fileFromDocument(context, documentFile);

        // Opens without append, so an earlier copy of the same document is overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(buffer);

            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Copies the comment's id and file metadata; the comment's file must be non-null, and
     * downloaded keeps its current value.
     */
    public void hydrate(Comment comment)
    {
        this.setId(comment.id);
        this.setUrl(comment.getFile().getUrl());
        this.setOriginal_name(comment.getFile().getFilename());
        this.setMime(comment.getFile().getMime_type());
        this.setExtension(comment.getFile().getExtension());
    }

    public static void save(Context context, DocumentFile documentFile, Uri sourceUri) throws IOException {
        File file = DocumentFile.fileFromDocument(context, documentFile);

        ContentResolver contentResolver = context.getContentResolver();
        // The output is opened first, so the target file is created or truncated even when the
        // input cannot be opened; both streams are closed on every exit.
        try (FileOutputStream fos = new FileOutputStream(file);
             InputStream inputStream = contentResolver.openInputStream(sourceUri)) {
            if (inputStream == null) {
                throw new IllegalStateException("no se pudo crear inputStream");
            }
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes just read.
            while( ( len = inputStream.read( buf ) ) > 0 ) {
                fos.write( buf, 0, len );
            }
        }
    }


    public static File fileFromDocument(Context context, DocumentFile documentFile) {
        File fileDir = DocumentFile.fileDir(context);


        // Example: id "42" with extension "pdf" gives document_files/42.pdf under the cache
        // directory.
        return new File(fileDir, documentFile.getId().concat( "." + getExtension(context, documentFile)));
    }


    private static String getExtension(Context context, DocumentFile documentFile)
    {
        return documentFile.extension;
    }
    public String getId() {
        return id;
    }

    public String getMime() {
        return mime;
    }

    /**
     * Takes everything after the last dot: "report.v2.pdf" gives "pdf"; a name without a dot gives
     * -1 + 1 = 0, so the whole name is returned.
     */
    public String getOriginalExtension() {
        return original_name.substring(original_name.lastIndexOf(".") + 1);
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setOriginal_name(String original_name) {
        this.original_name = original_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
