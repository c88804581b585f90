/*
 * Holds one map location record that ORMLite stores in its own table. parseFromLinkedTreeMap fills
 * it from a parsed JSON tree, keeping the nested image and tags as JSON text and the coordinates
 * as strings. The image text is turned into a Photo on demand, and that Photo supplies the URL for
 * download. hasLocation and setSearchField read the parsed fields, so they give meaningful results
 * only after parsing.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Map extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    public final static String KEY_NAME = "name";

    public @DatabaseField(columnName = "_id") String id;
    public @DatabaseField String name;
    public @DatabaseField String description;
    public @DatabaseField String image;
    public @DatabaseField String longitude;
    public @DatabaseField String latitude;
    public @DatabaseField String address;
    public @DatabaseField Integer position;
    public @DatabaseField String tags;
    public @DatabaseField String categoryId;
    public @DatabaseField String appEventId;
    public @DatabaseField String _search;

    /**
     * One Photo per record, reused on every call; getImageObject repopulates it each time, so
     * later changes to image are picked up.
     */
    protected Photo imageObject = new Photo();

    public Photo getImageObject(){
        this.imageObject.populate(this.image);
        return imageObject;
    }

    /**
     * Returns exactly one entry: the uncropped list image of the freshly populated Photo.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> array = new ArrayList<String>();
        array.add(this.getImageObject().listUncropped);

        return array;
    }

    /**
     * Overwrites only the fields it reads; appEventId and categoryId keep their previous values
     * when their inputs are absent.
     */
    public void parseFromLinkedTreeMap(java.util.Map tree, AppEvent appEvent){
        this.id = (String) BaseParser.getValue(tree, "id");
        this.name = (String) BaseParser.getValue(tree, Map.KEY_NAME);
        this.description =  (String) BaseParser.getValue(tree, "description");
        this.image = BaseParser.getValueJson(tree, "image");
        // String.valueOf turns a null value into the text "null" and a number into its decimal
        // text, so a missing coordinate is stored as "null" rather than as null.
        this.longitude = String.valueOf(BaseParser.getValue(tree, "longitude"));
        this.latitude =  String.valueOf(BaseParser.getValue(tree, "latitude"));
        this.address = (String) BaseParser.getValue(tree, "address");
        this.position = BaseParser.getIntValue(tree, "position");
        this.tags =   BaseParser.getValueJson(tree, "tags");
        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

        // Category arrives as a nested object, and only its id is kept.
        Object category =  BaseParser.getValue(tree, "category");

        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    @Override
    public String getCategory(){
        return this.categoryId;
    }

    @Override
    public String getColor(){
        return null;
    }

    @Override
    public String getId(){
        return this.id;
    }

    @Override
    protected String getTags(){
        return this.tags;
    }

    /**
     * Checks for the literal text "null" as well as real null, because of how the coordinates are
     * stringified during parsing; for example, a missing latitude stored as "null" makes this
     * return false.
     */
    public boolean hasLocation() {
        return (this.latitude!= null && this.longitude!= null && !this.latitude.toLowerCase().equals("null") && !this.longitude.toLowerCase().equals("null"));
    }

    /**
     * Builds the stored search text from the name and the description.
     */
    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }
}
