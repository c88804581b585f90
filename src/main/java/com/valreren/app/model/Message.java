/*
 * Builds a message from one of two sources. One is the API's JSON map, which needs the id of the
 * thread it belongs to. The other is a database cursor row, read by the column names the fields
 * map to. In both cases the sender stays JSON text, and getSenderObject turns it into an Attendee
 * only when first asked.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One private message of a thread: {id, body, created_at, sender}; the sender attendee is kept as
 * its JSON text.
 */
@DatabaseTable
public class Message {
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField
    public String messageThreadId;

    @DatabaseField
    public String body;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date createdAt;

    @DatabaseField
    public String sender;

    /**
     * This is not a database field; getSenderObject fills it. Neither parse method resets it, so a
     * cached attendee outlives a later change of sender.
     */
    Attendee senderObject;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree, String messageThreadId) {
        this.id = (String) BaseParser.getValue(tree, "id");
        this.body = (String) BaseParser.getValue(tree, "body");
        this.createdAt = BaseParser.getDateValue(tree, "created_at");
        // The nested sender object is stored as JSON text so it fits one column. The thread id
        // comes from the caller, not from the map.
        this.sender = BaseParser.getValueJson(tree, "sender");
        this.messageThreadId = messageThreadId;
    }

    public void parseFromCursor(Cursor cursor) {
        // Column names here must match the stored field names, with the id in _id.
        this.id = BaseParser.getString(cursor, "_id");
        this.messageThreadId = BaseParser.getString(cursor, "messageThreadId");
        this.body = BaseParser.getString(cursor, "body");
        this.createdAt = BaseParser.getDateValue(cursor, "createdAt");
        this.sender = BaseParser.getString(cursor, "sender");
    }

    /**
     * Parsed once from the sender JSON and cached.
     */
    public Attendee getSenderObject() {
        if (senderObject == null) {
            senderObject = new Attendee();
            // A null sender makes Gson return null, which leaves an empty Attendee. That empty
            // attendee is still cached, so later calls return it without parsing again.
            java.util.Map map = new Gson().fromJson(sender, java.util.Map.class);
            if (map != null) {
                senderObject.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) map);
            }
        }
        return senderObject;
    }
}
