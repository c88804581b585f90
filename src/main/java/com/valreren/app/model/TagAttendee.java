/*
 * A join table that links a Tag to an Attendee in a many-to-many relation. Both foreign columns
 * share one unique index name, so they form one composite unique key and each tag and attendee
 * pair can be stored only once.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TagAttendee {
    public static final String TAG_ID_FIELD_NAME = "tag_id";
    public static final String ATTENDEE_ID_FIELD_NAME = "attendee_id";
    /**
     * A surrogate key generated by the database, because the pair itself is not the primary key.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * foreignAutoRefresh loads the whole Tag row when a link is read, not only its id.
     */
    @DatabaseField(foreign = true,
            foreignAutoRefresh = true,
            columnName = TAG_ID_FIELD_NAME,
            uniqueIndexName = "unique_tag_attendee_ids")
    private Tag tag;

    @DatabaseField(foreign = true,
            foreignAutoRefresh = true,
            columnName = ATTENDEE_ID_FIELD_NAME,
            uniqueIndexName = "unique_tag_attendee_ids")
    private Attendee attendee;

    /**
     * ORMLite needs a constructor with no arguments to build rows it reads.
     */
    public TagAttendee(){};

    public TagAttendee(Tag tag, Attendee attendee){
        this.attendee = attendee;
        this.tag      = tag;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public int getId() {
        return id;
    }

    public Tag getTag() {
        return tag;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
