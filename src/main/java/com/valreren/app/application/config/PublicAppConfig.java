package com.valreren.app.application.config;

import com.valreren.app.next.sso.response.SsoConfig;
import com.google.gson.JsonArray;

import java.util.ArrayList;

/**
 * Public configuration of one app built from /api/sync/app-config: theme colours, languages, the
 * flags kept in the preferences and the SSO settings. Stored as JSON (Gson) per app.
 */
public class PublicAppConfig {

    public String theme_ui_color;
    public String final_color_8;
    public String theme_menu_selected_color;
    public String theme_menu_background_color;
    public String theme_menu_separators_color;
    public String theme_menu_text_color;
    public String theme_dashboard_icons_color;
    public String list_header_hour_background;
    public String theme_icons_background_color;
    public String theme_icons_text_color;
    public String theme_icon_separator_color;
    public String defaultLaguage;
    public JsonArray supported_locales;
    public boolean my_agenda_enabled;
    public boolean ask_for_event_code_on_launch;
    public boolean add_favorite_in_listings;
    public boolean show_logged_filter_in_attendee;
    public String type_login;
    public ArrayList<SsoConfig> sso_configs = new ArrayList<>();
    public boolean force_sso;
}
