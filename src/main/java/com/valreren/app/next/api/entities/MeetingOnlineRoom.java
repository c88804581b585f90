package com.valreren.app.next.api.entities;

/**
 * Address of the online room of a meeting.
 */
public class MeetingOnlineRoom {

    private String url;

    public String getUrl() {
        return url;
    }
}
