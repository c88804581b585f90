/*
 * Gson target for the app configuration, where each Content field takes the JSON key of the same
 * name. Fields the response omits keep Java defaults: false for the booleans, 0 for the byte limit
 * and null for objects.
 */
package com.valreren.app.parser.gson;

import com.valreren.app.next.sso.response.SsoConfig;
import com.valreren.app.parser.gson.data.MatchItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Gson binding of /api/sync/app-config: content holds the app configuration (JSON key = field).
 */
public class AppConfParser {

    public Content content;

    public static class Content {
        public String id;
        public String title;
        public String description;
        public String icon;
        public String splash;
        public String timezone;
        public String default_locale;
        /**
         * Locales and attendee form fields stay as raw Gson trees. supported_locales must be a
         * JSON array, while attendee_form_fields accepts any JSON value.
         */
        public JsonArray supported_locales;
        public JsonElement attendee_form_fields;
        public boolean allow_user_registration;
        public boolean allow_messages;
        public boolean documents_downloadable;
        public boolean private_app;
        public boolean multievent;
        public boolean has_linkedin_integration;
        public boolean has_term_of_use;
        public boolean registration_needs_email_validation;
        public boolean users_attend_to_event_when_registering;
        public boolean show_labels_in_carousel;
        public boolean has_app_password;
        public boolean matches_enabled;
        public boolean my_agenda_enabled;
        public boolean ask_for_event_code_on_launch;
        public boolean add_favorite_in_listings;
        public boolean speaker_questions_by_speaker;
        public boolean show_logged_filter_in_attendee;
        public boolean notes_enabled;
        public boolean force_sso;
        public String term_of_use;
        /**
         * A boxed Integer, so a missing star count stays null instead of 0.
         */
        public Integer rating_number_stars;
        public String type_login;
        /**
         * The size limit, in bytes, for a document posted to the comment wall.
         */
        public long comment_wall_document_max_size_bytes;
        public ArrayList<MatchItem> match_items;
        /**
         * Each entry is one SSO login; force_sso above is a separate flag.
         */
        public ArrayList<SsoConfig> sso_configs;
        /**
         * Theme colors arrive as strings; parsing them is left to callers.
         */
        public String theme_ui_color;
        public String theme_menu_selected_color;
        public String theme_menu_background_color;
        public String theme_menu_separators_color;
        public String theme_menu_text_color;
        public String theme_dashboard_icons_color;
        public String theme_icons_background_color;
        public String theme_icons_text_color;
        public String theme_icon_separator_color;
    }
}
