/*
 * Persists a downloadable document (name, description, file name, URL, category and tags) parsed
 * from a JSON map. It exposes the document through the categorizable, searchable and openable
 * interfaces. getSuffix works out the file extension from the URL first and falls back to the
 * stored filename.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Document extends BaseDocument implements IdInterface, SearchableInterface, Categorizable, Openable {

    public final static String KEY_NAME = "name";

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String _search;

    @DatabaseField
    public String filename;

    @DatabaseField
    public String description;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String url;

    /**
     * appEvent may be null, as when BaseGenericItem.getDocuments parses nested files; appEventId
     * is then left unset.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonDocument, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(jsonDocument, "id");
        this.name = (String) BaseParser.getValue(jsonDocument, KEY_NAME);
        this.description = (String) BaseParser.getValue(jsonDocument, "description");
        this.filename = (String) BaseParser.getValue(jsonDocument, "filename");
        this.url = (String) BaseParser.getValue(jsonDocument, "url");

        this.tags = BaseParser.getValueJson(jsonDocument, "tags");

        this.position = BaseParser.getIntValue(jsonDocument, "position");
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

        // Only the nested category's id is stored.
        Object category = BaseParser.getValue(jsonDocument, "category");
        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getCategory() {
        return this.categoryId;
    }

    @Override
    public String filename() {
        return this.filename;
    }

    /**
     * Returns everything from the last dot, dot included; for example, "slides.v2.pdf" gives
     * ".pdf".
     */
    @Override
    public String getExtension() {
        return filename.substring(filename.lastIndexOf("."));
    }

    @Override
    protected String getTags() {
        return this.tags;
    }

    @Override
    public String getColor() {
        return null;
    }


    @Override
    public void setSearchField() {
        // The search text combines name and description.
        this._search = Tools.createSearchField(
                this.name,
                this.description
        );
    }

    @Override
    public String url() {
        return this.url;
    }

    /**
     * Tries the last path segment of url first; for example, "files/report.pdf" gives ".pdf". A
     * null url, or a segment without a dot, throws and is caught, and filename is used instead;
     * for example, "report.docx" gives ".docx". If neither has a dot, the result is the empty
     * string.
     */
    @Override
    public String getSuffix() {
        String suffix = "";

        try {
            // lastIndexOf returns -1 when there is no slash, so adding 1 makes the whole url the
            // file name.
            String fileName = this.url.substring(this.url.lastIndexOf('/')+1);
            suffix = fileName.substring(fileName.lastIndexOf("."));
            if (!suffix.equals("")){
                return suffix;
            }
        } catch (StringIndexOutOfBoundsException | NullPointerException e) {
        }

        try {
            suffix = this.filename.substring(this.filename.lastIndexOf("."));
        } catch (StringIndexOutOfBoundsException e) {
        }

        return suffix;
    }
}
