/*
 * Holds a content page stored by ORMLite and filled from a parsed JSON tree. The page can carry
 * inline HTML and a URL. It is linked to its event and, when present, to the id of a nested
 * category object. The search text is built from the title alone.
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
public class Page implements IdInterface, SearchableInterface, Categorizable {

    public static final String KEY_TITLE  = "title";

    public @DatabaseField(columnName = "_id") String id;
    public @DatabaseField String title;
    public @DatabaseField String html;
    public @DatabaseField String url;
    public @DatabaseField String tags;
    public @DatabaseField Integer position;
    public @DatabaseField String appEventId;
    public @DatabaseField String categoryId;
    public @DatabaseField String _search;

    /**
     * appEvent must be non-null here; unlike in the other models, its id is read without a check,
     * so null throws NullPointerException.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree, AppEvent appEvent){
        this.id = (String) BaseParser.getValue(tree, "id");
        this.title = (String) BaseParser.getValue(tree, Page.KEY_TITLE);
        this.html = (String) BaseParser.getValue(tree, "html");
        this.url = (String) BaseParser.getValue(tree, "url");
        this.tags = BaseParser.getValueJson(tree, "tags");
        this.position = BaseParser.getIntValue(tree, "position");
        this.appEventId = appEvent.id;

        // Only the nested category's id is kept; without a category the previous categoryId stays.
        Object category =  BaseParser.getValue(tree, "category");

        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    @Override
    public String getId(){
        return this.id;
    }

    /**
     * Pages carry no color of their own.
     */
    @Override
    public String getColor(){
        return null;
    }

    @Override
    public String getCategory(){
        return this.categoryId;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.title);
    }
}
