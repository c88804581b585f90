package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local read mark of a notification, used while no user is logged in.
 */
@DatabaseTable
public class NotificationStatus {
    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;

    @DatabaseField
    public String notificationId;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Boolean read;
}
