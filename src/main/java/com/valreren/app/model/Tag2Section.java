/*
 * Row of an OrmLite table that links a section of an event to a Tag2. All three id columns belong
 * to unique_tag2_section_ids, so the database refuses a repeated event, section and tag trio.
 */
package com.valreren.app.model;

import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links one Tag2 to one section of an event (unique per event, section and tag).
 */
@DatabaseTable
public class Tag2Section implements Tag2EntityInterface {
    /**
     * Filled by the database when the row is created.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(uniqueIndexName = "unique_tag2_section_ids")
    private String appEventId;

    /**
     * The section id, stored as section_id; getItemId from the shared Tag2 interface returns it.
     */
    @DatabaseField(columnName = "section_id", uniqueIndexName = "unique_tag2_section_ids")
    private String itemId;

    @DatabaseField(columnName = "tag_id", uniqueIndexName = "unique_tag2_section_ids")
    private String tagId;

    public String getAppEventId() {
        return appEventId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public String getTagId() {
        return tagId;
    }

    public void setAppEventId(String appEventId) {
        this.appEventId = appEventId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
