package com.valreren.app.next.api.entities;

import java.util.ArrayList;

/**
 * The meeting intervals of the event and the ids the user has selected as available.
 */
public class MeetingsAvailability {

    private ArrayList<String> selected_ids;
    private ArrayList<MeetingInterval> intervals;

    public ArrayList<String> getSelectedIds() {
        return selected_ids;
    }

    public ArrayList<MeetingInterval> getIntervals() {
        return intervals;
    }
}
