package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A private note the user wrote on an item (entity_type is its section type, entity_id its id);
 * times are epoch milliseconds.
 */
@DatabaseTable(tableName = "Note")
public class Note {
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    /** Empty, not null, for a new note: the editor puts its cursor at the end of the text. */
    @DatabaseField
    public String content = "";

    @DatabaseField
    public String entity_type;

    @DatabaseField
    public String entity_id;

    @DatabaseField
    public String user_id;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public Long created_at;

    @DatabaseField
    public Long updated_at;

    /**
     * A note gets its id when it is first saved.
     */
    public boolean isNew() {
        return id == null;
    }
}
