/*
 * Downloads every pending DocumentFile row, one at a time, on the JobIntentService worker thread.
 * startDownload enqueues job 1001 only when that job is not pending and the service is not
 * running. onHandleWork then repeatedly takes the first row whose downloaded flag is false,
 * fetches its bytes with an authenticated POST, saves them through DocumentFile.save and
 * broadcasts the outcome with the document id. Rows that fail are deleted, so each pass removes
 * one pending row, and the loop ends when none remain.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;
import app.util.RequestManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import network.AuthenticatedRequest;

public class DownloadDocumentFileService extends JobIntentService {
    private static final String ARG_APP_NAME = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_APP_NAME";
    private static final String ARG_ACCESS_TOKEN = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_ACCESS_TOKEN";
    public static final String ACTION_FILE_DOWNLOADED = "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED";
    public static final String ACTION_FILE_DOWNLOADED_ERROR = "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR";
    public static final String EXTRA_DOCUMENT_ID = "com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID";

    public static void startDownload(Context context, String appName, String accessToken) {
        // Job id 1001 must match the one used in enqueueDownload for this check to see the queued
        // job.
        boolean isJobWorking = !AppUtils.isJobPending(context, 1001);
        if (isJobWorking && AppUtils.isServiceRunning(context, DownloadDocumentFileService.class)) {
            isJobWorking = false;
        }

        if (isJobWorking) {
            Intent message = new Intent();
            message.putExtra(ARG_APP_NAME, appName);
            message.putExtra(ARG_ACCESS_TOKEN, accessToken);
            // Enqueued with the application context, which is not tied to the caller's lifecycle.
            DownloadDocumentFileService.enqueueDownload(((Context) context).getApplicationContext(), message);
        }

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String appName = intent.getStringExtra(ARG_APP_NAME);
        String accessToken = intent.getStringExtra(ARG_ACCESS_TOKEN);

        // The app name selects the database; it and the access token come from the intent built in
        // startDownload.
        OrmLiteSqliteOpenHelper helper = AppDatabaseHelper.getInstance(this, appName);
        Dao<DocumentFile, String> dao = null;
        try {

            dao = helper.getDao(DocumentFile.class);

        } catch (SQLException e) {
            e.printStackTrace();

        }

        // If the DAO cannot be obtained no download runs, but the helper is still closed below.
        if (dao != null) {
            try {
                DocumentFile file;
                do {

                    QueryBuilder<DocumentFile, String> queryBuilder = dao.queryBuilder();

                    Where<DocumentFile, String> where = queryBuilder.where();

                    where.eq(DocumentFile.FIELD_DOWNLOADED, false);

                    // Queried afresh on each pass, so rows marked downloaded or deleted in the
                    // previous pass are no longer returned.
                    file = queryBuilder.queryForFirst();

                    if (file != null) {

                        try {

                            RequestQueue queue = RequestManager.getInstance(this).getRequestQueue();
                            RequestFuture<byte[]> future = RequestFuture.newFuture();

                            AuthenticatedRequest byteRequest = new AuthenticatedRequest(Request.Method.POST, file.getUrl(), future, future, accessToken);
                            queue.add(byteRequest);
                            // Blocks this worker thread until Volley delivers the body or an
                            // error; errors surface as ExecutionException.
                            byte[] response = future.get();

                            DocumentFile.save(this, file, response);

                            file.setDownloaded(true);

                            // Runs only after the file is written, so a row is never marked
                            // downloaded without its file on disk.
                            dao.createOrUpdate(file);
                            Intent intent1 = new Intent();
                            intent1.putExtra(EXTRA_DOCUMENT_ID, file.getId());
                            intent1.setAction(ACTION_FILE_DOWNLOADED);
                            sendBroadcast(intent1);
                        } catch (InterruptedException | ExecutionException | IOException e) {
                            e.printStackTrace();
                            Intent intent1 = new Intent();
                            intent1.putExtra(EXTRA_DOCUMENT_ID, file.getId());
                            intent1.setAction(ACTION_FILE_DOWNLOADED_ERROR);
                            sendBroadcast(intent1);
                            // Deleting the failed row keeps the next query from returning it
                            // again, which would otherwise repeat the same failing request without
                            // end.
                            dao.delete(file);
                        }

                    }

                }
                while (file != null);

            } catch (SQLException throwables) {
                // A database error ends the whole loop; remaining pending rows wait for the next
                // startDownload.
                throwables.printStackTrace();
            }

        }

        helper.close();

    }

    public static void enqueueDownload(Context context, Intent intent) {
        enqueueWork(context, DownloadDocumentFileService.class, 1001, intent);
    }
}
