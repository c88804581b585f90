/*
 * Keeps the app's whole configuration as one Config object, stored as a single Gson JSON string
 * under the key "App". That string lives in a private SharedPreferences file wrapped by
 * ObscuredSharedPreferences. The constructor loads and deserializes the string if it exists. The
 * setters and direct field writes change only memory until save() writes the JSON back. reset()
 * replaces everything with defaults and saves at once.
 */
package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.google.gson.Gson;

public class AppPreferences {
    public final static String APP_PREFERENCES = "com.valreren.app.APP_PREFERENCES";
    public final static String PREFERENCES_APP_KEY = "App";
    SharedPreferences appPreferences;
    public Config config;

    public AppPreferences(Context context) {
        SharedPreferences codePreferences = context.getSharedPreferences(APP_PREFERENCES,Context.MODE_PRIVATE);
        codePreferences = new ObscuredSharedPreferences(context, codePreferences);
        appPreferences = codePreferences;
        this.config = new Config();
        // With nothing stored, config keeps the constructor defaults: a non-null global and
        // installed set to false.
        String readed = appPreferences.getString(PREFERENCES_APP_KEY,null);
        if (readed != null) {
            init(readed);
        }

    }

    /**
     * Plain concatenation with no separator added. A base of "base" and a url of "/events" give
     * "base/events".
     */
    public String getApiUrl(String url) {
        String r = getApiUrl();
        r += url;
        return r;
    }

    public String getApiUrl() {
        return this.config.global.apiURL;
    }

    /**
     * A null count reads as 0.
     */
    public int getNbUnreadComments() {
        //TODO corregir esto para futuro
        if (this.config.global.nbUnreadComments == null) {
            return 0;
        } else {
            return this.config.global.nbUnreadComments;
        }
    }

    public Long getLastCommentCheck() {
        if (this.config.global.lastCommentCheck == null) {
            return null;
        } else {
            return this.config.global.lastCommentCheck;
        }
    }


    /**
     * Replaces the whole config object. Nothing is persisted until save() is called.
     */
    public void init(String serialized) {
        config = new Gson().fromJson(serialized, Config.class);
    }


    public void reset() {
        config = new Config();
        this.save();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public void save() {
        // Save
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString(PREFERENCES_APP_KEY, serialize());
        editor.apply();

    }

    /**
     * Changes memory only; call save() to persist.
     */
    public void setLastCheckComments(long ts) {
        this.config.global.lastCommentCheck = ts;
    }

    public void setNbUnreadComments(int nb) {


        this.config.global.nbUnreadComments = nb;
    }

    public String serialize() {
        String r = new Gson().toJson(config);
        return r;
    }

    /**
     * Gson serializes every public field here, nested Global included, into the single stored JSON
     * string.
     */
    public class Config {

        public Global global;
        public PrivateAppConfig privateConfig;
        public boolean installed = false;

        public String list_header_hour_background;

        public String final_color_8;

        public String theme_menu_background_color;

        public String theme_menu_text_color;

        public String theme_menu_selected_color;

        public String theme_dashboard_icons_color;

        public String theme_menu_separators_color;

        public String theme_ui_color;

        public String theme_icons_background_color;

        public String theme_icon_separator_color;

        public String theme_icons_text_color;

        public Integer databaseVersion;

        public class Global {

            public String apiURL;
            public String defaultLaguage;

            public boolean ask_for_event_code_on_launch;

            public String gcmKey;

            public String type_login;

            public Integer nbUnreadComments = 0;
            public Long lastCommentCheck;
            public Boolean debug;
            public boolean add_favorite_in_listings;

            public boolean show_logged_filter_in_attendee;

            public boolean my_agenda_enabled;

        }

        /**
         * The global object always exists after this constructor, so a fresh or reset config can
         * be read through config.global without a null check.
         */
        public Config() {

            this.global = new Global();
            this.installed = false;
        }

    }

}
