/*
 * Full-screen dialog that plays one video URI with ExoPlayer, reading through a
 * CacheDataSourceFactory with a 100 MiB cache and 10 MiB fragments. The fragment is retained, so
 * the player built in onResume survives view recreation and is bound to each new PlayerView, and
 * onDestroyView detaches it. onPause schedules a pause 500 ms later and onResume cancels it, so a
 * quick pause/resume cycle keeps playing. The close button, and the back key routed to it, release
 * the player and the cache and then dismiss. onDestroy does the same release if the player still
 * exists. Tapping the video toggles the controller and the close button together.
 */
package app.video;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.valreren.app.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerFragment extends AppCompatDialogFragment {

    private static final String ARG_VIDEO_URI = "com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI";

    private Uri videoUri;
    private SimpleExoPlayer player;
    private CacheDataSourceFactory cacheFactory;
    private PlayerView playerView;
    private View closeButton;
    /**
     * Starts true to match the showController call made in each onResume.
     */
    private boolean controlsVisible = true;

    /**
     * Created on the thread that builds the fragment, normally the main thread, so pauseRunnable
     * runs there.
     */
    private Handler handler = new Handler();
    // Pauses playback when the fragment is not resumed again shortly after onPause
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    };

    public static VideoPlayerFragment newInstance(Uri videoUri) {
        VideoPlayerFragment f = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        f.setArguments(args);
        // Back presses do not dismiss the dialog by themselves; the key listener set in onResume
        // routes back to the close button.
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
        // The style must be set before the dialog is created to take effect.
        setStyle(STYLE_NORMAL, R.style.VideoPlayerFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog window to the whole screen and removes the dimming of what lies
        // behind it.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending pause so the runnable cannot run after the fragment is gone.
        handler.removeCallbacks(pauseRunnable);
        if (player != null) {
            player.release();
            player = null;
            // cacheFactory is created together with the player, so it is non-null whenever player
            // is.
            cacheFactory.release();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.next_video_video_player_dialog_fragment, container, false);
        playerView = root.findViewById(R.id.video);
        closeButton = root.findViewById(R.id.close);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the retained player from the discarded view before the reference is dropped.
        playerView.setPlayer(null);
        playerView = null;
        closeButton = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player keeps playing for 500 ms; a resume within that time removes this callback.
        handler.postDelayed(pauseRunnable, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.removeCallbacks(pauseRunnable);

        // The player is null on first resume or after the close button released it; otherwise the
        // retained player is reused.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();

            // The arguments are 104857600 bytes of total cache and 10485760 bytes per cached
            // fragment file.
            cacheFactory = new CacheDataSourceFactory(getContext(), 100 * 1024 * 1024, 10 * 1024 * 1024);

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheFactory)
                    .createMediaSource(MediaItem.fromUri(videoUri));

            player.prepare(mediaSource);

            // Added once, when the player is built, so the retained player holds one copy.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // On reaching the end, the player rewinds to the start and pauses instead of
                    // staying in the ended state.
                    if (Player.STATE_ENDED == playbackState) {
                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                    }
                }
            });
        }

        playerView.setPlayer(player);
        // Every resume restarts playback, including after the delayed pause ran.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                // The player is released before the cache so that its data sources stop using the
                // SimpleCache first.
                player.release();
                player = null;
                cacheFactory.release();
                dismiss();
            }
        });

        playerView.showController();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed, so each tap toggles once and PlayerView's own
                // touch handling does not also receive it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (controlsVisible) {
                            closeButton.setVisibility(View.GONE);
                            playerView.hideController();
                            controlsVisible = false;
                        } else {
                            closeButton.setVisibility(View.VISIBLE);
                            playerView.showController();
                            controlsVisible = true;
                        }
                        return true;
                }

                return false;
            }
        });

        View view = getView();
        // The root view must be focusable and focused to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one back press close the player once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeButton.callOnClick();

                    return true;
                }
                return false;
            }
        });

    }

}
