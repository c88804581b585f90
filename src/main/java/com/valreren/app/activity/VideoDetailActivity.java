/*
 * Plays one video. The "id" extra selects a Video from the repository, its url is loaded into a
 * VideoView with standard media controls, and the activity finishes itself when playback
 * completes.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Video;

public class VideoDetailActivity extends Activity implements MediaPlayer.OnCompletionListener {
    ValrerenContext valrerenContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        valrerenContext = ValrerenContext.getInstance();
        String id = getIntent().getStringExtra("id");
        // The result of findOneById is used without a check, so the id must name a stored video.
        Video video = valrerenContext.getDatabaseManager().getVideoRepository().findOneById(id);


        VideoView videoView = (VideoView) findViewById(R.id.video);
        videoView.setVideoURI(Uri.parse(video.url));
        // Registering this activity as the completion listener is what lets onCompletion close the
        // screen at the end of the video.
        videoView.setOnCompletionListener(this);
        videoView.setMediaController(new MediaController(this));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer media) {
        finish();
    }
}
