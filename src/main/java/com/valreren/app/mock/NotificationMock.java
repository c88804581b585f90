/*
 * Builds fixed Notification objects for use without a server: one sample notification, a list
 * holding it, and a helper that fills every field from its arguments.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Notification;

import java.util.ArrayList;
import java.util.Date;

public class NotificationMock {

    public static Notification getNotification() {
        // The send date is a fixed epoch value in milliseconds, and showInHome is false, so this
        // sample is not marked for the home screen.
        return getNotification("53bfeb49790f635d3800001b", "Notificación evento Madrid",
                "<p>Notificaci&oacute;n evento Madrid</p>", new Date(1405086780000L), false);
    }

    /**
     * Declared as ArrayList<?>, so callers must cast its elements to Notification.
     */
    public static ArrayList<?> getNotifications() {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        notifications.add(getNotification());

        return notifications;
    }

    public static Notification getNotification(String id, String title, String description, Date dateSend, Boolean showInHome) {
        Notification notification = new Notification();
        notification.id = id;
        notification.title = title;
        notification.description = description;
        notification.dateSend = dateSend;
        notification.showInHome = showInHome;
        return notification;
    }
}
