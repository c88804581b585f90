/*
 * Downloads and installs an app's configuration as a background ApiTask. doAction updates the
 * stored app row (outside single-app mode) and wipes the context's preferences, token and private
 * config. privateConfigTask then fetches the private config over HTTP and stores it locally, and
 * appconfig posts device data to fetch match items and theme settings. For an app that is neither
 * private nor password-protected, outside multi-event mode, sync downloads the current event
 * inside a database transaction. Finally the install flags are saved, the context is reset again
 * with global mode on, and the app name is recorded as downloaded and returned as the task result.
 */
package com.valreren.app.api;

import com.bumptech.glide.Glide;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * code starts as null and is never reassigned here, so privateConfigTask queries by app name.
 */
public class DownloadAppTask extends ApiTask {

	private String appName;
	private String code;

	public DownloadAppTask(ApiTaskListener listener, String appName) {
		super(listener);
		this.appName = appName;
		this.code = null;
	}

	@Override
	protected Object doAction() {

		// The stored app row is updated only when the context is not single-app, copying
		// data_from_code into downloaded_by_code before any state is reset.
		if (!valrerenContext.isSingleApp()) {
			App app = valrerenContext.getDatabaseManager().getAppRepository().findOneByName(appName);
			app.downloaded_by_code = app.data_from_code;
			valrerenContext.getDatabaseManager().getAppRepository().update(app);
		}

		// The current preferences object is kept, reset, and reinstalled after the context, token,
		// private config, update check, current event and app are cleared, so the download starts
		// from an empty state.
		AppPreferences pref = valrerenContext.getAppPref();
		pref.reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		PrivateAppConfig config = new PrivateAppConfig();
		valrerenContext.setPrivateAppConfig(config);
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(pref);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(false);


		// The name returned by the server replaces appName, so every later lookup and the final
		// result use that name.
		appName = privateConfigTask(valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL"), code, appName);

		// With a container code the context is reset a second time with global mode on, and an
		// already downloaded app returns early without fetching its app config.
		if(code!=null) {

			AppPreferences codePref = valrerenContext.getAppPref();
			codePref.reset();
			valrerenContext.doResetContext();
			valrerenContext.getApiManager().deleteToken();
			config = new PrivateAppConfig();
			valrerenContext.setPrivateAppConfig(config);
			valrerenContext.resetCheckForUpdates();
			valrerenContext.setAppPref(codePref);
			valrerenContext.setCurrentAppEvent(null);
			valrerenContext.setApp(null);
			valrerenContext.setGlobalMode(true);

			if (valrerenContext.isAppDownloaded(appName)) {
				return appName;
			}

			valrerenContext.resetContextForApp(appName);
		}

		// This must follow privateConfigTask, because appconfig reads APP_NAME from the private
		// config that call saved and loaded.
		App app = appconfig();

		// Event data is downloaded right away only for an app that is neither private nor
		// password-protected while the context is not multi-event.
		if (!app.privateApp && !app.hasAppPassword && !valrerenContext.isMultiEvent()) {
			sync(valrerenContext.getCurrentAppEvent());
		}

		// Installation is marked complete and persisted before the reset below clears the live
		// state.
		ValrerenContext.getInstance().getAppPref().config.installed = true;
		ValrerenContext.getInstance().getAppPref().config.databaseVersion = 44;
		ValrerenContext.getInstance().getAppPref().save();

		// This final reset reinstalls the original preferences object and leaves global mode on.
		valrerenContext.getAppPref().reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		config = new PrivateAppConfig();
		valrerenContext.setPrivateAppConfig(config);
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(pref);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(true);

		// The check keeps the downloaded list free of duplicate names.
		if (!valrerenContext.isAppDownloaded(appName)) {
			valrerenContext.addAppDownloaded(appName);
		}


		return appName;
	}

	/**
	 * Posts device data with the global access token to the app-config endpoint and parses the
	 * reply with Gson; a null result or missing content raises ApiException.
	 */
	private App appconfig() {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		List<NameValuePair> data = valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData());
		String response = token.postResource(client, token, "/api/sync/app-config", data);

		Gson gson = new Gson();
		AppConfParser appConf = gson.fromJson(response, AppConfParser.class);
		if (appConf == null || appConf.content == null) {
			throw new ApiException("error al procesar la respuesta");
		}

		// Reconciles stored match items with the server list. Example: stored A (older) and B,
		// server sends A (newer) and C, so A is overwritten, C is created and B is deleted. A
		// stored item is rewritten only when its updatedAt is strictly older.
		if (appConf.content.match_items != null) {
			// Make sure Match Items are all up-to-date
			BaseRepository repository = valrerenContext.getDatabaseManager().getMatchItemRepository();

			ArrayList<String> ids = new ArrayList<>();
			for (MatchItem matchItem : appConf.content.match_items) {
				ids.add(matchItem.id);

				// Compare
				com.valreren.app.model.MatchItem matchItemM = new com.valreren.app.model.MatchItem();
				matchItemM.parseFromParse(matchItem);
				com.valreren.app.model.MatchItem storedMItem = (com.valreren.app.model.MatchItem) repository.findOneById(matchItem.id);

				if (storedMItem != null) {
					if (storedMItem.updatedAt.compareTo(matchItemM.updatedAt) < 0) {
						storedMItem.parseFromParse(matchItem);
						repository.update(storedMItem);
					}
				}
				else
				{
					repository.create(matchItemM);
				}
			}

			// With an empty list deleteNotInIds is never called, so stored items stay as they are.
			if (ids.size() > 0) {
				repository.deleteNotInIds(ids);
			}
		}

		App app = new App();
		app.populateFromParser(appConf);

		// Read before createApp or updateApp to tell a first install from an update.
		App previousApp = valrerenContext.getApp();

		PublicAppConfig publicAppConfig = new PublicAppConfig();
		// Each missing theme color falls back to a fixed default. The selected-menu and
		// dashboard-icon colors fall back to the resolved UI color instead. final_color_8 inserts
		// C9 after the hash, so "#f39c12" becomes "#C9f39c12".
		publicAppConfig.theme_ui_color = appConf.content.theme_ui_color != null ? appConf.content.theme_ui_color : "#f39c12";
		publicAppConfig.final_color_8 = publicAppConfig.theme_ui_color.replace("#", "#C9");
		publicAppConfig.theme_menu_selected_color = appConf.content.theme_menu_selected_color != null ? appConf.content.theme_menu_selected_color : publicAppConfig.theme_ui_color;
		publicAppConfig.theme_menu_background_color = appConf.content.theme_menu_background_color != null ? appConf.content.theme_menu_background_color : "#4a4a4a";
		publicAppConfig.theme_menu_separators_color = appConf.content.theme_menu_separators_color != null ? appConf.content.theme_menu_separators_color : "#5e5e5e";
		publicAppConfig.theme_menu_text_color = appConf.content.theme_menu_text_color != null ? appConf.content.theme_menu_text_color : "#ffffff";
		publicAppConfig.theme_dashboard_icons_color = appConf.content.theme_dashboard_icons_color != null ? appConf.content.theme_dashboard_icons_color : publicAppConfig.theme_ui_color;
		// The hour header uses the theme color only when APP_NAME is "samplecustomer"; otherwise
		// it gets the fixed light default.
		publicAppConfig.list_header_hour_background = (valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("samplecustomer") ? publicAppConfig.theme_ui_color : "#f0f0f0");
		publicAppConfig.theme_icons_background_color = appConf.content.theme_icons_background_color != null ? appConf.content.theme_icons_background_color : "#f2f2f2";
		publicAppConfig.theme_icons_text_color = appConf.content.theme_icons_text_color != null ? appConf.content.theme_icons_text_color : "#000000";
		publicAppConfig.theme_icon_separator_color = appConf.content.theme_icon_separator_color !=null ? appConf.content.theme_icon_separator_color :"#d9d9d9";
		publicAppConfig.defaultLaguage = app.default_locale;
		publicAppConfig.supported_locales = appConf.content.supported_locales;
		publicAppConfig.my_agenda_enabled = app.my_agenda_enabled;
		publicAppConfig.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
		publicAppConfig.add_favorite_in_listings = app.add_favorite_in_listings;
		publicAppConfig.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
		publicAppConfig.type_login = app.type_login;

		// The config is saved under the private config's app name and then loaded back, so the
		// context reads it from local storage.
		valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(), publicAppConfig);
		valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());

		// Glide preloads the splash image into its cache so a later load can be served from there.
		Glide.with(valrerenContext.getContext()).load(app.splash).preload();

		// On first install the app is created. Password-protected or multi-event apps are marked
		// downloaded at once, while the others get their event list synced. On an update the app
		// is written only when it differs from the stored one.
		if (previousApp == null) {
			valrerenContext.createApp(app);
			if (app.hasAppPassword || app.multievent) {
				valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());
			}
			else {
				eventSync();
			}
		}
		else {
			if (!app.equals(previousApp)) {
				valrerenContext.updateApp(app);
			}
		}

		return app;
	}

	/**
	 * Fetches the event list and creates any unknown event. A stored event is replaced only when
	 * it is not marked downloaded, so events that were fully synced keep their local data.
	 */
	private void eventSync() {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String response = token.postResource(client, token, "/api/event/", valrerenContext.getBasicData(null));
		EventsParser eventsParser = new EventsParser(response);
		eventsParser.parser();

		BaseRepository repository = valrerenContext.getDatabaseManager().getAppEventRepository();

		for (AppEvent event : eventsParser.events) {
			AppEvent storedEvent = (AppEvent) repository.findOneById(event.id);
			if (storedEvent == null) {
				repository.create(event);
			} else if(storedEvent!=null &&!storedEvent.downloaded) {
				//We only update the event if it was not downloaded
				repository.update(event);
			}
		}
	}

	@SneakyThrows
	private String privateConfigTask(String VALREREN_URL, String code, String appname) {

		String data_from = null;

		String url = null;

		HttpClient client = new DefaultHttpClient();
		if (appname == null) {
			url = VALREREN_URL.concat("/api/o/app-private-config?app-container-code=").concat(code);
		} else {
			url = VALREREN_URL.concat("/api/o/app-private-config?app-name=").concat(appname);
		}


		HttpGet httpget = new HttpGet(url);
		HttpResponse response;

		String jsonResult = null;
		try {
		response = client.execute(httpget);
		HttpEntity entity = response.getEntity();

		// A non-200 status or an absent entity raises AppNotExistsApiException. The finally block
		// shuts the connection manager down on both paths.
		if (response.getStatusLine().getStatusCode() == 200 && entity != null) {
			jsonResult = EntityUtils.toString(entity, "UTF-8");
		} else {
			throw new AppNotExistsApiException();
		}
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Every key read here is required: getString throws JSONException for a missing key, and
		// that is rethrown as ApiException. has_linkedin_integration is read but its value is not
		// kept, so only its absence has an effect.
		PrivateAppConfig config = new PrivateAppConfig();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			appname = jsonObject.getString("name");

			String identifier = jsonObject.getString("oauth_client_id");
			String secret = jsonObject.getString("oauth_client_secret");
			String FLURRY_API_KEY = jsonObject.getString("flurry_key_android");
			jsonObject.getString("has_linkedin_integration");
			String LINKEDIN_CLIENT_ID = jsonObject.getString("linkedin_client_id");
			String LINKEDIN_CLIENT_SECRET = jsonObject.getString("linkedin_client_secret");

			config.setCLIENT_ID(identifier);
			config.setCLIENT_SECRET(secret);
			config.setFLURRY_API_KEY(FLURRY_API_KEY);
			config.setLINKEDIN_CLIENT_ID(LINKEDIN_CLIENT_ID);
			config.setLINKEDIN_CLIENT_SECRET(LINKEDIN_CLIENT_SECRET);
			config.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
			config.setAPP_NAME(appname);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException();
		}

		// The config is stored under the server-returned name and loaded into the context, so
		// appconfig's getAPP_NAME sees it.
		valrerenContext.saveLocalPrivateAppConfig(appname, config);
		valrerenContext.loadLocalPrivateAppConfig(appname);

		data_from = appname;

		return data_from;

	}

	/**
	 * isUpdating stays true for the whole sync and is cleared in the outer finally even when the
	 * sync fails. The request path embeds the event id, so id 12 gives "/api/sync/sync/12". The
	 * synced event is flagged downloaded and keeps the local previewCode.
	 */
	private void sync(AppEvent event) {
		ValrerenContext.setIsUpdating(true);
		try {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		BaseRepository repository = valrerenContext.getDatabaseManager().getAppEventRepository();

		AppEvent eventStored = (AppEvent) repository.findOneById(event.id);

		setProgress(100, 1);
		List<NameValuePair> listPairs = valrerenContext.getBasicData(event);
		Map<String, String> response = token.postResource2(client, token, String.format("/api/sync/sync/%s", event.id), listPairs);
		SyncParser2 syncParser = new SyncParser2(response);
		syncParser.content.data.event.downloaded = true;

		repository.beginTransaction();
		syncParser.content.data.event.previewCode = event.previewCode;
		// Inside the transaction any stored copy is uninstalled before the new event is created
		// and installed. setTransactionSuccessful is reached only after all three steps succeed.
		try {
			if (eventStored != null) {
				valrerenContext.getAppEventManager().uninstallAppEvent(event);
			}

			repository.create(syncParser.content.data.event);

			// installAppEvent takes a SyncParser, so the parsed content is moved into a temporary
			// one.
			SyncParser syncParserTemp = new SyncParser();
			syncParserTemp.content = syncParser.content;
			valrerenContext.getAppEventManager().installAppEvent(syncParserTemp, false, this);

			repository.setTransactionSuccessful();

		} finally {
			repository.endTransaction();
		}
		} finally {
			ValrerenContext.setIsUpdating(false);
		}
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_DOWNLOAD_APP;
	}
}
