/*
 * A tag with an id, a name and an owning event id, marked with ORMLite field annotations and used
 * as an item by the tag menu adapter.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;

public class Tag implements TagMenuAdapter.TagMenuAdapterInterface {
    public static final String KEY_NAME = "name";
    @DatabaseField(id = true, columnName = "_id")
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String appEventId;

    public Tag(){}

    public Tag(String id, String name, String appEventId){
        this.id = id;
        this.name = name;
        this.appEventId = appEventId;
    }

    /**
     * Sets only the id, as the MD5 of the given name; the name field itself is left unchanged.
     */
    public void assign(String name){
        this.id = Tools.md5(name);
    }

    public String getAppEventId() {
        return appEventId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setAppEventId(String appEventId) {
        this.appEventId = appEventId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name, so views that render items with toString show the tag name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
