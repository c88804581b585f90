/*
 * Shows a vertical list of meeting intervals with a save button, for an attendee choosing
 * availability. The host calls bind to supply the intervals, the set of selected interval ids and
 * a SaveListener. Tapping save forwards to that listener.
 */
package com.valreren.app.next.app.section.meetings.list;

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

import java.util.ArrayList;
import java.util.HashSet;

import app.meetings.intervals.MeetingIntervalAdapter;

public class MeetingsStateAttendeeNeedsToSelectAvailabilityView extends LinearLayout {
    private final RecyclerView intervalsList;
    private final MeetingIntervalAdapter adapter;
    private SaveListener listener;

    public MeetingsStateAttendeeNeedsToSelectAvailabilityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.next_app_section_meetings_list_meetings_state_attendee_needs_to_select_availability, this, true);

        this.intervalsList = findViewById(R.id.listIntervals);
        this.intervalsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        this.intervalsList.setHasFixedSize(true);

        // Inicializa el adapter
        this.adapter = new MeetingIntervalAdapter();

        final Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveClicked);

        this.intervalsList.setAdapter(this.adapter);
    }

    /**
     * Taps before the first bind are ignored, because the listener is still null until bind sets
     * it.
     */
    private void onSaveClicked(View view) {
        if (this.listener != null) {
            this.listener.onSave();
        }
    }

    // Método para que el Activity inyecte datos, selección y listener
    public void bind(ArrayList<MeetingInterval> intervals, HashSet<String> selectedValues, SaveListener saveListener) {
        this.listener = saveListener;
        // preserva el objeto selection
        this.adapter.setSelectedIntervals(selectedValues);

        // The selection is handed over before the items, so both are in place when
        // notifyDataSetChanged redraws every row. Each later bind replaces the listener.
        this.adapter.setItems(intervals);
        this.adapter.notifyDataSetChanged();
    }

    public interface SaveListener {
        void onSave();
    }
}
