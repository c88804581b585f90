package com.valreren.app.event;

import com.valreren.app.service.Notification;

/**
 * Bus event: a push notification arrived while an activity is visible.
 */
public class NotificationEvent {

    private final Notification notification;

    public NotificationEvent(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
