/*
 * Builds a stored category from its JSON map. Plain fields are copied, the nested parent and
 * section objects are reduced to their ids, and the event id is taken from the AppEvent passed in,
 * so rows can be looked up by event and by section.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A category of a section's items. Top-level categories have no parent; level counts from 1.
 */
@DatabaseTable
public class Category implements Serializable {
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField
    public String title;

    @DatabaseField
    public String color;

    @DatabaseField
    public String parent;

    @DatabaseField
    public String sectionId;

    @DatabaseField
    public Integer level;

    @DatabaseField
    public String appEventId;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(tree, "id");
        this.title = (String) BaseParser.getValue(tree, "title");
        this.color = (String) BaseParser.getValue(tree, "color");
        // Parent and section arrive as nested objects and only their id is kept. A missing object
        // leaves the column null.
        Object parentObject = BaseParser.getValue(tree, "parent");
        this.parent = parentObject != null ? (String) BaseParser.getValue(parentObject, "id") : null;
        Object sectionObject = BaseParser.getValue(tree, "section");
        this.sectionId = sectionObject != null ? (String) BaseParser.getValue(sectionObject, "id") : null;
        this.level = BaseParser.getIntValue(tree, "level");
        // appEvent must not be null, since its id is read without a check.
        this.appEventId = appEvent.id;
    }
}
