package com.valreren.app.model;

import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attendee to an event it attends (unique per pair). It keeps the attendee's search
 * text so the attendee list can be searched and sorted from this table, joined to Attendee.
 */
@DatabaseTable
public class AttendeeEvent {
    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;

    @DatabaseField
    public String appEventId;

    @DatabaseField(foreign = true, columnName = "attendeeId")
    public Attendee attendee;

    @DatabaseField
    public String _search;

    public void populateByEventAndAttendee(AppEvent appEvent, Attendee attendee) {
        this.appEventId = appEvent.id;
        this.attendee = attendee;
        this._search = Tools.createSearchField(attendee.name, attendee.title, attendee.company);
    }
}
