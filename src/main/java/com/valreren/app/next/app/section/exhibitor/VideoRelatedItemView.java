/*
 * Single tappable row for a related video that shows only its title. The row has a white
 * background with a gray ripple. VideoClickListener defines the callback, which receives the
 * video's title together with its iframe value.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

public class VideoRelatedItemView extends LinearLayout {

    private final TextView titleView;

    public interface VideoClickListener {
        void onVideoSelected(String title, String iframe);
    }

    public VideoRelatedItemView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_video_related_item_view, this, true);
        titleView = findViewById(R.id.title);


        // The same white ColorDrawable is passed as both drawable arguments to
        // createRippleDrawable, with gray as the ripple colour.
        final ColorDrawable backgroundDrawable = new ColorDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        setBackground(AppUtils.createRippleDrawable(Color.GRAY, backgroundDrawable, backgroundDrawable));
    }

    public void setState(ExhibitorResponseItem.Video video) {
        // Only the title is displayed; the iframe value is passed on by the parent list's click
        // handler.
        titleView.setText(video.title);
    }
}
