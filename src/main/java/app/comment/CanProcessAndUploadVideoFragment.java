/*
 * Asks the server whether a chosen video may be processed and uploaded, using a fragment with no
 * view that is kept across configuration changes and owns one background task. newInstance stores
 * the video Uri in the arguments, show adds the fragment by tag, and onCreate starts the task. The
 * task reads the video's size, duration, codecs and dimensions, posts them through
 * VideoInfoRequest and blocks until a StatusResponse arrives. It then hands a Result to the
 * fragment, which passes it to the host activity when that activity is an OnFinishListener, and
 * removes itself. While the task runs, a loading dialog that cannot be cancelled covers the
 * screen.
 */
package app.comment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.FileSizeHelper;
import app.util.RequestManager;
import app.util.ThemeColors;
import app.video.MediaUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.valreren.app.next.ui.ProgressBar;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

public class CanProcessAndUploadVideoFragment extends Fragment {
    /**
     * Created only in onCreate. Because the instance is retained, a recreated activity reattaches
     * to the same running task instead of starting a second check.
     */
    private CanProcessTask task;
    /**
     * Built anew in every onResume and dismissed in onStop, so each visible period has its own
     * dialog tied to the current activity.
     */
    private AlertDialog progressDialog;
    private static final String ARG_VIDEO_URI = "com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment.ARG_VIDEO_URI";

    public static CanProcessAndUploadVideoFragment newInstance(Uri videoUri) {
        CanProcessAndUploadVideoFragment fragment = new CanProcessAndUploadVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread from the task callbacks. If the host does not implement
     * OnFinishListener, the result is dropped, but the fragment still removes itself.
     */
    private void notifyResult(Result result) {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnFinishListener) {
            ((OnFinishListener) activity).onFinishCanProcessAndUploadRequest(result);
        }
        // Removing itself ends the single check; state loss is allowed, since the check may finish
        // after state is saved.
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Uses a plain commit, so it must be called before the host saves its state. No container is
     * given, so the fragment stays headless.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment and its task field through rotation. Without it, onCreate would run
        // on a fresh instance and send the request again.
        setRetainInstance(true);
        // The null check matters only for a retained instance. It stops a second execute, which
        // AsyncTask would reject on a task that has already started.
        if (task == null) {
            task = new CanProcessTask(this);
            // Expects the argument set by newInstance. Creating the fragment any other way leaves
            // the Uri null.
            Uri videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
            task.execute(videoUri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onResume() {
        super.onResume();
        progressDialog = new AlertDialog.Builder(getActivity()).create();
        progressDialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.next_loading, null, false);
        ((ProgressBar) view.findViewById(R.id.progress_bar)).applyTint(ThemeColors.fromTheme());
        progressDialog.setView(view);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown only while the task is still running. If the task finished while the
        // fragment was paused, the fragment has already been removed, and no dialog appears.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            progressDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed here; onResume later creates a new dialog.
        progressDialog.dismiss();
    }

    /**
     * Static, so the task captures only the fragment it is given. The fragment reference survives
     * rotation because the fragment is retained.
     */
    static class CanProcessTask extends AsyncTask<Uri, Void, Result> {
        private CanProcessAndUploadVideoFragment fragment;

        CanProcessTask(CanProcessAndUploadVideoFragment canProcessAndUploadVideoRequestFragment) {
            this.fragment = canProcessAndUploadVideoRequestFragment;
        }

        @Override
        protected Result doInBackground(Uri... uris) {
            // Only the first Uri is used. The fragment always passes exactly one.
            Uri uri = uris[0];
            // Starts as a failure with an empty message and a null uri. If the context is null or
            // any listed exception is caught, this default is returned unchanged.
            Result result = new Result();
            try {
                Context context = fragment.getContext();
                if (context != null) {

                    long size = FileSizeHelper.getFileSize(context, uri);
                    ValrerenContext valrerenContext = ValrerenContext.getInstance();
                    Token mToken = valrerenContext.getApiManager().getClient().getGlobalAccessToken();

                    // The app's shared Volley queue, blocked on synchronously through the future.
                    RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
                    RequestFuture<ResponseInterface> future = RequestFuture.newFuture();
                    String url = valrerenContext.getAppPref().getApiUrl();
                    url = url.concat("/api/comment/can-process-and-upload-video");
                    List<NameValuePair> extraParams = valrerenContext.getBasicData(valrerenContext.getCurrentAppEvent());
                    // The same future serves as both success and error listener, so a Volley error
                    // comes back from get() as an ExecutionException and is caught below.
                    queue.add(new VideoInfoRequest(url, mToken.getAccessToken(), extraParams, size, MediaUtils.getDurationSeconds(context, uri), MediaUtils.getVideoMimeType(context, uri), MediaUtils.getAudioMimeTypes(context, uri), MediaUtils.getVideoHeight(context, uri), MediaUtils.getVideoWidth(context, uri), future, future));
                    // Blocks this worker thread until Volley delivers. The cast assumes the
                    // endpoint's parser yields a StatusResponse.
                    StatusResponse response = (StatusResponse) future.get();
                    result.setUri(uri);
                    // Only an exact 200 counts as success. For example, a 403 stores success false
                    // together with the server's message.
                    if (response.getStatus().getCode() != 200) {
                        result.setSuccess(false);
                        result.setErrorMessage(response.getStatus().getMessage());
                    } else {
                        result.setSuccess(true);
                    }
                }
            } catch (InterruptedException
                    | ExecutionException
                    | IOException
                    | ApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled(Result result) {
            super.onCancelled(result);
            fragment.notifyResult(result);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            fragment.notifyResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            fragment.notifyResult(new Result());
        }
    }

    /**
     * Plain holder passed to the listener. A default instance means failure with an empty message.
     */
    public static class Result {
        private boolean success;
        private String errorMessage;
        private Uri uri;


        public Result() {
            success = false;
            errorMessage = "";
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Implemented by the host activity, which is looked up at delivery time rather than stored.
     */
    public interface OnFinishListener {
        void onFinishCanProcessAndUploadRequest(Result result);
    }
}
