/*
 * Renders an exhibitor's related attendees as a vertical list of AttendeeView rows inside a
 * container from the inflated layout. populate rebuilds the rows from scratch on each call. A tap
 * on a row is reported to the caller's AttendeeClickListener as that attendee's id.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.attendees.AttendeeView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.util.ArrayList;

public class AttendeesRelatedView extends LinearLayout {

    /**
     * Holds the generated rows. It is looked up once in the constructor and cleared at the start
     * of every populate.
     */
    private final ViewGroup attendeesContainer;

    public interface AttendeeClickListener {
        void onAttendeeSelected(String attendeeId);
    }

    public AttendeesRelatedView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_attendees_related_view, this, true);
        attendeesContainer = findViewById(R.id.attendees);
    }

    public void populate(ArrayList<ExhibitorResponseItem.Attendee> attendees, AttendeeClickListener listener) {
        // Removing the old rows first means repeated calls replace the list rather than appending
        // to it. An empty list leaves the container empty.
        attendeesContainer.removeAllViews();
        for (int i = 0; i < attendees.size(); i++) {
            final AttendeeView attendeeView = new AttendeeView(getContext(), null);
            attendeeView.bindAttendee(attendees.get(i), true);
            // The index is copied into a final local so the click lambda can capture it.
            final int index=i;
            attendeeView.setOnClickListener(v -> dispatchClick(listener, attendees, index, v));
            attendeesContainer.addView(attendeeView);
        }
    }

    private static void dispatchClick(AttendeeClickListener listener, ArrayList<ExhibitorResponseItem.Attendee> attendees, int index, View v) {
        // Reads the list at click time, so the id comes from whatever element sits at that index
        // when the row is tapped.
        listener.onAttendeeSelected(attendees.get(index).attendee.id);
    }
}
