/*
 * Read-only meeting time slot. start, start_date and end_date are separate raw strings, and
 * availability and channels are kept as text as well.
 */
package com.valreren.app.next.api.entities;

/**
 * A time slot for meetings; dates are "yyyy-MM-dd'T'HH:mm:ss" in the event time zone.
 */
public class MeetingInterval {

    private String id;
    private String start;
    private String start_date;
    private String end_date;
    /**
     * Availability is a string value, not a boolean.
     */
    private String availability;
    private String channels;

    public String getId() {
        return id;
    }

    public String getStart() {
        return start;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getAvailability() {
        return availability;
    }

    public String getChannels() {
        return channels;
    }
}
