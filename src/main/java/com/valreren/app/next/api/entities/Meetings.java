package com.valreren.app.next.api.entities;

import java.util.ArrayList;

/**
 * The user's meetings screen: its state (ok, no_future_intervals,
 * attendee_needs_to_select_availability, no_intervals), meetings, intervals and notes.
 */
public class Meetings {

    private String state;
    private ArrayList<Meeting> meetings;
    private ArrayList<MeetingInterval> intervals;
    private ArrayList<MeetingNote> notes;

    public String getState() {
        return state;
    }

    public ArrayList<Meeting> getMeetings() {
        return meetings;
    }

    public ArrayList<MeetingInterval> getIntervals() {
        return intervals;
    }

    public ArrayList<MeetingNote> getNotes() {
        return notes;
    }
}
