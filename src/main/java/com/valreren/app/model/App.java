/*
 * Holds one app's configuration as an ORMLite table row and fills it from three sources: a
 * database Cursor carrying only a few listing columns, an item from the apps API, or a parsed
 * configuration document. The API path can also yield the app's event as an AppEvent whose app_id
 * points back to the app's id. equals and hashCode look only at configuration fields, so two rows
 * built from the same settings count as equal whatever their id, name or download flags.
 * setSearchField must run after title, description and organizer are set for _search to reflect
 * them.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.api.AppsTask;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The key lives in a column named _id, which getAppFromCursor reads back by that name.
 */
@DatabaseTable
public class App implements SearchableInterface
{
    /**
     * Primary key; hydrateFromApi fills it only while it is still null, so an existing key is kept
     * there, while populateFromParser always overwrites it.
     */
    @DatabaseField(id = true, columnName = "_id") public String id;
    @DatabaseField public String title;
    @DatabaseField public String description;
    @DatabaseField public String icon;
    @DatabaseField public String splash;
    @DatabaseField public Boolean allowUserRegistration;
    @DatabaseField public Boolean allowMessages;
    @DatabaseField public Boolean documentsDownloadable;
    @DatabaseField public Boolean privateApp;

    /*
    * Set TRUE if there is more than one event in the app
    * */
    @DatabaseField public Boolean multievent;
    @DatabaseField public String timezone;
    @DatabaseField public Boolean hasLinkedinIntegration;
    @DatabaseField public Boolean hasTermOfUse;
    @DatabaseField public String termOfUse;
    @DatabaseField public Boolean registrationNeedsEmailValidation;
    @DatabaseField public Boolean usersAttendToEventWhenRegistering;
    /*
     * Set TRUE if the carousel items should display the labels
     * */
    @DatabaseField public Boolean showLabelsInCarousel = Boolean.TRUE;
    /**
     * Raw attendee form text; populateFromParser fills it from a toString call and
     * getAttendeeFormFields parses it with Gson on each call.
     */
    @DatabaseField public String attendee_form_fields;
    @DatabaseField public Boolean hasAppPassword;
    @DatabaseField public Boolean matchesEnabled;

    /*
     * For localization
     * */
    @DatabaseField public String supported_locales;
    @DatabaseField public String default_locale;

    /*
     * Whether the user has access to the "My Agenda" menu item
     * */
    @DatabaseField public Boolean my_agenda_enabled;

    @DatabaseField public Boolean ask_for_event_code_on_launch;
    @DatabaseField public Integer rating_number_stars;
    @DatabaseField public Boolean add_favorite_in_listings;

    @DatabaseField public Boolean speaker_questions_by_speaker;
    @DatabaseField public Boolean show_logged_filter_in_attendee;
    @DatabaseField public String type_login;

    @DatabaseField public String organizer;
    @DatabaseField public String horizontal_photo_url;
    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column; both event dates are
     * set only by hydrateFromApi.
     */
    @DatabaseField(dataType = DataType.DATE_LONG) public Date event_date_to;
    @DatabaseField(dataType = DataType.DATE_LONG) public Date event_date_from;
    /**
     * Local flags that default to FALSE; none of the methods here set them, and equals and
     * hashCode ignore them.
     */
    @DatabaseField public Boolean downloaded = Boolean.FALSE;
    @Deprecated
    @DatabaseField public Boolean missing = Boolean.FALSE;
    @DatabaseField public Boolean show_in_container = Boolean.FALSE;
    @DatabaseField public Boolean downloaded_by_code = Boolean.FALSE;
    @DatabaseField public Boolean data_from_code = Boolean.FALSE;
    @DatabaseField public String name;
    @DatabaseField public String screen_shot_1;
    @DatabaseField public String screen_shot_2;
    @DatabaseField(dataType = DataType.DATE_LONG) public Date last_opened;
    /**
     * Private and read through hasNotesEnabled; populateFromParser is the only method here that
     * replaces the FALSE default.
     */
    @DatabaseField private Boolean notes_enabled = Boolean.FALSE;
    /**
     * Size limit in bytes, 0 until populateFromParser sets it; equals compares it, hashCode does
     * not mix it in.
     */
    @DatabaseField private long comment_wall_document_max_size_bytes = 0;
    /**
     * Search text rebuilt by setSearchField; it goes stale if title, description or organizer
     * change without another call.
     */
    @DatabaseField public String _search;

    /**
     * Builds a partial App from only six columns looked up by name; every other field keeps its
     * default, so for example downloaded stays FALSE. The cursor must contain all six columns and
     * already be positioned on a row.
     */
    public static App getAppFromCursor(Cursor cursor) {
        int titleColIndex = cursor.getColumnIndex("title");
        int idColIndex = cursor.getColumnIndex("_id");
        int iconColIndex = cursor.getColumnIndex("icon");
        int horizontalPhotoIndex = cursor.getColumnIndex("horizontal_photo_url");
        int organizerColIndex = cursor.getColumnIndex("organizer");
        int nameColIndex = cursor.getColumnIndex("name");

        App app = new App();
        app.id = cursor.getString(idColIndex);
        app.title = cursor.getString(titleColIndex);
        app.icon = cursor.getString(iconColIndex);
        app.horizontal_photo_url = cursor.getString(horizontalPhotoIndex);
        app.organizer = cursor.getString(organizerColIndex);
        app.name = cursor.getString(nameColIndex);

        return app;
    }

    /**
     * Copies display fields from an API item into a new or stored App, keeping an id that is
     * already set so the row keeps its key. Configuration flags and locales are not touched, so
     * this refresh does not undo what populateFromParser stored.
     */
    public static void hydrateFromApi(App populate, AppsTask.App item) {
        if (populate.id == null) populate.id = item.id;
        populate.name = item.name;
        populate.title = item.title;
        populate.icon = item.icon_url;
        populate.splash = item.splash_url;
        populate.description = item.description;
        populate.organizer = item.organizer;
        populate.horizontal_photo_url = item.horizontal_photo_url;
        // Each event overwrites both dates, so with several events the last one wins, and with
        // none the earlier dates stay in place.
        for (AppsTask.Event event : item.events) {
            // API times are multiplied by 1000, so they are read as seconds: a date_from of 60
            // becomes 60000 ms, one minute after the epoch.
            populate.event_date_from = new Date(event.date_from * 1000);
            populate.event_date_to = new Date(event.date_to * 1000);
        }
    }

    /**
     * Returns an AppEvent for the last event in the item's list, or null when the list is empty;
     * only id, both dates, timezone and app_id are set, and app_id comes from the API app so it
     * matches the App built from the same item.
     */
    public static AppEvent eventFromApiApp(AppsTask.App app) {
        AppEvent appEvent = null;
        for (AppsTask.Event event : app.events) {
            // A new object on each pass, so only the last event's values survive the loop.
            appEvent = new AppEvent();
            appEvent.id = event.id;
            appEvent.dateFrom = new Date(event.date_from * 1000);
            appEvent.dateTo = new Date(event.date_to * 1000);
            appEvent.timezone = event.timezone;
            appEvent.app_id = app.id;
        }
        return appEvent;
    }

    /**
     * Compares configuration fields one by one with null-aware equality and returns false at the
     * first difference; id, name, organizer, horizontal_photo_url, screenshots, event dates, local
     * flags and _search are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an App never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;

        if (allowMessages != null ? !allowMessages.equals(app.allowMessages) : app.allowMessages != null)
            return false;
        if (allowUserRegistration != null ? !allowUserRegistration.equals(app.allowUserRegistration) : app.allowUserRegistration != null)
            return false;
        if (description != null ? !description.equals(app.description) : app.description != null)
            return false;
        if (documentsDownloadable != null ? !documentsDownloadable.equals(app.documentsDownloadable) : app.documentsDownloadable != null)
            return false;
        if (icon != null ? !icon.equals(app.icon) : app.icon != null)
            return false;
        if (multievent != null ? !multievent.equals(app.multievent) : app.multievent != null)
            return false;
        if (privateApp != null ? !privateApp.equals(app.privateApp) : app.privateApp != null)
            return false;
        if (splash != null ? !splash.equals(app.splash) : app.splash != null)
            return false;
        if (timezone != null ? !timezone.equals(app.timezone) : app.timezone != null)
            return false;
        if (title != null ? !title.equals(app.title) : app.title != null)
            return false;
        if (hasLinkedinIntegration != null ? !hasLinkedinIntegration.equals(app.hasLinkedinIntegration) : app.hasLinkedinIntegration != null)
            return false;
        if (hasTermOfUse != null ? !hasTermOfUse.equals(app.hasTermOfUse) : app.hasTermOfUse != null)
            return false;
        if (termOfUse != null ? !termOfUse.equals(app.termOfUse) : app.termOfUse != null)
            return false;
        if (registrationNeedsEmailValidation != null ? !registrationNeedsEmailValidation.equals(app.registrationNeedsEmailValidation) : app.registrationNeedsEmailValidation != null)
            return false;
        if (usersAttendToEventWhenRegistering != null ? !usersAttendToEventWhenRegistering.equals(app.usersAttendToEventWhenRegistering) : app.usersAttendToEventWhenRegistering != null)
            return false;
        if (showLabelsInCarousel != null ? !showLabelsInCarousel.equals(app.showLabelsInCarousel) : app.showLabelsInCarousel != null)
            return false;
        if (attendee_form_fields != null ? !attendee_form_fields.equals(app.attendee_form_fields) : app.attendee_form_fields != null)
            return false;
        if (hasAppPassword != null ? !hasAppPassword.equals(app.hasAppPassword) : app.hasAppPassword != null)
            return false;
        if (matchesEnabled != null ? !matchesEnabled.equals(app.matchesEnabled) : app.matchesEnabled != null)
            return false;
        if (supported_locales != null ? !supported_locales.equals(app.supported_locales) : app.supported_locales != null)
            return false;
        if (default_locale != null ? !default_locale.equals(app.default_locale) : app.default_locale != null)
            return false;
        if (my_agenda_enabled != null ? !my_agenda_enabled.equals(app.my_agenda_enabled) : app.my_agenda_enabled != null)
            return false;
        if (ask_for_event_code_on_launch != null ? !ask_for_event_code_on_launch.equals(app.ask_for_event_code_on_launch) : app.ask_for_event_code_on_launch != null)
            return false;
        if (rating_number_stars != null ? !rating_number_stars.equals(app.rating_number_stars) : app.rating_number_stars != null)
            return false;
        if (add_favorite_in_listings != null ? !add_favorite_in_listings.equals(app.add_favorite_in_listings) : app.add_favorite_in_listings != null)
            return false;
        if (speaker_questions_by_speaker != null ? !speaker_questions_by_speaker.equals(app.speaker_questions_by_speaker) : app.speaker_questions_by_speaker != null)
            return false;
        if (type_login != null ? !type_login.equals(app.type_login) : app.type_login != null)
            return false;
        if (notes_enabled != null ? !notes_enabled.equals(app.notes_enabled) : app.notes_enabled != null)
            return false;
        // The primitive long cannot be null, so it is compared directly as the last check.
        return comment_wall_document_max_size_bytes == app.comment_wall_document_max_size_bytes;

    }

    /**
     * Parses the stored text into a new array on every call, using a fresh Gson instance; returns
     * null when nothing is stored, so callers must handle null.
     */
    public AttendeeFormField[] getAttendeeFormFields() {
        if (attendee_form_fields != null) {
            Gson gson = new Gson();
            return gson.fromJson(attendee_form_fields, AttendeeFormField[].class);
        } else {
            return null;
        }
    }

    /**
     * Mixes in only fields that equals also compares, so equal apps hash alike; organizer, the
     * event dates and downloaded are left out, as equals ignores them. Some fields are hashed twice.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field's hash, with null
        // adding 0; int overflow simply wraps around.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (splash != null ? splash.hashCode() : 0);
        result = 31 * result + (allowUserRegistration != null ? allowUserRegistration.hashCode() : 0);
        result = 31 * result + (allowMessages != null ? allowMessages.hashCode() : 0);
        result = 31 * result + (documentsDownloadable != null ? documentsDownloadable.hashCode() : 0);
        result = 31 * result + (privateApp != null ? privateApp.hashCode() : 0);
        result = 31 * result + (multievent != null ? multievent.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (hasLinkedinIntegration != null ? hasLinkedinIntegration.hashCode() : 0);
        result = 31 * result + (hasTermOfUse != null ? hasTermOfUse.hashCode() : 0);
        result = 31 * result + (termOfUse != null ? termOfUse.hashCode() : 0);
        result = 31 * result + (registrationNeedsEmailValidation != null ? registrationNeedsEmailValidation.hashCode() : 0);
        result = 31 * result + (usersAttendToEventWhenRegistering != null ? usersAttendToEventWhenRegistering.hashCode() : 0);
        result = 31 * result + (showLabelsInCarousel != null ? showLabelsInCarousel.hashCode() : 0);
        result = 31 * result + (attendee_form_fields != null ? attendee_form_fields.hashCode() : 0);
        result = 31 * result + (hasAppPassword != null ? hasAppPassword.hashCode() : 0);
        result = 31 * result + (matchesEnabled != null ? matchesEnabled.hashCode() : 0);
        result = 31 * result + (supported_locales != null ? supported_locales.hashCode() : 0);
        result = 31 * result + (default_locale != null ? default_locale.hashCode() : 0);
        result = 31 * result + (my_agenda_enabled != null ? my_agenda_enabled.hashCode() : 0);
        result = 31 * result + (ask_for_event_code_on_launch != null ? ask_for_event_code_on_launch.hashCode() : 0);
        result = 31 * result + (rating_number_stars != null ? rating_number_stars.hashCode() : 0);
        result = 31 * result + (add_favorite_in_listings != null ? add_favorite_in_listings.hashCode() : 0);
        result = 31 * result + (speaker_questions_by_speaker != null ? speaker_questions_by_speaker.hashCode() : 0);
        result = 31 * result + (type_login != null ? type_login.hashCode() : 0);
        result = 31 * result + (supported_locales != null ? supported_locales.hashCode() : 0);
        result = 31 * result + (default_locale != null ? default_locale.hashCode() : 0);
        result = 31 * result + (my_agenda_enabled != null ? my_agenda_enabled.hashCode() : 0);
        result = 31 * result + (ask_for_event_code_on_launch != null ? ask_for_event_code_on_launch.hashCode() : 0);
        result = 31 * result + (rating_number_stars != null ? rating_number_stars.hashCode() : 0);
        result = 31 * result + (add_favorite_in_listings != null ? add_favorite_in_listings.hashCode() : 0);
        result = 31 * result + (notes_enabled != null ? notes_enabled.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites the configuration fields from parser.content, including id, and leaves name,
     * organizer, horizontal_photo_url, event dates and local flags as they were. content,
     * attendee_form_fields and supported_locales must be non-null here, because toString is called
     * on the last two.
     */
    public void populateFromParser(AppConfParser parser) {
        id = parser.content.id;
        title = parser.content.title;
        description = parser.content.description;
        icon = parser.content.icon;
        splash = parser.content.splash;
        allowUserRegistration = parser.content.allow_user_registration;
        allowMessages = parser.content.allow_messages;
        documentsDownloadable = parser.content.documents_downloadable;
        privateApp = parser.content.private_app;
        multievent = parser.content.multievent;
        timezone = parser.content.timezone;
        hasLinkedinIntegration = parser.content.has_linkedin_integration;
        hasTermOfUse = parser.content.has_term_of_use;
        termOfUse = parser.content.term_of_use;
        registrationNeedsEmailValidation = parser.content.registration_needs_email_validation;
        usersAttendToEventWhenRegistering = parser.content.users_attend_to_event_when_registering;
        showLabelsInCarousel = parser.content.show_labels_in_carousel;
        // Stored as the value's toString text, which getAttendeeFormFields later parses with Gson.
        attendee_form_fields = parser.content.attendee_form_fields.toString();
        hasAppPassword = parser.content.has_app_password;
        matchesEnabled = parser.content.matches_enabled;
        supported_locales = parser.content.supported_locales.toString();
        default_locale = parser.content.default_locale;
        my_agenda_enabled = parser.content.my_agenda_enabled;
        ask_for_event_code_on_launch = parser.content.ask_for_event_code_on_launch;
        rating_number_stars = parser.content.rating_number_stars;
        add_favorite_in_listings = parser.content.add_favorite_in_listings;
        speaker_questions_by_speaker = parser.content.speaker_questions_by_speaker;
        show_logged_filter_in_attendee = parser.content.show_logged_filter_in_attendee;
        type_login = parser.content.type_login;
        notes_enabled = parser.content.notes_enabled;
        comment_wall_document_max_size_bytes = parser.content.comment_wall_document_max_size_bytes;
    }

    public long getComment_wall_document_max_size_bytes() {
        return comment_wall_document_max_size_bytes;
    }

    /**
     * Unboxes notes_enabled, which starts at FALSE until populateFromParser replaces it.
     */
    public boolean hasNotesEnabled() {
        return this.notes_enabled;
    }

    @Override
    public void setSearchField() {
        // Joins title, description and organizer through Tools.createSearchField; call it again
        // after any of them changes.
        this._search = Tools.createSearchField(this.title, this.description, this.organizer);
    }
}
