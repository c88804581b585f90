/*
 * Downloads a document over HTTP into storage owned by the document manager, unless a copy for the
 * same url and suffix is already there. doAction adds a locale parameter to the url, sends a
 * bearer token fetched for the active app, and streams the body in 4096-byte chunks to the
 * manager's output stream. While copying it publishes a percent string, which onProgressUpdate
 * hands to the listener as its message. Cancellation or an I/O failure deletes the partial file
 * and raises ApiException. The result is the supplied openable, or a FinishDownloadEvent when none
 * was given.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Openable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class ApiDownloadDocumentTask extends ApiTask {

    /**
     * Result object returned after a completed download when the task was built with a null
     * openable.
     */
    public class FinishDownloadEvent {}

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    protected String url;
    protected String suffix;
    private Openable openable;

    public ApiDownloadDocumentTask(ApiTaskListener listener, String url, String suffix, Openable openable) {
        super(listener);
        this.url = url;
        this.suffix = suffix;
        this.openable = openable;
    }

    @Override
    protected Object doAction() throws ApiException {
        DocumentManager documentManager = valrerenContext.getDocumentManager();
        // On an existing copy no connection is made and the openable is returned as is, even when
        // null; only the download path below swaps a null openable for a FinishDownloadEvent.
        if (documentManager.documentExists(url, suffix)) {
            return openable;
        }
        try {
            URL myUrl = new URL(addUrlParams(url));

            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + getAccessToken(valrerenContext.appActive()));
            connection.connect();
            // Any status other than exactly 200 counts as a failure, including other 2xx codes.
            if (connection.getResponseCode() != 200) {
                throw new ApiException("no se pudo descargar el fichero");
            }

            // getContentLength gives -1 when the server sends no length, so the docSize > 0 check
            // below then skips progress but still copies the data.
            int docSize = connection.getContentLength();
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = documentManager.getOutputStream(url, suffix);
            try {
                byte[] data = new byte[4096];
                int count;
                long total = 0;

                while ((count = inputStream.read(data)) != -1) {
                    // Cancellation is checked once per chunk, before the chunk is written, so the
                    // partial file is removed and never receives that chunk.
                    if (isCancelled()) {
                        inputStream.close();
                        documentManager.getFilePath(url, suffix).delete();
                        throw new ApiException("descarga cancelada");
                    }
                    total += count;
                    if (docSize > 0) {
                        // total is a long, so total * 100 cannot overflow for large files; for
                        // example 2048 bytes of 8192 publishes "25".
                        publishProgress(String.valueOf((int) (total * 100 / docSize)));
                    }

                    outputStream.write(data, 0, count);
                }
            } finally {
                // Runs on success, cancellation and I/O failure alike, so the output file is
                // closed before the catch below deletes it.
                outputStream.close();
                inputStream.close();
                connection.disconnect();
            }


        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O error, from connecting through writing, removes what was written so far and
            // reports failure.
            documentManager.getFilePath(url, suffix).delete();
            throw new ApiException("no se pudo descargar el fichero");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return openable == null ? new FinishDownloadEvent() : openable;
    }

    private String addUrlParams(String url) {
        String locale = valrerenContext.getLanguage();
        // For example url "/doc/5" with language "es" becomes "/doc/5?file_locale=es".
        return url + "?" + "file_locale=" + locale;
    }

    private String getAccessToken(String eventId) throws NoSuchAlgorithmException {
        return valrerenContext.getApiManager()._getToken(eventId).getAccessToken();
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT;
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // progress[0] is the percent string published by doAction.
        listener.setMessage((String) progress[0]);
    }
}
