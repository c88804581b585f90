package com.valreren.app.next.api.entities;

import java.util.ArrayList;

/**
 * The user's profile as the REST API returns it: the meeting intervals to ask availability for.
 */
public class AttendeeProfile {

    private ArrayList<MeetingInterval> new_intervals;
    private ArrayList<MeetingInterval> future_intervals;
    private boolean should_ask_for_new_intervals;
    private boolean should_ask_for_future_intervals;

    public ArrayList<MeetingInterval> getNewIntervals() {
        return new_intervals;
    }

    public ArrayList<MeetingInterval> getFutureIntervals() {
        return future_intervals;
    }

    public boolean shouldAskForNewIntervals() {
        return should_ask_for_new_intervals;
    }

    public boolean shouldAskForFutureIntervals() {
        return should_ask_for_future_intervals;
    }
}
