/*
 * An ORMLite table of tags for each event, filled from a generic parsed map and recording when
 * each tag was last updated. The adapter reads its id and name through the tag menu interface.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Tag2 implements TagMenuAdapter.TagMenuAdapterInterface {
    /**
     * The primary key is the id from the parsed map, so a row with the same id replaces the
     * earlier one.
     */
    @DatabaseField(id = true, columnName = "_id")
    protected String id;

    @DatabaseField
    protected String name;

    @DatabaseField
    protected String appEventId;

    /**
     * DATE_LONG stores the date as a millisecond long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date updatedAt;

    /**
     * appEvent must not be null. updated_at is converted by BaseParser.getDateValue, and a missing
     * key gives whatever that helper returns.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent){
        this.id         = (String) BaseParser.getValue(map, "id");
        this.name       = (String) BaseParser.getValue(map, "name");
        this.appEventId = appEvent.id;
        this.updatedAt  = BaseParser.getDateValue(map, "updated_at");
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

    public Date getUpdatedAt() {
        return updatedAt;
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

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
