/*
 * Uploads a new comment for an event, with optional text, image, attached file and video, as a
 * single Volley request. The server's reply is parsed into a CommentCreateParser, which is
 * returned as the result. The request is added to the shared queue, and the task blocks on a
 * RequestFuture until it finishes. When a file was attached, a DocumentFile record keyed by the
 * new comment's id is saved through the database helper and marked downloaded.
 */
package com.valreren.app.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.util.AppDatabaseHelper;
import app.util.RequestManager;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;

import app.comment.CommentUploadRequest;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

public class ApiCreateCommentTask extends ApiTask {

    private final String app_name;
    private AppEvent appEvent;
    private String body;
    private String agenda_id;
    private File image;
    private Uri file;
    private String thread_id;
    private String response_id;
    private Uri video;

    public ApiCreateCommentTask(ApiTaskListener listener,String app_name, AppEvent appEvent, String body, String agenda_id, File image, Uri file, Uri video, String thread_id, String response_id) {
        super(listener);
        this.app_name = app_name;
        this.appEvent = appEvent;
        this.body = body;
        this.agenda_id = agenda_id;
        this.image = image;
        this.file = file;
        this.thread_id = thread_id;
        this.response_id = response_id;
        this.video = video;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_COMMENT_CREATE;
    }

    @Override
    protected Object doAction() throws ApiException, FailRequestException, IOException {

        NetworkResponse networkResponse;

        try {
            Token token = valrerenContext.getApiManager().getClient()
                    .getGlobalAccessToken();

            // The upload goes through the app's shared request queue.
            RequestQueue requestQueue = RequestManager.getInstance(
                    valrerenContext.getContext()).getRequestQueue();
            // The same future serves as both success and error listener. Its get() blocks the
            // calling thread until the upload ends, and Volley errors surface as
            // ExecutionException.
            RequestFuture<NetworkResponse> future = RequestFuture
                    .newFuture();

            ContentResolver contentResolver = valrerenContext.getContext().getContentResolver();

            String url = valrerenContext.getAppPref().getApiUrl().concat(String.format("/api/comment/%s/create", appEvent.id));
            List<NameValuePair> dataParams = valrerenContext.getBasicData(appEvent);

            // The file and video URIs go into a map under the keys "file" and "video", and absent
            // ones are left out. The image is passed separately as a File.
            HashMap<String,Uri> medias = new HashMap();
            if (file != null){
                medias.put("file",file);
            }
            if (video != null){
                medias.put("video",video);

            }

            CommentUploadRequest uploadRequest = new CommentUploadRequest(
                    dataParams, url, this.body, this.thread_id, this.response_id, token.getAccessToken(), contentResolver,
                   medias, image, future, future);
            requestQueue.add(uploadRequest);
            networkResponse = future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            throw new FailRequestException();
        }

        // A missing response is reported as ApiException.
        if(networkResponse == null){
            throw new ApiException();
        }

        // The response bytes are decoded with the platform default charset.
        CommentCreateParser parser = new CommentCreateParser(new String(networkResponse.data),appEvent);
        parser.parser();
        // guardar el file en la aplicacion
        if (file != null){

            // Runs only when a file URI was attached. A new record is filled from the created
            // comment, and DocumentFile.save receives that URI.
            AppDatabaseHelper databaseHelper = AppDatabaseHelper.getInstance(getContext(),app_name);
            try {
                Comment commentCreated = parser.getComment();
                DocumentFile documentFile = databaseHelper.getDocumentById(parser.getComment().id);
                if (documentFile == null){
                    documentFile= new DocumentFile();
                    documentFile.hydrate(commentCreated);

                    documentFile.setDownloaded(true);
                    DocumentFile.save(getContext(), documentFile, file);

                    databaseHelper.getDao(DocumentFile.class).createOrUpdate(documentFile);

                }
                // This runs for new and existing records alike, so a previously stored document is
                // also marked downloaded.
                documentFile.setDownloaded(true);
                databaseHelper.getDao(DocumentFile.class).createOrUpdate(documentFile);

            }catch (SQLException e) {
                // A database failure is only printed, and the parsed comment is still returned.
                e.printStackTrace();
            }finally {
                // The helper is closed in every case, including after an exception.
                databaseHelper.close();
            }

        }

        return parser;
    }

    private Context getContext() {
        return valrerenContext.getContext();
    }
}
