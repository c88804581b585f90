/*
 * Downloads the app configuration with the device data, then applies it locally in a fixed
 * sequence. Match items are reconciled against their repository. Theme colors and feature flags
 * are copied into a PublicAppConfig, with defaults for missing values, and that config is saved
 * and reloaded. The splash image is then requested. Finally the freshly parsed App is compared
 * with the stored one to decide whether to create it (possibly starting an event sync), update it,
 * or do nothing, and the returned SynAppConfigEvent or null is the task's result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ApiAppConfigTask extends ApiTask {

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_APP_CONFIG;
    }

    public ApiAppConfigTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        //TODO anadir cuando sea multi evento el configDomain
        String response = token.postResource(oauth,token,"/api/sync/app-config",valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));
        Gson gson = new Gson();
        // If the response is empty or not JSON, parser may be null or its content null, and
        // the task then fails with a processing error.
        AppConfParser parser = gson.fromJson(response, AppConfParser.class);
        if (parser == null || parser.content == null){
            throw new ApiException("error al procesar la respuesta");
        }
        // A local match item is replaced only when its updatedAt is earlier than the server's:
        // local 10:00 against server 10:05 updates it, while equal or later local times are left
        // alone. Ids not found locally are created.
        if (parser.content.match_items != null){
            BaseRepository baseRepository = valrerenContext.getDatabaseManager().getMatchItemRepository();
            ArrayList<String> ids = new ArrayList<>();
            for (MatchItem parse : parser.content.match_items) {
                ids.add(parse.id);
                com.valreren.app.model.MatchItem item = new com.valreren.app.model.MatchItem();
                item.parseFromParse(parse);
                com.valreren.app.model.MatchItem itemDataBase = (com.valreren.app.model.MatchItem) baseRepository.findOneById(parse.id);
                if (itemDataBase != null){
                    if (itemDataBase.updatedAt.compareTo(item.updatedAt) < 0){
                        itemDataBase.parseFromParse(parse);
                        baseRepository.update(itemDataBase);
                    }
                } else {
                    baseRepository.create(item);
                }
            }
            // Rows whose ids were not received are deleted, but only when at least one id arrived,
            // so an empty match_items list leaves the local table untouched.
            if (ids.size() > 0){
                baseRepository.deleteNotInIds(ids);
            }
        }

        App app = new App();
        app.populateFromParser(parser);
        // The stored app is read before anything is created or updated, so the comparison at the
        // end sees the previous state.
        App appLocal = valrerenContext.getApp();
        PublicAppConfig publicAppConfig = new PublicAppConfig();
        String theme_ui_color = parser.content.theme_ui_color;
        // Each theme value falls back to a default when the server omits it. theme_ui_color is
        // resolved first because the selected-menu and dashboard-icon colors reuse it as their
        // fallback.
        if(theme_ui_color == null){
            theme_ui_color = "#f39c12";
        }
        publicAppConfig.theme_ui_color = theme_ui_color;
        // Inserts the pair C9 right after the hash, so "#f39c12" becomes "#C9f39c12", an
        // eight-digit variant of the UI color.
        publicAppConfig.final_color_8 = theme_ui_color.replace("#","#C9");

        String theme_menu_selected_color = parser.content.theme_menu_selected_color;
        if(theme_menu_selected_color == null){
            theme_menu_selected_color = publicAppConfig.theme_ui_color;
        }
        publicAppConfig.theme_menu_selected_color = theme_menu_selected_color;

        String theme_menu_background_color = parser.content.theme_menu_background_color;

        if(theme_menu_background_color == null){
            theme_menu_background_color = "#4a4a4a";
        }
        publicAppConfig.theme_menu_background_color = theme_menu_background_color;

        String theme_menu_separators_color = parser.content.theme_menu_separators_color;
        if(theme_menu_separators_color == null){
            theme_menu_separators_color = "#5e5e5e";
        }

        publicAppConfig.theme_menu_separators_color = theme_menu_separators_color;

        String theme_menu_text_color = parser.content.theme_menu_text_color;

        if(theme_menu_text_color == null){
            theme_menu_text_color = "#ffffff";
        }

        publicAppConfig.theme_menu_text_color = theme_menu_text_color;
        String theme_dashboard_icons_color = parser.content.theme_dashboard_icons_color;

        if(theme_dashboard_icons_color == null){
            theme_dashboard_icons_color = publicAppConfig.theme_ui_color;
        }
        publicAppConfig.theme_dashboard_icons_color = theme_dashboard_icons_color;

        //todo hay que borrar esta negra validacion
        String list_header_hour_background = "#f0f0f0";
        // For one specific app name the hour header background follows the UI color; every other
        // app keeps the fixed value above.
        if (valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell")){
            list_header_hour_background = publicAppConfig.theme_ui_color;
        }
        publicAppConfig.list_header_hour_background = list_header_hour_background;

        String theme_icons_background_color = parser.content.theme_icons_background_color;

        if(theme_icons_background_color == null){
            theme_icons_background_color = "#f2f2f2";
        }

        publicAppConfig.theme_icons_background_color = theme_icons_background_color;

        String theme_icons_text_color = parser.content.theme_icons_text_color;

        if(theme_icons_text_color == null){
            theme_icons_text_color = "#000000";
        }

        publicAppConfig.theme_icons_text_color = theme_icons_text_color;
        String theme_icon_separator_color = parser.content.theme_icon_separator_color;
        if(theme_icon_separator_color == null){
            theme_icon_separator_color = "#d9d9d9";
        }

        publicAppConfig.theme_icon_separator_color = theme_icon_separator_color;

        // Language and feature flags come from the populated App, while supported locales and the
        // SSO settings are copied straight from the parsed content.
        publicAppConfig.defaultLaguage = app.default_locale;
        publicAppConfig.supported_locales = parser.content.supported_locales;
        publicAppConfig.my_agenda_enabled = app.my_agenda_enabled;
        publicAppConfig.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
        publicAppConfig.add_favorite_in_listings = app.add_favorite_in_listings;
        publicAppConfig.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
        publicAppConfig.type_login = app.type_login;
        publicAppConfig.sso_configs = parser.content.sso_configs;
        publicAppConfig.force_sso = parser.content.force_sso;

        // The config is stored under the private app name and read back at once under that same
        // name.
        valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(),publicAppConfig);
        valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());

        //Cargamos la imagen de la splash
        valrerenContext.getPhotoManager().getBitMapCache(app.splash,null);

        // A first sync creates the app. For a single-event app it then starts an event sync that
        // reports to the same listener; otherwise it only records the app as downloaded.
        if(appLocal == null){
            valrerenContext.createApp(app);
            // si no es multievento lanzamos el sync del evento; si lo es, marcamos la app como descargada
            if (!app.multievent){
                ApiEventSyncTask task = new ApiEventSyncTask(this.listener);
                task.execute();
            }else{
                valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());
            }
            return new SynAppConfigEvent(app);
            //lanzar todos los apis de sincronizar eventos aqui
        } else if(!app.equals(appLocal)){
            valrerenContext.updateApp(app);
            return new SynAppConfigEvent(app);
        }
        return null;
    }
}
