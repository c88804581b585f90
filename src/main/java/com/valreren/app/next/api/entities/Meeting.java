/*
 * Read-only meeting record. Both participants are Attendee objects, and the dates, status and
 * channels stay as raw strings for callers to parse or compare.
 */
package com.valreren.app.next.api.entities;

/**
 * A meeting between a host (who requested it) and a guest.
 */
public class Meeting {

    private String id;
    private String status;
    private String start_date;
    private String end_date;
    private String place;
    /**
     * channels is a single string, not a list; any splitting is left to the caller.
     */
    private String channels;
    /**
     * The only primitive flag in the record; the rest are strings or objects.
     */
    private boolean joinable;
    private Attendee host;
    private Attendee guest;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }

    public String getPlace() {
        return place;
    }

    public String getChannels() {
        return channels;
    }

    public boolean isJoinable() {
        return joinable;
    }

    public Attendee getHost() {
        return host;
    }

    public Attendee getGuest() {
        return guest;
    }
}
