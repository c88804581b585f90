/*
 * Stores one typed content item (a description, document, video, link or map) as a database row,
 * with its type-specific payload kept as JSON text in itemData. parseFromLinkedTreeMap copies the
 * common fields from a parsed JSON map. saveItemData then picks a private holder class by
 * itemType, fills it and serializes it with Gson. The getters go the other way: each one reparses
 * itemData into a generic map and reads keys named after the holder's Java fields. So the stored
 * keys are "listPhoto" and "socialNets", not the incoming "list_photo" and "social_nets".
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@DatabaseTable
public abstract class BaseGenericItem extends BaseDocument implements IdInterface, SearchableInterface {

    public static final String KEY_TITLE = "title";

    public static final String TYPE_GENERIC_DESCRIPTION = "generic_item_description";
    public static final String TYPE_GENERIC_DOCUMENT = "generic_item_document";
    public static final String TYPE_GENERIC_LINK = "generic_item_link";
    public static final String TYPE_GENERIC_ITEM_MAP = "generic_item_map";
    public static final String TYPE_GENERIC_VIDEO = "generic_item_video";

    public static final int TYPE_GENERIC_DESCRIPTION_INT = 0;
    public static final int TYPE_GENERIC_DOCUMENT_INT = 1;
    public static final int TYPE_GENERIC_LINK_INT = 3;
    public static final int TYPE_GENERIC_VIDEO_INT = 2;
    public static final int TYPE_GENERIC_ITEM_MAP_INT = 4;

    /**
     * Filled only by setSearchField, and only from title.
     */
    @DatabaseField
    public String _search;

    @DatabaseField(columnName = "_id")
    public String id;

    /**
     * Its JSON shape depends on itemType. It is written only when itemType is a key of typeMapInt,
     * so an unknown type leaves the previous value, which is null on a fresh object.
     */
    @DatabaseField
    public String itemData;

    @DatabaseField
    public String title;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String address;

    @DatabaseField
    public String tags;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String itemType;

    /**
     * Lazy cache for getSocialNetsObject. It is not a database column, so it is empty on each
     * freshly loaded row, and it is not refreshed if itemData changes after the first call.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;

    /**
     * Not annotated, so ORMLite does not persist it. Every serialize and parse call on this
     * instance shares it.
     */
    Gson gson = new Gson();

    /**
     * Translates the wire type string into the int used by the switch in saveItemData and returned
     * by getTypeInt. The ints do not follow declaration order: video is 2 and link is 3.
     */
    public static HashMap<String, Integer> typeMapInt = new HashMap<String, Integer>() {{
        put(TYPE_GENERIC_DESCRIPTION, TYPE_GENERIC_DESCRIPTION_INT);
        put(TYPE_GENERIC_DOCUMENT, TYPE_GENERIC_DOCUMENT_INT);
        put(TYPE_GENERIC_VIDEO, TYPE_GENERIC_VIDEO_INT);
        put(TYPE_GENERIC_LINK, TYPE_GENERIC_LINK_INT);
        put(TYPE_GENERIC_ITEM_MAP, TYPE_GENERIC_ITEM_MAP_INT);
    }};


    /**
     * Reads the type-specific keys from the raw map, keeps them in the matching holder and
     * serializes that holder into itemData; fields left null are omitted from the JSON by Gson's
     * default settings.
     */
    private void saveItemData(LinkedTreeMap<String, Object> jsonItem) {
        if (typeMapInt.containsKey(itemType)) {
            switch (typeMapInt.get(itemType)) {
                case TYPE_GENERIC_DESCRIPTION_INT:
                    Description description = new Description();
                    description.photo = BaseParser.getValue(jsonItem, "photo");
                    description.listPhoto = BaseParser.getValue(jsonItem, "list_photo");
                    description.description = BaseParser.getValue(jsonItem, "description");
                    description.round_photo = BaseParser.getBoolean(jsonItem, "round_photo");
                    // Kept as a JSON string, so inside itemData it becomes a string value.
                    // getSocialNetsObject later casts it back to String before parsing it.
                    description.socialNets = BaseParser.getValueJson(jsonItem, "social_nets");

                    this.itemData = gson.toJson(description);
                    break;
                case TYPE_GENERIC_DOCUMENT_INT:
                    Document document = new Document();
                    document.files = BaseParser.getValue(jsonItem, "files");
                    document.listPhoto = BaseParser.getValue(jsonItem, "list_photo");

                    this.itemData = gson.toJson(document);
                    break;
                case TYPE_GENERIC_VIDEO_INT:
                    Video video = new Video();
                    video.videos = BaseParser.getValue(jsonItem, "videos");
                    video.listPhoto = BaseParser.getValue(jsonItem, "list_photo");

                    this.itemData = gson.toJson(video);
                    break;
                case TYPE_GENERIC_LINK_INT:
                    Link link = new Link();
                    // Unlike the Object-typed holder fields, url, description, latitude and
                    // longitude are cast, so the raw values at these keys must already be a String
                    // or Double, or be null.
                    link.url = (String) BaseParser.getValue(jsonItem, "url");
                    link.listPhoto = BaseParser.getValue(jsonItem, "list_photo");

                    this.itemData = gson.toJson(link);
                    break;
                case TYPE_GENERIC_ITEM_MAP_INT:
                    Map map = new Map();
                    map.description = (String) BaseParser.getValue(jsonItem, "description");
                    map.latitude = (Double) BaseParser.getValue(jsonItem, "latitude");
                    map.longitude = (Double) BaseParser.getValue(jsonItem, "longitude");
                    map.listPhoto = BaseParser.getValue(jsonItem, "list_photo");

                    this.itemData = gson.toJson(map);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the "description" key that the Description and Map holders write. Payloads of the
     * other types have no such key and give null.
     */
    public String getDescription() {
        java.util.Map<String, Object> hashMap = getMap();
        String description = (String) hashMap.get("description");

        return description;
    }

    /**
     * Turns the "files" list of a document payload into Document models. Gson's generic parse
     * yields ArrayList and LinkedTreeMap for nested arrays and objects, which the casts rely on.
     * Each entry is parsed with a null event, so its appEventId stays unset.
     */
    public ArrayList<com.valreren.app.model.Document> getDocuments(){
        java.util.Map<String, Object> hashMap = getMap();

        ArrayList<LinkedTreeMap<String, Object>> files = (ArrayList<LinkedTreeMap<String, Object>>) hashMap.get("files");
        ArrayList<com.valreren.app.model.Document> documents = new ArrayList<>();
        for (LinkedTreeMap<String, Object> file : files) {
            com.valreren.app.model.Document document = new com.valreren.app.model.Document();
            document.parseFromLinkedTreeMap(file, null);
            documents.add(document);
        }

        return documents;

    }

    /**
     * Serializes the stored photo list back to JSON text. When the key is absent, Gson writes the
     * literal text "null".
     */
    public String getListPhoto() {
        java.util.Map<String, Object> hashMap = getMap();
        return gson.toJson(hashMap.get("listPhoto"));
    }

    public String getPhoto() {
        java.util.Map<String, Object> hashMap = getMap();
        return gson.toJson(hashMap.get("photo"));
    }

    /**
     * Parsed once and then cached. The payload stores the nets as a JSON string (see
     * Description.socialNets), hence the String cast.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            socialNetsArrayObject = SocialNet.populateSocialNets((String) getMap().get("socialNets"));
        }
        return socialNetsArrayObject;
    }

    public String getUrl() {
        java.util.Map<String, Object> hashMap = getMap();
        String url = (String) hashMap.get("url");

        return url;
    }

    /**
     * Parses the "videos" list the same way getDocuments parses files, then sorts by position
     * ascending; for example, positions 3, 1, 2 come back as 1, 2, 3.
     */
    public ArrayList<com.valreren.app.model.Video> getVideos(){
        java.util.Map<String, Object> hashMap = getMap();
        ArrayList<LinkedTreeMap<String, Object>> files = (ArrayList<LinkedTreeMap<String, Object>>) hashMap.get("videos");
        ArrayList<com.valreren.app.model.Video> videos = new ArrayList<>();

        for (LinkedTreeMap<String, Object> file : files) {
            com.valreren.app.model.Video video = new com.valreren.app.model.Video();
            video.parseFromLinkedTreeMap(file, null);
            videos.add(video);
        }

        Collections.sort(videos, new Comparator<com.valreren.app.model.Video>() {
            @Override
            public int compare(com.valreren.app.model.Video o1, com.valreren.app.model.Video o2) {

                // Equal boxed positions compare as 0. Otherwise the int values decide the order.
                if (o1.position.equals(o2.position)) {
                    return 0;
                } else if (o1.position.intValue() > o2.position.intValue()) {
                    return 1;
                } else {
                    return -1;
                }

            }
        });

        return videos;
    }

    /**
     * Gson parses JSON booleans to Boolean, so the cast unboxes. A missing key, or a payload type
     * without round_photo, counts as false.
     */
    public boolean isRoundPhoto() {
        java.util.Map<String, Object> hashMap = getMap();
        Object round = hashMap.get("round_photo");

        return round != null ? (boolean) round : false;
    }

    /**
     * Order matters: itemType must be assigned before saveItemData, which switches on it. appEvent
     * supplies only appEventId.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> jsonItem, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(jsonItem, "id");
        this.title = (String) BaseParser.getValue(jsonItem, "title");
        this.itemType = (String) BaseParser.getValue(jsonItem, "item_type");
        this.position = BaseParser.getIntValue(jsonItem, "position");
        this.address = (String) BaseParser.getValue(jsonItem, "address");

        saveItemData(jsonItem);

        this.tags = BaseParser.getValueJson(jsonItem, "tags");

        this.appEventId = appEvent.id;
    }

    /**
     * Parses itemData afresh on every call, with no caching, so each getter pays for a full JSON
     * parse.
     */
    private java.util.Map<String, Object> getMap() {
        return gson.fromJson(this.itemData, java.util.Map.class);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Looks itemType up in typeMapInt; for example, "generic_item_link" gives 3.
     */
    public int getTypeInt() {
        return typeMapInt.get(itemType);
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(title);
    }

    /**
     * Payload holders. Gson writes their field names as the JSON keys that the getters read back.
     */
    private class Description {
        public Object photo;
        public Object listPhoto;
        public Object description;
        public Boolean round_photo;
        public String socialNets;
    }

    private class Document {
        public Object files;
        public Object listPhoto;
    }

    private class Video {
        public Object videos;
        public Object listPhoto;
    }

    private class Link {
        public String url;
        public Object listPhoto;
    }

    /**
     * The public payload holder for map items. Callers can fill it from itemData text with
     * populate.
     */
    public class Map {
       public String description;
       public Double latitude;
       public Double longitude;
       public Object listPhoto;

       /**
        * Parses json into a temporary Map and copies its four fields into this instance.
        */
       public void populate(String json) {
           Gson gson = new Gson();
           Map asMap = gson.fromJson(json, Map.class);
           this.description = asMap.description;
           this.latitude = asMap.latitude;
           this.longitude = asMap.longitude;
           this.listPhoto = asMap.listPhoto;
       }

       /**
        * A location needs both coordinates; if either one is null, there is none.
        */
       public boolean hasLocation() {
           return latitude != null && longitude != null;
       }
    }
}
