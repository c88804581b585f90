/*
 * Maps a menu section to what the app shows for it. getActivityByType looks the type up in a fixed
 * table of screens, with one exception for questions_to_speakers that depends on the current app's
 * settings. iconResources gives built-in art by icon key. The stored columns come from the event
 * config, getVotingTrackData parses the data JSON of voting_track sections, and getTags hands the
 * tags column to BaseDocument. Both tables are static and shared by every section.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AccessControlActivity;
import com.valreren.app.activity.AecocQuestionsToSpeakersActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AttendeeDocumentActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MapsListActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.PageListActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.VideoListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.debug.DevSettingsActivity;
import com.valreren.app.next.app.section.meetings.list.MeetingsValrerenActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.BaseDocument;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * One section (menu entry) of an event. Its type picks the screen that opens it, its icon key the
 * built-in art (icon_type_custom loads iconUrl instead); data holds the type's own JSON.
 */
@DatabaseTable
public class Section extends BaseDocument {

    /**
     * Built-in art per icon key; keys not listed here fall back to a default icon.
     */
    public static HashMap<String, Integer> iconResources = new HashMap<String, Integer>() {{
        put("icon_type_home", R.drawable.ic_menu_item_dashboard_home);
        put("icon_type_agenda", R.drawable.ic_menu_item_dashboard_agenda);
        put("icon_type_speakers", R.drawable.ic_menu_item_dashboard_speaker);
        put("icon_type_sponsor", R.drawable.ic_menu_item_dashboard_sponsor);
        put("icon_type_exhibitors", R.drawable.ic_menu_item_dashboard_exhibitors);
        put("icon_type_attendees", R.drawable.ic_menu_item_dashboard_attendees);
        put("icon_type_documentation", R.drawable.ic_menu_item_dashboard_documentation);
        put("icon_type_videos", R.drawable.ic_menu_item_dashboard_videos);
        put("icon_type_social_media", R.drawable.ic_menu_item_dashboard_social_media);
        put("icon_type_map", R.drawable.ic_menu_item_dashboard_map);
        put("icon_type_info", R.drawable.ic_menu_item_dashboard_info);
        put("icon_type_notifications", R.drawable.ic_menu_item_dashboard_notifications);
        // Both notification keys map to the same drawable.
        put("icon_type_global_notifications", R.drawable.ic_menu_item_dashboard_notifications);
        put("icon_type_messages", R.drawable.ic_menu_item_dashboard_messages);
        put("icon_type_surveys", R.drawable.ic_menu_item_dashboard_surveys);
        put("icon_type_generic", R.drawable.ic_menu_item_dashboard_generic);
        put("icon_type_voting_track", R.drawable.ic_menu_item_dashboard_voting_track);
        put("icon_type_comments_wall", R.drawable.ic_menu_item_dashboard_comments_wall);
        put("icon_type_match", R.drawable.ic_menu_item_dashboard_match);
        put("icon_type_meetings", R.drawable.ic_menu_item_dashboard_meetings);
        put("icon_type_gallery", R.drawable.ic_menu_item_dashboard_gallery);
        put("icon_type_favourites", R.drawable.ic_menu_item_dashboard_favourites);
        put("icon_type_access_control", R.drawable.ic_menu_item_dashboard_access_control);
        put("icon_type_questions", R.drawable.ic_menu_item_dashboard_questions);
        put("icon_type_communication", R.drawable.ic_menu_item_dashboard_communication);
        put("icon_type_my_account", R.drawable.ic_menu_item_dashboard_my_account);
        put("icon_type_login", R.drawable.ic_menu_item_dashboard_login);
        // This key uses a drawer drawable while the others here use dashboard ones.
        put("icon_type_register", R.drawable.ic_menu_item_drawer_register);
        put("icon_type_my_events", R.drawable.ic_menu_item_dashboard_my_events);
        put("icon_type_all_events", R.drawable.ic_menu_item_dashboard_all_events);
        put("icon_type_dev_settings", R.drawable.ic_menu_item_dashboard_dev_settings);
    }};

    /**
     * The screen of each section type; a type not listed has no screen.
     */
    private static final HashMap<String, Class> activitiesByType = new HashMap<String, Class>() {{
        // Keys are matched exactly against the type text of each section. They do not always match
        // the icon keys: exhibitor here is icon_type_exhibitors there, and maps here is
        // icon_type_map there.
        put("home", HomeActivity.class);
        put("agenda", AgendaListActivity.class);
        put("speakers", SpeakersListActivity.class);
        put("sponsors", SponsorsListActivity.class);
        put("exhibitor", ExhibitorsListActivity.class);
        put("attendees", AttendeeListActivity.class);
        put("documentation", DocumentListActivity.class);
        put("videos", VideoListActivity.class);
        // This key contains a space, not an underscore.
        put("social media", SocialMediaListActivity.class);
        put("maps", MapsListActivity.class);
        put("info", PageListActivity.class);
        put("notifications", NotificationListActivity.class);
        put("global_notifications", GlobalNotificationListActivity.class);
        put("messages", MessagesThreadListActivity.class);
        put("surveys", SurveyListActivity.class);
        put("generic_section", GenericItemListActivity.class);
        put("voting_track", VotingTrackActivity.class);
        put("comments_wall", CommentChannelActivity.class);
        put("match", MatchActivity.class);
        put("meetings_valreren", MeetingsValrerenActivity.class);
        put("my_account", MyAccountActivity.class);
        put("login", LoginActivity.class);
        put("register", RegisterActivity.class);
        put("my_events", MyEventsActivity.class);
        put("all_events", AllEventsActivity.class);
        put("dev_settings", DevSettingsActivity.class);
        put("gallery", GalleryActivity2.class);
        put("favourites", FavouriteListActivity.class);
        put("access_control", AccessControlActivity.class);
        // This entry is the fallback for questions_to_speakers. getActivityByType returns it
        // unless the current app asks for questions by speaker.
        put("questions_to_speakers", QuestionsToSpeakersActivity.class);
        put("communication", CommunicationActivity.class);
        put("attendee_documents", AttendeeDocumentActivity.class);
    }};

    /**
     * Primary key, stored in the _id column.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public Boolean isPublic;

    @DatabaseField
    public String type;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public Boolean showDetail;

    @DatabaseField
    public String icon;

    @DatabaseField
    public String iconUrl;

    /**
     * Nullable; hasColored reads null as not colored.
     */
    @DatabaseField
    public Boolean icon_colored;

    /**
     * Raw tags text, returned unparsed by getTags.
     */
    @DatabaseField
    public String tags;

    /**
     * JSON whose shape depends on the type; only voting_track data is parsed in this class.
     */
    @DatabaseField
    public String data;

    /**
     * Ties the section to the event it belongs to.
     */
    @DatabaseField
    public String appEventId;

    @DatabaseField
    public Boolean groupInCategories;

    @DatabaseField
    public String empty_label;

    /**
     * "global" for the sections built in code that belong to the app, not to one event.
     */
    public String sectionGroup;

    /**
     * Uses this section's own type, so the questions_to_speakers rule applies here too.
     */
    public Class getActivityByType() {
        return getActivityByType(type);
    }

    /**
     * The activity of a section type, for screens that only know the type (a tag tapped in a detail).
     */
    public static Class getActivityByType(String type) {
        // The questions section lists the speakers when the app takes questions by speaker.
        App app = "questions_to_speakers".equals(type) ? ValrerenContext.getInstance().getApp() : null;
        // The app is fetched, and the flag checked, only for questions_to_speakers. For example,
        // that type with speaker_questions_by_speaker true gives AecocQuestionsToSpeakersActivity.
        // With the flag null or false, or with no app, it falls through to the table and gives
        // QuestionsToSpeakersActivity.
        if (app != null && Boolean.TRUE.equals(app.speaker_questions_by_speaker)) return AecocQuestionsToSpeakersActivity.class;
        // A null type, or one not in the table, gives null, so callers must handle a section with
        // no screen.
        return type != null ? activitiesByType.get(type) : null;
    }

    public boolean hasIconUrl() {
        // A url made only of spaces counts as none.
        return iconUrl != null && iconUrl.trim().length() > 0;
    }

    public boolean hasColored() {
        // The null check comes first, so a null value is never unboxed.
        return icon_colored != null && icon_colored;
    }

    /**
     * The track of a voting_track section: its data is {id, name, url}. Null without data.
     */
    public VotingTrack getVotingTrackData() {
        // Gson gives null for null data, so the method returns null. Data that is not valid JSON
        // makes Gson throw, and nothing here catches it.
        java.util.Map map = new Gson().fromJson(data, java.util.Map.class);
        return map != null ? new VotingTrack(map) : null;
    }

    @Override
    protected String getTags() {
        // Hands BaseDocument the raw tags column.
        return tags;
    }
}
