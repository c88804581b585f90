/*
 * Maps a notification JSON record onto an ORMLite row, flattening the nested section, category and
 * file objects down to their ids. Each row is tied to its event through appEventId.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Communication implements Serializable {

    public static final String FIELD_TITLE = "title";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_SECTION_ID = "section";
    public static final String FIELD_SUBTITLE = "subtitle";

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String subtitle;

    @DatabaseField
    public String description;

    @DatabaseField
    public String file;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String category;

    @DatabaseField
    public String section;

    /**
     * ORMLite stores this as a long of epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public  Date updatedAt;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonNotification, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(jsonNotification, "id");
        this.title = (String) BaseParser.getValue(jsonNotification, "title");
        this.subtitle = (String) BaseParser.getValue(jsonNotification, "subtitle");
        this.description = (String) BaseParser.getValue(jsonNotification, "description");
        Object sectionObject = BaseParser.getValue(jsonNotification, "section");
        // Only the nested section's id is kept. The same local variable is then reused for
        // category and file.
        this.section = (String) BaseParser.getValue(sectionObject, "id");
        sectionObject = BaseParser.getValue(jsonNotification, "category");
        // A missing category leaves null, and a missing file below likewise leaves file null.
        this.category = sectionObject != null ? (String) BaseParser.getValue(sectionObject, "id") : null;
        sectionObject = BaseParser.getValue(jsonNotification, "file");
        if (sectionObject != null) {
            this.file = (String) BaseParser.getValue(sectionObject, "id");
        }
        this.updatedAt = BaseParser.getDateValue(jsonNotification, "updated_at");
        this.appEventId = appEvent.id;
    }

    /**
     * True only when a file id was stored during parsing.
     */
    public boolean hasFile() {
        return this.file != null;
    }
}
