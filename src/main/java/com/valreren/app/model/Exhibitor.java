/*
 * Persists an exhibitor as an ORMLite row keyed by id, filled either from a raw JSON map or from a
 * typed ExhibitorResponseItem. Nested values such as the photo, map document and social nets are
 * kept as JSON strings and turned back into objects on demand. getPhotoObject refills a Photo
 * holder, and getMapsIds reads the map document's id. getSocialNetsObject builds and caches a list
 * of social nets with the website and e-mail put first. equals compares content fields only.
 */
package com.valreren.app.model;

import androidx.annotation.Nullable;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Objects;

@DatabaseTable
public class Exhibitor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    public static final String KEY_NAME = "name";

    /**
     * id = true makes this column the ORMLite primary key, so lookups and updates by id go through
     * it.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;

    @DatabaseField
    public String _search;

    @DatabaseField
    public String photo;

    @DatabaseField
    public String name;

    @DatabaseField
    public String email;

    @DatabaseField
    public String description;

    @DatabaseField
    public String url;

    @DatabaseField
    public String mapDocument;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String socialNets;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String categoryId;

    /**
     * Helper objects that are not stored in the database. photoObject is refilled from photo on
     * every getPhotoObject call, while socialNetsArrayObject is built once.
     */
    protected Photo photoObject = new Photo();
    protected ArrayList<SocialNet> socialNetsArrayObject;

    /**
     * Parses from a raw map and needs a non-null appEvent, since appEventId is read from it.
     */
    @Deprecated
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonExhibitor, AppEvent appEvent) {

        this.id = (String) BaseParser.getValue(jsonExhibitor, "id");
        this.name = (String) BaseParser.getValue(jsonExhibitor, "name");
        this.description = (String) BaseParser.getValue(jsonExhibitor, "description");
        this.photo = BaseParser.getValueJson(jsonExhibitor, "photo");
        this.url = (String) BaseParser.getValue(jsonExhibitor, "url");
        this.email = (String) BaseParser.getValue(jsonExhibitor, "email");
        this.mapDocument = BaseParser.getValueJson(jsonExhibitor, "map_document");
        this.tags = BaseParser.getValueJson(jsonExhibitor, "tags");
        this.socialNets = BaseParser.getValueJson(jsonExhibitor, "social_nets");
        this.position = BaseParser.getIntValue(jsonExhibitor, "position");
        this.appEventId = appEvent.id;

        Object category = BaseParser.getValue(jsonExhibitor, "category");
        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }


    }

    /**
     * Typed counterpart of parseFromLinkedTreeMap. Nested objects are stored as JSON text through
     * their own converters, and an absent photo, map document, social nets or category leaves
     * null. The event id comes from the response itself.
     */
    public void parseFromResponse(ExhibitorResponseItem json) {
        this.id = json.id;
        this.name = json.name;
        this.description = json.description;
        this.photo = json.photo != null ? json.photo.toJson3() : null;
        this.url = json.url;
        this.email = json.email;
        this.mapDocument = json.map_document != null ? json.map_document.toJson2() : null;
        this.tags = json.tags.toJson5();
        this.socialNets = json.social_nets != null ? json.social_nets.toJson4() : null;
        this.position = json.position;
        this.categoryId = json.category != null ? json.category.id : null;
        this.appEventId = json.getEventId();
    }

    /**
     * map_document holds a single object, so the list has at most one id. Gson returns null for a
     * null string, which gives an empty list.
     */
    public ArrayList<String> getMapsIds() {
        ArrayList<String> mapsIds = new ArrayList<String>();
        Gson gson = new Gson();
        java.util.Map<String, Object> mapValue = gson.fromJson(this.mapDocument, java.util.Map.class);

        if (mapValue != null) {
            mapsIds.add((String) mapValue.get("id"));
        }
        return mapsIds;
    }

    public Photo getPhotoObject() {
        photoObject.populate(this.photo);
        return photoObject;
    }

    /**
     * Built once from the parsed nets. The website is then inserted at index 0, and after it the
     * e-mail at index 0, so nets [twitter] with both set become [email, web, twitter]. Later
     * changes to url, email or socialNets are not picked up.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            this.socialNetsArrayObject = SocialNet.populateSocialNets(this.socialNets);
            if (this.url != null) {
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }
            if (this.email != null) {
                this.socialNetsArrayObject.add(0, getSocialNetEmail());
            }
        }
        return socialNetsArrayObject;
    }

    /**
     * Returns a one-entry list holding the photo's listUncropped URL, read after the Photo holder
     * is refilled.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> downloadFiles = new ArrayList<String>();
        // photo
        downloadFiles.add(getPhotoObject().listUncropped);
        return downloadFiles;
    }

    private SocialNet getSocialNetUrl() {
        SocialNet socialNetObject = new SocialNet();
        // Wraps the website as a SocialNet with icon "web", so it sits in the same list as the
        // parsed nets.
        socialNetObject.icon = "web";
        socialNetObject.url = this.url;
        return socialNetObject;
    }

    private SocialNet getSocialNetEmail() {
        SocialNet socialNetObject = new SocialNet();
        socialNetObject.icon = "email";
        socialNetObject.url = this.email;
        return socialNetObject;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Exhibitor exhibitor = (Exhibitor) o;
        return Objects.equals(name, exhibitor.name) && Objects.equals(description, exhibitor.description) && Objects.equals(photo, exhibitor.photo) && Objects.equals(url, exhibitor.url) && Objects.equals(email, exhibitor.email) && Objects.equals(mapDocument, exhibitor.mapDocument) && Objects.equals(tags, exhibitor.tags) && Objects.equals(socialNets, exhibitor.socialNets) && Objects.equals(position, exhibitor.position) && Objects.equals(categoryId, exhibitor.categoryId);
    }

    @Override
    public String getCategory() {
        return this.categoryId;
    }

    @Override
    public String getColor() {
        return null;
    }

    @Override
    protected String getTags() {
        return this.tags;
    }

    @Override
    public void setSearchField() {
        // The search text combines name and description.
        this._search = Tools.createSearchField(
                this.name,
                this.description
        );
    }
}
