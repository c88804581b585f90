/*
 * Shows a video attached to a comment as a thumbnail on a rounded black background. While an
 * upload is in progress it also shows the video's file size. The rounded background is created
 * once in initViews. Each bindVideo call then updates only the parts its conditions allow.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.model.Comment;

public class VideoCommentView extends LinearLayout {

    private ImageView thumbnailView;
    private TextView sizeView;

    public VideoCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_video_comment_view, this, true);

        thumbnailView = view.findViewById(R.id.thumbnail);
        sizeView = view.findViewById(R.id.size);

        // The 5 dp corner radius is converted to pixels for this device, and the black fill shows
        // behind or around the thumbnail image.
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.BLACK);
        drawable.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        thumbnailView.setBackground(drawable);

    }

    public void bindVideo(Comment comment, boolean isUploading) {
        Comment.File video = comment.getVideo();
        // Returns without touching any view when there is no video, so the thumbnail and size from
        // a previous bind stay as they were.
        if(video == null){
            return;
        }

        // The size is written only while uploading and when the byte count is known. In other
        // cases sizeView keeps its previous text.
        if(isUploading && video.getSize_bytes()!=null){
            sizeView.setText(AppUtils.formatFileSize(video.getSize_bytes().longValue()));
        }

        if(comment.hasVideo() && comment.hasThumbnail()) {
            // Glide loads the thumbnail URL asynchronously and centre-crops it into the image
            // view. This happens only when the comment reports both a video and a thumbnail.
            Glide.with(getContext())
                    .load(comment.getVideo().getUrl_thumbnail())
                    .centerCrop()
                    .into(thumbnailView);
        }
    }
}
