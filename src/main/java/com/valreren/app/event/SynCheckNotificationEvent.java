package com.valreren.app.event;

import com.valreren.app.parser.SyncCheckNotificationParser;

/**
 * Bus event: notifications have been checked; carries how many came back.
 */
public class SynCheckNotificationEvent {

    private final SyncCheckNotificationParser parser;

    public SynCheckNotificationEvent(SyncCheckNotificationParser parser) {
        this.parser = parser;
    }

    public int getNbNotifications() {
        return parser.notifications.size();
    }
}
