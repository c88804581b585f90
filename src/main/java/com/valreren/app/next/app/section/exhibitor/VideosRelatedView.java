/*
 * Builds the list of an exhibitor's related videos, using one VideoRelatedItemView per entry.
 * populate clears the container, binds each video's title to a new row and attaches a click
 * handler. The handler reports the video's title and iframe through VideoClickListener.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.util.ArrayList;

public class VideosRelatedView extends LinearLayout {

    private final ViewGroup listContainer;

    public VideosRelatedView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_videos_related_view, this, true);
        listContainer = findViewById(R.id.list);
    }

    public void populate(ArrayList<ExhibitorResponseItem.Video> data, VideoRelatedItemView.VideoClickListener listener) {
        // Clearing first means each call replaces earlier rows. An empty list produces no rows.
        listContainer.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final VideoRelatedItemView itemView = new VideoRelatedItemView(getContext(), null);
            // Each row captures its own video object, so a click reports that row's video even if
            // the list changes later.
            final ExhibitorResponseItem.Video item = data.get(i);
            itemView.setState(item);
            itemView.setOnClickListener(v -> dispatchClick(listener, item, v));
            listContainer.addView(itemView);
        }
    }

    private static void dispatchClick(VideoRelatedItemView.VideoClickListener listener, ExhibitorResponseItem.Video item, View v) {
        // Forwards the title and iframe fields unchanged.
        listener.onVideoSelected(item.title, item.iframe);
    }
}
