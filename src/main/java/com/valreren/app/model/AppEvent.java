/*
 * Holds one event as an ORMLite row, filled from a parsed Event by parse or built by
 * App.eventFromApiApp. Photo and tags arrive as structured values and are kept as Gson JSON text.
 * getPhotoObject turns the photo text back into a single reused Photo on each call, and getTags
 * hands the tags text to BaseDocument. setSearchField fills _search from name and description.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.parser.gson.data.Event;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class AppEvent extends BaseDocument implements SearchableInterface, Serializable   {
    /**
     * Query column names for the downloaded flag and the start date; they match the field names
     * because ORMLite names columns after fields by default.
     */
    public static final String KEY_DOWNLOADED = "downloaded";
    public static final String KEY_DATE_FROM = "dateFrom";

    /**
     * Status codes for an event that is running, upcoming or over; nothing here assigns them.
     */
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMING = 2;
    public static final int STATUS_FINISHED = 3;

    @DatabaseField(id = true, columnName = "_id") public String id;
    @DatabaseField public String name;
    @DatabaseField public String description;
    public Boolean needs_introduce_download_code = false; // Not persisted
    @DatabaseField public String webLogo;
    @DatabaseField public String photo;
    /**
     * Created once in the constructor and refilled by getPhotoObject, so every caller gets the
     * same instance.
     */
    protected Photo photoObject;
    @DatabaseField public String appLogo;
    @DatabaseField public String webHomePageText;
    @DatabaseField public Integer version;
    @DatabaseField public String tags;
    @DatabaseField public Boolean allowComments;
    @DatabaseField(dataType = DataType.DATE_LONG) public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG) public Date dateTo;
    @DatabaseField public String timezone;
    @DatabaseField public String hashtag;
    @DatabaseField public Boolean showSponsorsOrderedAtHome;
    @DatabaseField public Boolean questions_to_speaker_with_voting;
    @DatabaseField public String event_id;
    @DatabaseField public String app_id;
    @DatabaseField public String previewCode;
    @DatabaseField public Boolean synLogged = false;
    @DatabaseField public Boolean downloaded = false;
    @DatabaseField public String _search;

    /**
     * ORMLite builds rows through this no-argument constructor, so photoObject also exists for
     * rows loaded from the database.
     */
    public AppEvent() {
        this.photoObject = new Photo();
    }

    /**
     * Adds a leading '#' only when one is missing, so "abc" becomes "#abc" and "#abc" is returned
     * as it is. An empty hashtag is returned as it is.
     */
    public String getHashTagFormatted() {
        if (hashtag == null) return null;
        if (hashtag.isEmpty() || hashtag.charAt(0) == '#') return hashtag;
        return "#" + hashtag;
    }

    public Photo getPhotoObject() {
        // Repopulates from the current photo text on every call, so references returned earlier
        // change as well.
        this.photoObject.populate(this.photo);
        return this.photoObject;
    }

    /**
     * Copies an API event into this row; event_id, app_id, previewCode, synLogged, downloaded and
     * _search are left as they were. Dates are read as seconds and multiplied by 1000 into
     * milliseconds.
     */
    public void parse(Event event) {
        Gson gson = new Gson();
        this.id = event.id;
        this.name = event.name;
        this.description = event.description;
        this.appLogo = event.app_logo;
        this.showSponsorsOrderedAtHome = event.show_sponsors_ordered_at_home;
        this.webLogo = event.web_logo;
        // Serialized with Gson so the structured photo fits a text column; getPhotoObject reads it
        // back.
        this.photo = gson.toJson(event.photo);
        this.webHomePageText = event.web_home_page_text;
        this.version = event.version;
        this.allowComments = event.allow_comments;
        this.tags = gson.toJson(event.tags);
        this.dateFrom = new Date(event.date_from * 1000);
        this.dateTo = new Date(event.date_to * 1000);
        this.timezone = event.timezone;
        this.hashtag = event.hashtag;
        this.needs_introduce_download_code = event.needs_introduce_download_code;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Returns false when the value was never set.
     */
    public Boolean isShowSponsorsOrderedAtHome() {
        return this.showSponsorsOrderedAtHome != null ? this.showSponsorsOrderedAtHome : false;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }
}
