package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Where downloaded documents are kept: one file per url (its MD5) and suffix (".pdf"), in the
 * app's files directory, which the FileProvider shares with viewers.
 */
public class DocumentManager extends BaseManager {

    public static final String DOCUMENTS_DIR = "documents";

    public DocumentManager(Context context) {
        super(context);
    }

    public File getFilePath(String url, String suffix) {
        File dir = new File(context.getFilesDir(), DOCUMENTS_DIR);
        dir.mkdirs();
        return new File(dir, Tools.md5(url) + suffix);
    }

    public boolean documentExists(String url, String suffix) {
        File file = getFilePath(url, suffix);
        return file.exists() && file.length() > 0;
    }

    public OutputStream getOutputStream(String url, String suffix) throws FileNotFoundException {
        return new FileOutputStream(getFilePath(url, suffix));
    }
}
