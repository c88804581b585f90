/*
 * Turns the content array of the notification check into Notification objects. Each object is
 * parsed from its LinkedTreeMap node, together with the event given to the constructor.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * Parses the notification check: content is an array of notifications of the event.
 */
public class SyncCheckNotificationParser extends BaseParser {

    /**
     * Filled in the order the nodes appear in content.
     */
    public ArrayList<Notification> notifications = new ArrayList<>();

    AppEvent appEvent;

    public SyncCheckNotificationParser(String json, AppEvent appEvent) {
        super(json);
        this.appEvent = appEvent;
    }

    @Override
    protected void parseContent(Object content) {
        // The cast expects content to be a list of LinkedTreeMap nodes; an element of any other
        // type throws ClassCastException when the loop reads it.
        for (LinkedTreeMap<String, Object> node : (ArrayList<LinkedTreeMap<String, Object>>) content) {
            Notification notification = new Notification();
            notification.parseFromLinkedTreeMap(node, appEvent);
            notifications.add(notification);
        }
    }
}
