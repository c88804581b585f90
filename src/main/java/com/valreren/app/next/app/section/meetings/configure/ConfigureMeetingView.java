/*
 * Compound view that inflates the availability layout into itself: a time zone clock, a vertical
 * list of intervals and a save button. Each call to showIntervals builds a fresh
 * MeetingIntervalAdapter. The save button passes whichever adapter is current to the registered
 * OnSaveListener, and that adapter is null until showIntervals has run.
 */
package com.valreren.app.next.app.section.meetings.configure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;
import com.valreren.app.next.app.section.meetings.TimeZoneView;

import app.meetings.intervals.MeetingIntervalAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Collection of controls that display the
 * availability of the attendee and a save button
 */
public class ConfigureMeetingView extends LinearLayout {

    private final TimeZoneView timeZoneView;
    private final RecyclerView intervalsList;

    private OnSaveListener saveListener;
    private MeetingIntervalAdapter adapter;

    public ConfigureMeetingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(this.getContext()).inflate(
                R.layout.next_app_section_meetings_configure_meeting_view,
                this,
                true
        );

        this.timeZoneView = findViewById(R.id.timeZoneView);
        this.intervalsList = findViewById(R.id.listIntervals);
        this.intervalsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Tells the RecyclerView that adapter changes do not alter its own size.
        this.intervalsList.setHasFixedSize(true);

        ((Button) findViewById(R.id.saveButton)).setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View view) {
        // With no listener registered, clicks on Save are ignored.
        if (this.saveListener != null) {
            this.saveListener.onSave(this.adapter);
        }
    }

    public void showIntervals(HashSet<String> selectedIds, ArrayList<MeetingInterval> items ) {
        this.adapter = new MeetingIntervalAdapter();
        // The selected set is handed over before the items.
        this.adapter.setSelectedIntervals(selectedIds);
        this.adapter.setItems(items);
        this.intervalsList.setAdapter(this.adapter);
    }

    public void setOnSaveButtonClick(OnSaveListener listener) {
        this.saveListener = listener;
    }

    public void setTimeZone(String timeZone) {
        this.timeZoneView.setTimeZone(timeZone);
    }

    /**
     * Receives the current adapter, so the owner can inspect the listed items when Save is
     * pressed.
     */
    interface OnSaveListener {
        void onSave(MeetingIntervalAdapter adapter);
    }
}
