package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An interest an attendee can search for or offer in the match system; the app config sends the
 * list.
 */
@DatabaseTable
public class MatchItem {
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public Integer position;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    public void parseFromParse(com.valreren.app.parser.gson.data.MatchItem item) {
        this.id = item.id;
        this.name = item.name;
        this.position = item.position;
        this.updatedAt = item.updated_at != null ? new Date(item.updated_at * 1000) : null;
    }
}
