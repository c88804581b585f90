package com.valreren.app.service;

import android.content.Intent;

/**
 * A push notification's data (message, notification id, event id, item type and app id), carried
 * from the tray notification through the launcher, splash and home screens as intent extras.
 * Item type 1 points at the private messages, 2 at the notifications.
 */
public class Notification {

    public static final int ITEM_TYPE_MESSAGE = 1;
    public static final int ITEM_TYPE_NOTIFICATION = 2;

    private static final String PREFIX = "com.valreren.app.service.Notification.";
    private static final String EXTRA_MESSAGE = PREFIX + "message";
    private static final String EXTRA_NOTIFICATION_ID = PREFIX + "notification_id";
    private static final String EXTRA_EVENT_ID = PREFIX + "app_event_id";
    private static final String EXTRA_ITEM_TYPE = PREFIX + "item_type";
    private static final String EXTRA_APP_ID = PREFIX + "app_id";

    public String message;
    public String notificationId;
    public String eventId;
    public String itemType;
    public String appId;

    /**
     * Reads the extras written by populateIntent; an intent without them gives an empty
     * notification.
     */
    public static Notification getNotificationFromIntent(Intent intent) {
        Notification notification = new Notification();
        if (intent != null) {
            notification.message = intent.getStringExtra(EXTRA_MESSAGE);
            notification.notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            notification.eventId = intent.getStringExtra(EXTRA_EVENT_ID);
            notification.itemType = intent.getStringExtra(EXTRA_ITEM_TYPE);
            notification.appId = intent.getStringExtra(EXTRA_APP_ID);
        }
        return notification;
    }

    public static void removeExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.removeExtra(EXTRA_MESSAGE);
        intent.removeExtra(EXTRA_NOTIFICATION_ID);
        intent.removeExtra(EXTRA_EVENT_ID);
        intent.removeExtra(EXTRA_ITEM_TYPE);
        intent.removeExtra(EXTRA_APP_ID);
    }

    public void populateIntent(Intent intent) {
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
        intent.putExtra(EXTRA_APP_ID, appId);
    }

    public boolean isEmpty() {
        return message == null && notificationId == null && eventId == null && itemType == null && appId == null;
    }

    /**
     * The item type as a number; 0 when it is missing or not a number.
     */
    public int getItemType() {
        try {
            return itemType == null ? 0 : Integer.parseInt(itemType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean hasValidType() {
        int type = getItemType();
        return type == ITEM_TYPE_MESSAGE || type == ITEM_TYPE_NOTIFICATION;
    }
}
