/*
 * A video row in ORMLite, filled from a generic parsed map, with an optional category id and the
 * tags kept as JSON text. It serves as a searchable and categorizable item, and its search text is
 * built from the name alone.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Video implements IdInterface, SearchableInterface, Categorizable {
    public static final String KEY_NAME = "name";

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String url;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String _search;

    @DatabaseField
    public String appEventId;


    /**
     * When appEvent is null, appEventId keeps its earlier value. The category is a nested object
     * and only its "id" is kept, so categoryId stays unchanged when there is no category.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> map, AppEvent appEvent) {
        this.id         = (String) BaseParser.getValue(map, "id");
        this.name       = (String) BaseParser.getValue(map, "name");
        this.url        = (String) BaseParser.getValue(map, "url");
        this.tags       = BaseParser.getValueJson(map, "tags");
        this.position   = BaseParser.getIntValue(map, "position");
        if(appEvent != null)
            this.appEventId = appEvent.id;
        Object category = BaseParser.getValue(map, "category");
        if(category != null)
            this.categoryId = (String) BaseParser.getValue(category, "id");
    }

    @Override
    public String getCategory() {
        return this.categoryId;
    }

    /**
     * Videos have no color, so this always returns null.
     */
    @Override
    public String getColor() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Only the name goes into the search column.
     */
    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name);
    }
}
