/*
 * Shows a non-cancelable dialog while the video at the argument URI is transcoded to an MP4 in the
 * cache directory, and reports progress as a percentage. When the transcode finishes, the host
 * activity receives a FileProvider URI for the output. onAttach requires the host to implement the
 * listener, and onCreate starts the transcode. Because the instance is retained, onCreate does not
 * rerun on configuration change. onCreateView binds the views that the progress callback writes
 * to, and onDestroyView clears them. onResume wires the cancel button to the running future, and
 * every transcoder outcome ends by dismissing the dialog.
 */
package app.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.FileProvider;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.next.ui.ButtonView;
import com.valreren.app.next.ui.ProgressBar;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.util.concurrent.Future;

public class EncodeVideoDialogFragment extends AppCompatDialogFragment {

    private static final String ARG_VIDEO_URI = "com.valreren.app.next.video.EncodeVideoDialogFragment.ARG_VIDEO_URI";

    public interface OnVideoEncodedListener {
        void onVideoEncoded(Uri encodedVideoUri);
    }

    private OnVideoEncodedListener listener;
    private Future<Void> transcodeFuture;
    private TextView progressText;
    private ProgressBar progressBar;
    private ButtonView cancelButton;

    public static EncodeVideoDialogFragment newInstance(Uri videoUri) {
        EncodeVideoDialogFragment f = new EncodeVideoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        f.setArguments(args);
        // Back presses and outside touches do not close the dialog; only the transcoder callbacks
        // dismiss it.
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // Reassigned on each attach, so after the retained fragment moves to a recreated
            // activity, callbacks reach the new host.
            listener = (OnVideoEncodedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnVideoEncodedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps transcodeFuture and the running transcode across configuration changes instead of
        // starting a second one.
        setRetainInstance(true);

        // newInstance always sets the arguments bundle, so getArguments is non-null here.
        Uri videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
        final Context context = getContext();
        if (context != null && videoUri != null) {
            // These helpers throw NumberFormatException when width or height metadata is missing;
            // the exception is not caught here.
            int videoHeight = MediaUtils.getVideoHeight(getContext(), videoUri);
            int videoWidth = MediaUtils.getVideoWidth(getContext(), videoUri);
            long bitRate;
            // Both sides must reach 720: 1280x720 gets 1500000 bit/s, while 1280x480 or 640x480
            // gets 500000 bit/s.
            if (videoHeight >= 720 && videoWidth >= 720) {
                bitRate = 1500000;
            } else {
                bitRate = 500000;
            }

            // The name is fixed, so each encode overwrites the previous output.
            final File outputFile = new File(context.getCacheDir(), "encoded_video.mp4");
            // atMost(720, 1280) scales the output so the shorter side is at most 720 and the
            // longer at most 1280; keyframes come every 3 seconds.
            DefaultVideoStrategy videoStrategy = DefaultVideoStrategy.atMost(720, 1280)
                    .bitRate(bitRate)
                    .frameRate(30)
                    .keyFrameInterval(3f)
                    .build();

            transcodeFuture = Transcoder.into(outputFile.getPath())
                    .addDataSource(getContext(), videoUri)
                    .setVideoTrackStrategy(videoStrategy)
                    .setListener(new TranscoderListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTranscodeProgress(double progress) {
                            // The view may already be destroyed while transcoding continues, so
                            // progress updates are dropped then. A progress of 0.457 becomes
                            // round(45.7) = 46, shown as "46%".
                            if (progressText != null) {
                                progressText.setText((Math.round(progress * 100)) + "%");
                            }
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            // getUriForFile throws IllegalArgumentException unless a FileProvider
                            // with this authority is configured to cover the cache directory.
                            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", outputFile);
                            listener.onVideoEncoded(fileUri);
                            dismiss();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            dismiss();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            // On failure no URI is delivered to the listener; the user sees only
                            // the toast.
                            Toast.makeText(getContext(), "[[error procesando el video]]", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    }).transcode();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.next_video_encode_video_dialog_fragment, container, false);
        progressText = root.findViewById(R.id.progress_text);
        cancelButton = root.findViewById(R.id.cancel_button);
        cancelButton.applyColors(AppUtils.getDefaultThemeColors());
        progressBar = root.findViewById(R.id.progress_bar);
        progressBar.applyTint(AppUtils.getDefaultThemeColors());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        progressText = null;
        cancelButton = null;
        progressBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume because the button is recreated with each view. cancel(true) leads to
        // onTranscodeCanceled, which dismisses.
        cancelButton.setOnClickListener((it) -> {
            if (transcodeFuture != null) {
                transcodeFuture.cancel(true);
            }
        });
    }

}
