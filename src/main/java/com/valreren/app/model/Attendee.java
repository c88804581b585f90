/*
 * Represents an event attendee stored through ORMLite, with nested values such as photo, tags,
 * social networks, match ids and custom data kept as JSON text. A record can be filled from a
 * Gson-parsed AttendeeListParser.Attendee, from a database Cursor, or from a Gson LinkedTreeMap;
 * each fills a different subset of fields. Getters decode that JSON text when asked, and some keep
 * the result in fields: the social network list is built once and cached, the Photo instance is
 * reused and refilled, and the inherited tagsArrayList is rebuilt before each base getTagsObject
 * call. Equality and hashing use the same set of profile and permission fields.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Rating;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.utils.algorithm.AeSimpleSHA1;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Attendee extends BaseDocument implements IdInterface, Serializable {
    /**
     * These key values equal the field names, which ORMLite uses as column names by default, so
     * they can name columns in queries.
     */
    public static final String KEY_NAME = "name";

    public static final String KEY_TITLE = "title";

    public static final String KEY_UPDATED_AT = "updatedAt";

    public static final String KEY_HAS_LOGGED = "hasLogged";

    /**
     * Filled by ORMLite only when the row is loaded through a DAO; none of the parse methods here
     * assign it, and both getTagsObject overloads iterate it.
     */
    @ForeignCollectionField
    private ForeignCollection<TagAttendee> tagAttendees;
    
    /**
     * Primary key stored in the column "_id"; the cursor parser reads that same column name.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;
    
    @DatabaseField
    public String name;
    
    @DatabaseField
    public String photo;
    
    @DatabaseField
    public String title;
    
    @DatabaseField
    public String bio;
    
    @DatabaseField
    public String url;
    
    @DatabaseField
    public String email;
    
    @DatabaseField
    public String tags;
    
    /**
     * Not persisted, and only parseFromLinkedTreeMap assigns it.
     */
    public String documents;

    @DatabaseField
    public String socialNets;

    @DatabaseField
    public String company;

    @DatabaseField
    public String customData;

    @DatabaseField
    public Boolean hasLogged;

    /**
     * Not persisted; getCanRequestMeetings turns a null here into false.
     */
    private Boolean canRequestMeetings = false;
    
    public Boolean force_to_change_password = false;
    
    private boolean needs_to_be_asked_for_meeting_availability_all_future_intervals;

    /**
     * DATE_LONG makes ORMLite store the date as a long count of epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    @DatabaseField
    public String match_search;

    @DatabaseField
    public String match_offer;

    @DatabaseField
    public Boolean canInitPrivateMessages;

    @DatabaseField
    public Boolean canContinueThreadInMessages;

    @DatabaseField
    public Boolean canReceiveMeetings;

    @DatabaseField
    public Boolean canOtherUsersInitPrivateMessages;

    /**
     * Keyed by rating object_id, so a later rating with the same id replaces the earlier one.
     */
    public HashMap<String, Rating> ratings = new HashMap<String, Rating>();

    ArrayList<String> eventsToAssist = new ArrayList<String>();

    public String otherServices;

    /**
     * One instance per attendee, refilled on each getPhotoObject call rather than replaced.
     */
    protected Photo photoObject = new Photo();

    /**
     * Lazy cache filled by the first getSocialNetsObject call and never rebuilt afterwards.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;

    /**
     * Overwritten by every successful getOtherServiceExternalObject call.
     */
    public OtherServiceExternalObject otherServiceExternalObject;

    public Boolean isExternal;

    /**
     * Linear scan of the cached list; the first entry whose icon matches wins, and null means no
     * match. The first call also builds the cache.
     */
    private String findSocialNet(String icon) {
        for (SocialNet socialNet : getSocialNetsObject()) {
            if (socialNet.icon.equals(icon)) return socialNet.url;
        }

        return null;
    }

    public String getSocialNetLInkedin() {
        return findSocialNet("linkedin");
    }

    public String getSocialNetTwitter() {
        return findSocialNet("twitter");
    }

    public String getSocialNetFacebook() {
        return findSocialNet("facebook");
    }

    public String getSocialNetYoutube() {
        return findSocialNet("youtube");
    }

    public String getSocialNetGooglePlus() {
        return findSocialNet("instagram");
    }

    public String getSocialNetOther() {
        return findSocialNet("other");
    }

    private SocialNet getSocialNetEmail() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "email";
        socialNet.url = this.email;
        return socialNet;
    }

    /**
     * Wraps the plain url field as a SocialNet with icon "web" so it can sit at the front of the
     * social network list.
     */
    private SocialNet getSocialNetUrl() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "web";
        socialNet.url = this.url;
        return socialNet;
    }

    /**
     * Compares id and the profile, JSON and permission fields one by one; updatedAt, documents,
     * ratings, eventsToAssist, otherServices and isExternal are ignored, so two copies that differ
     * only in updatedAt are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attendee attendee = (Attendee) o;

        if (bio != null ? !bio.equals(attendee.bio) : attendee.bio != null) return false;
        if (email != null ? !email.equals(attendee.email) : attendee.email != null) return false;
        if (id != null ? !id.equals(attendee.id) : attendee.id != null) return false;
        if (name != null ? !name.equals(attendee.name) : attendee.name != null) return false;
        if (photo != null ? !photo.equals(attendee.photo) : attendee.photo != null) return false;
        if (socialNets != null ? !socialNets.equals(attendee.socialNets) :
                attendee.socialNets != null)
            return false;
        if (tags != null ? !tags.equals(attendee.tags) : attendee.tags != null) return false;
        if (title != null ? !title.equals(attendee.title) : attendee.title != null) return false;
        if (url != null ? !url.equals(attendee.url) : attendee.url != null) return false;
        if (company != null ? !company.equals(attendee.company) : attendee.company != null)
            return false;
        if (customData != null ? !customData.equals(attendee.customData) :
                attendee.customData != null)
            return false;
        if (hasLogged != null ? !hasLogged.equals(attendee.hasLogged) :
                attendee.hasLogged != null)
            return false;
        if (match_offer != null ? !match_offer.equals(attendee.match_offer) :
                attendee.match_offer != null)
            return false;
        if (match_search != null ? !match_search.equals(attendee.match_search) :
                attendee.match_search != null)
            return false;
        if (canInitPrivateMessages != null ? !canInitPrivateMessages.equals(attendee
                .canInitPrivateMessages) : attendee.canInitPrivateMessages != null)
            return false;
        if (canContinueThreadInMessages != null ? !canContinueThreadInMessages.equals(attendee
                .canContinueThreadInMessages) : attendee.canContinueThreadInMessages != null)
            return false;
        if (canOtherUsersInitPrivateMessages != null ? !canOtherUsersInitPrivateMessages.equals
                (attendee.canOtherUsersInitPrivateMessages) : attendee
                .canOtherUsersInitPrivateMessages != null)
            return false;
        if (canReceiveMeetings != null ? !canReceiveMeetings.equals(attendee.canReceiveMeetings) :
                attendee.canReceiveMeetings != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eighteen fields equals compares, so equal attendees always get equal
        // hashes; the 31 multiplications wrap silently on int overflow.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (bio != null ? bio.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (socialNets != null ? socialNets.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        result = 31 * result + (customData != null ? customData.hashCode() : 0);
        result = 31 * result + (hasLogged != null ? hasLogged.hashCode() : 0);
        result = 31 * result + (match_offer != null ? match_offer.hashCode() : 0);
        result = 31 * result + (match_search != null ? match_search.hashCode() : 0);
        result = 31 * result + (canInitPrivateMessages != null ? canInitPrivateMessages.hashCode
                () : 0);
        result = 31 * result + (canContinueThreadInMessages != null ?
                canContinueThreadInMessages.hashCode() : 0);
        result = 31 * result + (canOtherUsersInitPrivateMessages != null ?
                canOtherUsersInitPrivateMessages.hashCode() : 0);
        result = 31 * result + (canReceiveMeetings != null ? canReceiveMeetings.hashCode() : 0);

        return result;
    }

    public void fromAttendeeParsed(AttendeeListParser.Attendee attendeeParsed) {
        // Gson.toJson(null) yields the text "null", so a missing nested value is stored as that
        // string rather than as a Java null.
        Gson gson = new Gson();
        this.id = attendeeParsed.id;
        this.name = attendeeParsed.name;
        this.photo = gson.toJson(attendeeParsed.photo);
        this.title = attendeeParsed.title;
        this.email = attendeeParsed.email;
        this.bio = attendeeParsed.bio;
        this.url = attendeeParsed.url;
        this.hasLogged = attendeeParsed.has_logged;
        String company = attendeeParsed.company;
        // A blank company such as "   " becomes null, so getCompanyAndTitle does not emit a stray
        // " - " prefix.
        if (company != null && company.trim().length() > 0)
            this.company = company;
        else
            this.company = null;
        this.customData = gson.toJson(attendeeParsed.custom_data);
        this.tags = gson.toJson(attendeeParsed.tags);
        this.match_search = gson.toJson(attendeeParsed.match_item_ids_search);
        this.match_offer = gson.toJson(attendeeParsed.match_item_ids_offer);
        this.socialNets = gson.toJson(attendeeParsed.social_nets);
        // The parsed list object is assigned directly, so later changes to it are visible through
        // getEventsToAssist.
        this.eventsToAssist = attendeeParsed.events_to_assist;
        // updated_at comes in seconds
        if (attendeeParsed.updated_at != null)
            this.updatedAt = new Date(attendeeParsed.getUpdatedAtMiliseconds());
        this.canInitPrivateMessages = attendeeParsed.can_init_private_messages;
        this.canContinueThreadInMessages = attendeeParsed.can_continue_thread_in_messages;
        this.canOtherUsersInitPrivateMessages = attendeeParsed.can_other_users_init_private_messages;
        this.canReceiveMeetings = attendeeParsed.can_receive_meetings;
    }

    /**
     * Reads only the columns listed below; fields such as match_search, match_offer and the
     * permission flags keep whatever values they already had.
     */
    public void parseFromCursor(Cursor cursor) {
        this.id = BaseParser.getString(cursor, "_id");
        this.name = BaseParser.getString(cursor, "name");
        this.photo = BaseParser.getValueJson(cursor, "photo");
        this.title = BaseParser.getString(cursor, "title");
        this.email = BaseParser.getString(cursor, "email");
        this.bio = BaseParser.getString(cursor, "bio");
        this.url = BaseParser.getString(cursor, "url");
        this.tags = BaseParser.getValueJson(cursor, "tags");
        this.socialNets = BaseParser.getValueJson(cursor, "socialNets");
        // Uses snake_case column names here, unlike the field-named ORMLite columns such as
        // socialNets.
        this.hasLogged = BaseParser.getBoolean(cursor, "has_logged");
        this.updatedAt = BaseParser.getDateValue(cursor, "updated_at");
        String company = BaseParser.getString(cursor, "company");
        if (company != null && company.trim().length() > 0)
            this.company = company;
        else
            this.company = null;
        this.customData = BaseParser.getValueJson(cursor, "custom_data");
    }

    /**
     * The most complete loader: besides the persisted columns it also fills otherServices,
     * isExternal, documents, ratings, eventsToAssist and the in-memory permission flags.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> values) {
        this.id = (String) BaseParser.getValue(values, "id");
        this.name = (String) BaseParser.getValue(values, "name");
        this.photo = BaseParser.getValueJson(values, "photo");
        this.title = (String) BaseParser.getValue(values, "title");
        this.email = (String) BaseParser.getValue(values, "email");
        this.bio = (String) BaseParser.getValue(values, "bio");
        this.url = (String) BaseParser.getValue(values, "url");
        this.tags = BaseParser.getValueJson(values, "tags");
        this.match_offer = BaseParser.getValueJson(values, "match_item_ids_offer");
        this.match_search = BaseParser.getValueJson(values, "match_item_ids_search");
        this.socialNets = BaseParser.getValueJson(values, "social_nets");
        this.updatedAt = BaseParser.getDateValue(values, "updated_at");
        this.otherServices = BaseParser.getValueJson(values, "other_services");
        this.isExternal = BaseParser.getBoolean(values, "is_external");
        // Stored in a primitive boolean, so the value from getBoolean is unboxed here.
        this.needs_to_be_asked_for_meeting_availability_all_future_intervals =
                BaseParser.getBoolean(values,
                        "needs_to_be_asked_for_meeting_availability_all_future_intervals");
        this.hasLogged = BaseParser.getBoolean(values, "has_logged");
        String company = (String) BaseParser.getValue(values, "company");
        if (company != null && company.trim().length() > 0)
            this.company = company;
        else
            this.company = null;
        this.customData = BaseParser.getValueJson(values, "custom_data");

        // Both values are read as raw objects and cast without element type checks; each field
        // below is replaced only when its key is present.
        Object eventssToAssistObject = BaseParser.getValue(values, "events_to_assist");
        ArrayList arrayRatings = (ArrayList) BaseParser.getValue(values, "ratings");

        if (eventssToAssistObject != null) {
            this.eventsToAssist = (ArrayList) eventssToAssistObject;
        }
        // Ratings are added to the existing map without clearing it, so entries from an earlier
        // call remain unless the same object_id arrives again.
        if (arrayRatings != null) {
            for (Object object : arrayRatings) {
                Rating rating = new Rating();
                rating.object_id = (String) BaseParser.getValue(object, "object_id");
                rating.object_type = (String) BaseParser.getValue(object, "object_type");
                // The value is read as an integer and then widened to float, so the stored rating
                // is always a whole number.
                rating.value = (float) (int) BaseParser.getIntValue(object, "value");
                this.ratings.put(rating.object_id, rating);
            }
        }

        this.canContinueThreadInMessages = BaseParser.getBoolean(values,
                "can_continue_thread_in_messages");
        this.canInitPrivateMessages = BaseParser.getBoolean(values, "can_init_private_messages");
        this.canOtherUsersInitPrivateMessages = BaseParser.getBoolean(values,
                "can_other_users_init_private_messages");
        this.documents = BaseParser.getValueJson(values, "documents");
        this.force_to_change_password = BaseParser.getBoolean(values, "force_to_change_password");

        this.canReceiveMeetings = BaseParser.getBoolean(values, "can_receive_meetings");
        this.canRequestMeetings = BaseParser.getBoolean(values, "can_request_meetings");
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
     * The first call decodes socialNets and, when url is non-blank, inserts the website entry at
     * index 0. For example, two networks plus a url give three entries with "web" first. Later
     * changes to socialNets or url are not reflected.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (socialNetsArrayObject == null) {
            socialNetsArrayObject = SocialNet.populateSocialNets(this.socialNets);

            if (url != null && url.trim().length() > 0)
                socialNetsArrayObject.add(0, getSocialNetUrl());
        }

        return socialNetsArrayObject;
    }

    public Photo getPhotoObject() {
        // Refills the shared Photo from the current JSON on each call, so every earlier returned
        // reference sees the new values.
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * Always returns exactly two entries, the big detail image and the uncropped list image, in
     * that order, even if either is null.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> downloables = new ArrayList<String>();
        Photo photo = this.getPhotoObject();
        downloables.add(photo.detailBig);
        downloables.add(photo.listUncropped);
        return downloables;
    }

    public ForeignCollection<TagAttendee> getTagAttendees() {
        return tagAttendees;
    }

    /**
     * Company "C" and title "T" give "C - T"; company alone gives "C - " with the trailing
     * separator; neither gives "".
     */
    public String getCompanyAndTitle() {
        String title = "";

        if (company != null)
            title += company + " - ";
        if (this.title != null)
            title += this.title;

        return title;
    }

    /**
     * This gives null when customData is null or when the JSON text decodes to null. Otherwise it
     * returns the valreren_access_id entry, which may itself be null.
     */
    public String getValrerenAccessId() {
        Gson gson = new Gson();

        // Gson decodes the JSON text into a raw Map whose values are the types Gson chooses, so
        // the cast below assumes a string under that key.
        final Map infoCustom = gson.fromJson(customData, Map.class);
        if (infoCustom != null && this.customData != null) {
            return (String) infoCustom.get("valreren_access_id");
        } else {
            return null;
        }
    }

    public Boolean getCanRequestMeetings() {
        // Unboxes safely, so a null flag reads as false.
        return canRequestMeetings != null && canRequestMeetings;
    }

    /**
     * Fills the inherited tagsArrayList with the names of tags whose event id matches the given
     * event, then returns the base getTagsObject result; the list must be set before that super
     * call.
     */
    public ArrayList<String> getTagsObject(AppEvent event) {
        tagsArrayList = new ArrayList<String>();

        for (TagAttendee tagAttendee : getTagAttendees()) {
            Tag tag = tagAttendee.getTag();

            if (tag.getAppEventId().equals(event.id)) {
                tagsArrayList.add(tag.getName());
            }
        }

        return super.getTagsObject();
    }

    @Override
    public ArrayList<String> getTagsObject() {
        // Same as the event-filtered overload but keeps every linked tag name, whatever its event.
        tagsArrayList = new ArrayList<String>();

        for (TagAttendee tagAttendee : getTagAttendees()) {
            Tag tag = tagAttendee.getTag();
            tagsArrayList.add(tag.getName());
        }

        return super.getTagsObject();
    }

    public ArrayList<String> getMatchOfferIds() {
        ArrayList<String> values = new ArrayList<String>();

        try {
            // Each element becomes its toString, so a numeric id 12 becomes "12". Null text, the
            // text "null" or invalid JSON throws, is caught below, and yields an empty list.
            JSONArray jsonArray = new JSONArray(match_offer);

            for (int i = 0; i < jsonArray.length(); i++) {
                values.add(jsonArray.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public ArrayList<String> getMatchSearchIds() {
        ArrayList<String> values = new ArrayList<String>();

        try {
            // Same parsing rules as getMatchOfferIds, applied to match_search.
            JSONArray jsonArray = new JSONArray(match_search);

            for (int i = 0; i < jsonArray.length(); i++) {
                values.add(jsonArray.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public ArrayList<String> getEventsToAssist() {
        return eventsToAssist;
    }

    /**
     * A new object is parsed on every call and also stored in otherServiceExternalObject. When the
     * JSON is missing or cannot be parsed, the result is null.
     */
    public OtherServiceExternalObject getOtherServiceExternalObject() {
        if (otherServices == null) return null;
        JSONObject jsonObject;
        try {
            // Only the "linkedin" and "connector" keys are copied; any other keys in the JSON are
            // dropped.
            jsonObject = new JSONObject(otherServices);

            otherServiceExternalObject = new OtherServiceExternalObject();

            if (jsonObject.has("linkedin")) {
                otherServiceExternalObject.linkedin = jsonObject.getString("linkedin");
            }

            if (jsonObject.has("connector")) {
                otherServiceExternalObject.connector = jsonObject.getString("connector");
            }

            return otherServiceExternalObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When both services are present, "linkedin" is reported because it is checked first.
     */
    public String getOtherServiceExternalType() {
        OtherServiceExternalObject objectType = getOtherServiceExternalObject();
        if (objectType == null) return null;

        if (objectType.linkedin != null) return "linkedin";
        if (objectType.connector != null) return "connector";

        return  null;
    }

    /**
     * Hashes the external id joined with a fixed suffix through AeSimpleSHA1. If both service
     * values are null, Java string concatenation turns the null id into the text "null" before
     * hashing. Either checked exception is printed and the method returns null.
     */
    public String getOtherServiceHash() {
        OtherServiceExternalObject external = getOtherServiceExternalObject();
        if (external == null) return null;

        try {
            String externalId = external.getId();
            return AeSimpleSHA1.SHA1(externalId + "YOUR_HASH_SALT");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing Attendee.
     */
    public class OtherServiceExternalObject {
        public String linkedin;
        public String connector;

        public String getId() {
            // Same precedence as getOtherServiceExternalType: linkedin first, then connector.
            if (linkedin != null) return linkedin;
            if (connector != null) return connector;
            return null;
        }
    }
}
