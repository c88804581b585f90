/*
 * Stores one agenda session as an ORMLite row and converts the server's JSON for it into that row.
 * parseFromLinkedTreeMap copies plain values straight into fields and keeps nested objects
 * (session, voting track, map document, tags) as JSON text. The getters later re-parse that text
 * with Gson to return speaker, file and map ids, the voting track or the map. It also supplies the
 * sort date, search text, rating type and category that its interfaces ask for.
 */
package com.valreren.app.model;

import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class AgendaItem extends BaseDocument implements DatableComparator, IdInterface, SearchableInterface, Serializable, Ratingable, Categorizable {

    /**
     * Column name for id, so the key column is stored as _id rather than id.
     */
    public final static String FIELD_ID = "_id";
    public static final String DAY_FORMAT_TEXT = "dd/MM/yyyy";
    public final static String KEY_TITLE = "title";
    public final static String KEY_DATE_FROM = "dateFrom";
    public final static String KEY_DATE_TO = "dateTo";

    @DatabaseField
    public Boolean allowComments;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

    @DatabaseField
    public String categoryId;

    @DatabaseField(columnName = FIELD_ID)
    public String id;

    @DatabaseField
    public String _search;

    @DatabaseField
    public String tags;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;

    @DatabaseField
    public String url;

    @DatabaseField
    public String stream_html;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;

    @DatabaseField
    public String session;

    @DatabaseField
    public String votingTrack;

    @DatabaseField
    public String mapDocument;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String color;

    @DatabaseField
    public Boolean hasQuestions;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateFrom;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateTo;

    @DatabaseField
    public Boolean hasRatings;

    public boolean canSendQuestions() {
        Date currentDate = new Date();
        // Inclusive at both ends; both question dates must be set, since compareTo with a null
        // argument throws NullPointerException.
        return (currentDate.compareTo(questionsDateFrom) >= 0 && currentDate.compareTo(questionsDateTo) <= 0);
    }

    @Override
    public Date getDateToCompare() {
        // Shifts the start by the offset DateHelper reports for that date, in milliseconds because
        // it is added to getTime(); e.g. a start of 1000000 with an offset of 3600000 compares as
        // 4600000.
        long timestamp = this.dateFrom.getTime() + DateHelper.getOffsetBetweenAppAndMobile(this.dateFrom);
        return new Date(timestamp);
    }

    public ArrayList<String> getDocumentsIds() {

        ArrayList<String> list = new ArrayList<String>();
        // Fully qualified because Map in this package is the model class used by getMap. Gson
        // returns null for a null session string, which yields an empty list.
        java.util.Map session = new Gson().fromJson(this.session, java.util.Map.class);
        if (session != null) {
            // If the session has no "files" key this is null and no ids are added.
            ArrayList<LinkedTreeMap> files = (ArrayList<LinkedTreeMap>) session.get("files");

            for (LinkedTreeMap map : files != null ? files : new ArrayList<LinkedTreeMap>()) {
                // Each file entry must hold its id as a JSON string; an entry without an id adds
                // null to the list.
                list.add((String) map.get("id"));
            }
        }
        return list;
    }

    public ArrayList<String> getMapsIds() {

        ArrayList<String> list = new ArrayList<String>();
        // Yields at most one id, that of the single map document.
        java.util.Map map = new Gson().fromJson(this.mapDocument, java.util.Map.class);
        if (map != null) {
            String id = (String) map.get("id");
            if (id != null) {
                list.add(id);
            }
        }

        return list;
    }

    public String getOnlyDate() {
        // Uses the device's default locale and the default date style, not DAY_FORMAT_TEXT.
        return DateFormat.getDateInstance().format(dateFrom);
    }

    public ArrayList<String> getSpeakersIds() {

        ArrayList<String> list = new ArrayList<String>();
        java.util.Map session = new Gson().fromJson(this.session, java.util.Map.class);
        if (session != null) {
            // Same as files: a session without "speakers" adds no ids.
            ArrayList<LinkedTreeMap> speakers = (ArrayList<LinkedTreeMap>) session.get("speakers");

            for (LinkedTreeMap map : speakers != null ? speakers : new ArrayList<LinkedTreeMap>()) {
                list.add((String) map.get("id"));
            }
        }
        return list;
    }

    public VotingTrack getVotingTrack() {
        // A null or absent voting track gives a null map, so the method returns null rather than
        // an empty track.
        java.util.Map trackMap = new Gson().fromJson(this.votingTrack, java.util.Map.class);
        if (trackMap != null) {
            return new VotingTrack(trackMap);
        }
        return null;
    }


    @Override
    public void setSearchField() {
        // Builds _search from title and description through Tools.createSearchField; call it after
        // changing either field so the stored search text stays current.
        this._search = Tools.createSearchField(this.title, this.description);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    protected String getTags() {
        return this.tags;
    }

    @Override
    public String getRatingableObjectType() {
        // A fixed type tag that, together with getRatinableId, identifies this item for ratings.
        return "agenda";
    }

    @Override
    public String getRatinableId() {
        return getId();
    }

    private Map getMap() {
        // Treats the literal text "null" like a missing document.
        if (this.mapDocument != null && !this.mapDocument.equals("null")) {
            Map map = new Map();
            map.parseFromLinkedTreeMap(new Gson().fromJson(this.mapDocument, java.util.Map.class), null);
            return map;
        } else {
            return null;
        }
    }

    public String getMapsToString() {
        // Returns an empty string when there is no map; otherwise getMap parses the document a
        // second time to read the name.
        if (getMap() == null) {
            return "";
        } else {
            return getMap().name;
        }
    }

    /**
     * Requires a non-null appEvent, whose id ties the item to its event. Keys are the server's
     * snake_case names, and nested objects go through getValueJson and are kept as JSON text for
     * the getters above.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> object, AppEvent appEvent) {

        this.id = (String) BaseParser.getValue(object, "id");
        this.dateFrom = BaseParser.getDateValue(object, "date_from");
        this.allowComments = BaseParser.getBoolean(object, "allows_comments");
        this.votingTrack = BaseParser.getValueJson(object, "voting_track");
        this.url = (String) BaseParser.getValue(object, "url");
        this.dateTo = BaseParser.getDateValue(object, "date_to");
        this.title = (String) BaseParser.getValue(object, "title");
        this.description = (String) BaseParser.getValue(object, "description");
        this.mapDocument = BaseParser.getValueJson(object, "map_document");
        this.tags = BaseParser.getValueJson(object, "tags");
        this.session = BaseParser.getValueJson(object, "session");
        this.hasQuestions = BaseParser.getBoolean(object, "has_questions");
        this.questionsDateFrom = BaseParser.getDateValue(object, "questions_date_from");
        this.questionsDateTo = BaseParser.getDateValue(object, "questions_date_to");
        this.hasRatings = BaseParser.getBoolean(object, "has_ratings");
        this.color = (String) BaseParser.getValue(object, "color");
        this.stream_html = (String) BaseParser.getValue(object, "stream_html");
        this.appEventId = appEvent.id;

        Object category = BaseParser.getValue(object, "category");
        // Only the category's id is kept; an item without a category leaves categoryId as it was.
        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    @Override
    public String getColor() {
        return this.color;
    }

    @Override
    public String getCategory() {
        // Returns the category id, not a category name.
        return this.categoryId;
    }
}
