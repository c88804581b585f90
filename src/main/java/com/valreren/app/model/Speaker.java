/*
 * Holds a speaker stored by ORMLite, filled either from a parsed JSON tree or from a database
 * Cursor. The two sources use different key names: the tree uses names such as "id", "social_nets"
 * and "has_ratings", while the cursor uses the column names "_id", "socialNets" and "hasRatings".
 * The photo and social networks are kept as JSON text and turned into Photo and SocialNet objects
 * on demand. The contact list shown to the user puts the email and web links ahead of the parsed
 * networks. The speaker can be rated under the object type "speakers".
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable
public class Speaker extends BaseDocument implements IdInterface, SearchableInterface, Serializable, Ratingable, Categorizable {

    /**
     * Also the database column name of id, which lets parseFromCursor read it back.
     */
    public static final String KEY_ID =  "_id";
    public static final String KEY_NAME =  "name";
    public static final String KEY_TITLE  =  "title";
    /**
     * Matches the column ORMLite derives from the categoryId field name, used when reading from a
     * Cursor.
     */
    public static final String KEY_CATEGORY  =  "categoryId";

    public @DatabaseField(columnName = KEY_ID) String id;
    public @DatabaseField String name;
    public @DatabaseField String photo;
    public @DatabaseField String title;
    public @DatabaseField String email;
    public @DatabaseField String bio;
    public @DatabaseField String url;
    public @DatabaseField String categoryId;
    public @DatabaseField Integer position;
    public @DatabaseField String tags;
    public @DatabaseField String socialNets;
    public @DatabaseField String appEventId;
    public @DatabaseField String _search;
    public @DatabaseField Boolean hasRatings;

    /**
     * Reused and repopulated on every getPhotoObject call.
     */
    protected Photo photoObject = new Photo();
    /**
     * Built lazily on first request and then cached.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;

    public Photo getPhotoObject(){
        this.photoObject.populate(photo);
        return this.photoObject;
    }

    private SocialNet getSocialNetEmail(){
        SocialNet net = new SocialNet();
        net.icon = "email";
        net.url = this.email;
        return net;
    }

    private SocialNet getSocialNetUrl(){
        SocialNet net = new SocialNet();
        net.icon = "web";
        net.url = this.url;
        return net;
    }

    /**
     * Built once, so later changes to email, url or socialNets are not reflected. Both entries are
     * inserted at index 0, so the email added last ends up first. For example, parsed networks
     * [twitter] with both url and email set give [email, web, twitter]. The url must be non-blank
     * after trimming, but the email only needs to be non-null.
     */
    public ArrayList<SocialNet> getSocialNetsObject(){
        if(this.socialNetsArrayObject == null){
            this.socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);

            if(this.url != null && !this.url.trim().isEmpty()){
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }
            if(this.email != null){
                this.socialNetsArrayObject.add(0, getSocialNetEmail());
            }
        }

        return this.socialNetsArrayObject;
    }

    /**
     * Returns a single entry, the photo's list image.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> array = new ArrayList<String>();
        Photo photo = this.getPhotoObject();
        array.add(photo.list);
        return array;
    }

    /**
     * appEventId is set only when appEvent is non-null, and categoryId only when a category object
     * is present.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> tree, AppEvent appEvent){
        this.id = (String) BaseParser.getValue(tree, "id");
        this.name = (String) BaseParser.getValue(tree, Speaker.KEY_NAME);
        this.photo = BaseParser.getValueJson(tree, "photo");
        this.title = (String) BaseParser.getValue(tree, Speaker.KEY_TITLE);
        this.email = (String) BaseParser.getValue(tree, "email");
        this.bio =  (String) BaseParser.getValue(tree, "bio");
        this.url = (String) BaseParser.getValue(tree, "url");
        this.position = BaseParser.getIntValue(tree, "position");
        this.tags = BaseParser.getValueJson(tree, "tags");
        this.socialNets = BaseParser.getValueJson(tree, "social_nets");

        Object category =  BaseParser.getValue(tree, "category");

        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }

        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }

        this.hasRatings = BaseParser.getBoolean(tree, "has_ratings");
    }

    /**
     * Reads the stored columns back without touching appEventId or _search, which keep their
     * current values.
     */
    public void parseFromCursor(Cursor cursor){
        this.id = BaseParser.getString(cursor, Speaker.KEY_ID);
        this.name = BaseParser.getString(cursor, Speaker.KEY_NAME);
        this.photo = BaseParser.getValueJson(cursor, "photo");
        this.title = BaseParser.getString(cursor, Speaker.KEY_TITLE);
        this.email = BaseParser.getString(cursor, "email");
        this.bio =  BaseParser.getString(cursor, "bio");
        this.url = BaseParser.getString(cursor, "url");
        this.position = BaseParser.getIntValue(cursor, "position");
        this.tags = BaseParser.getValueJson(cursor, "tags");
        this.socialNets = BaseParser.getValueJson(cursor, "socialNets");

        this.categoryId = BaseParser.getString(cursor, Speaker.KEY_CATEGORY);

        this.hasRatings = BaseParser.getBoolean(cursor, "hasRatings");

    }

    @Override
    public String getId(){
        return this.id;
    }

    @Override
    public String getCategory(){
        return this.categoryId;
    }

    @Override
    protected String getTags(){
        return this.tags;
    }

    @Override
    public String getColor(){
        return null;
    }

    @Override
    public void setSearchField() {
        // Search text combines the name, the title and the bio.
        this._search = Tools.createSearchField(this.name, this.title, this.bio);
    }

    /**
     * Identifies this kind of object to the rating logic; the rated id is the speaker id.
     */
    @Override
    public String getRatingableObjectType() {
        return "speakers";
    }

    @Override
    public String getRatinableId() {
        return this.getId();
    }
}
