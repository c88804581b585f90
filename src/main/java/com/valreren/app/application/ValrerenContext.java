/*
 * A process-wide holder of the app's shared state. It keeps lazily built managers around one
 * database manager, a bitmap memory cache, per-app private and public configs saved as JSON in
 * SharedPreferences, and a flag for global mode versus one named app. Switching apps goes through
 * resetContextForApp or resetContextToGlobalMode, which clear the cached managers so the getters
 * build fresh ones, then reload the stored configs into AppPreferences. Update checks are
 * throttled per event through a static map of timestamps. Config lookups send a few ids to the
 * stored preferences and the rest to manifest meta-data.
 */
package com.valreren.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.collection.LruCache;

import com.valreren.app.R;
import com.valreren.app.Storage;
import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.CommentManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.GcmManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.utils.Tools;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Most state lives in static fields, so every instance shares it. Methods that go through
 * valrerenContext instead of this rely on getInstance(Context) having created the instance.
 */
public class ValrerenContext {

    /**
     * The single instance, set by the first getInstance(Context) call and returned as is
     * afterwards; getInstance() returns null until then.
     */
    protected static ValrerenContext valrerenContext;
    private static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    /**
     * Five minutes in milliseconds (5 * 60 000 = 300 000), the minimum gap between two update
     * checks of the same event.
     */
    private static final long TIME_FOR_NEW_UPDATE = 5 * 60 * 1000;

    /**
     * Set and read through the two forceLogout overloads; nothing else here changes it.
     */
    private boolean forceLogout = false;
    /**
     * Set by showUpdateDialog and read inverted by canShowUpdateAvailable; nothing here sets it
     * back to false.
     */
    private boolean isUpdateWarn = false;
    /**
     * Null until updateTimeToUpdateApps runs, which makes isTimeToUpdateApps return true.
     */
    private Date lastTimeUpdatedApps;
    /**
     * Replaced by loadLocalPublicAppConfig only when the device language is not among the
     * supported locales.
     */
    public static Locale default_locale;

    private Locale deviceLocale;

    protected static Boolean isUpdating = false;

    protected static Boolean backgroundServiceInit = false;
    protected static DatabaseManager databaseManager;
    protected static ApiManager apiManager;
    protected static AppPreferences appPref;

    /**
     * Event id to event, rebuilt whole by setAllLastEvents and cleared by doResetContext.
     */
    protected static HashMap<String, AppEvent> lastAllEvents;
    protected static AppEventManager appEventManager;
    protected static AgendaItemManager agendaItemManager;
    protected static NotificationManager notificationManager;
    protected static FavouriteManager favouriteManager;
    protected static SpeakerManager speakerManager;
    protected static ExhibitorManager exhibitorManager;
    protected static SurveyManager surveyManager;
    protected static CommentManager commentManager;
    protected static MessageThreadManager messageThreadManager;
    protected static GcmManager gcmManager;
    protected static SectionManager sectionManager;
    protected static ManagerTask managerTask;
    protected static AttendeeManager attendeeManager;
    protected static SponsorManager sponsorManager;
    protected static UserManager userManager;
    protected static DocumentManager documentManager;
    protected static PhotoManager photoManager;
    protected static TagManager tagManager;
    protected static PrettyTime prettyTime = null;
    protected static App app;

    private PrivateAppConfig config;

    /**
     * Loaded lazily for single-event apps only; multi-event apps rely on setCurrentAppEvent.
     */
    protected static AppEvent currentAppEvent = null;
    /**
     * Event id to the millisecond time it was last marked by markEventCheckUpdate; checkForUpdate
     * compares against these times.
     */
    protected static HashMap<String, Long> checkForUpdateEvents = new HashMap<>();
    /**
     * Keyed by string, valued by Bitmap, created in the constructor and never replaced.
     */
    LruCache imageCache;
    private String imagesDir;
    protected Context context;
    /**
     * Starts true, so a fresh context runs in global mode until resetContextForApp switches it
     * off.
     */
    private Boolean globalMode = true;

    public ValrerenContext(Context context) {
        this.context = context;
        // maxMemory() is in bytes, so dividing by 1024 gives kilobytes, the same unit sizeOf
        // reports in.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        // With a 256 MB heap, maxMemory is 262 144 KB and the cache holds up to 32 768 KB of
        // bitmaps before the least recently used entries are evicted.
        imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        imagesDir = Storage.imageDir(context);
    }

    /**
     * Only the Context of the first call is kept; later calls with another Context return the
     * existing instance unchanged.
     */
    public static ValrerenContext getInstance(Context context) {
        if (valrerenContext == null)
            valrerenContext = new ValrerenContext(context);
        return valrerenContext;
    }

    /**
     * Reads the JSON under key "config" in the preferences file "private_config_" plus the app
     * name. Gson returns null for a null string, so the result is null when nothing was saved.
     */
    private PrivateAppConfig getLocalPrivateAppConfig(String appName) {

        SharedPreferences preferences;
        String config;
        PrivateAppConfig privateAppConfig;

        String path = localPrivateAppConfigName(appName);
        Gson gson = new Gson();
        preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        config = preferences.getString("config", null);
        privateAppConfig = gson.fromJson(config, PrivateAppConfig.class);

        return privateAppConfig;

    }

    /**
     * Reports how the screen is held, using both the rotation and which side is longer, so devices
     * whose natural orientation is landscape are handled too.
     */
    private String getOrientation() {
        String appOrientation;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Devices whose natural orientation is portrait
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
            (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    appOrientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    appOrientation = ORIENTATION_LANDSCAPE;
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to " + "portrait.");
                    appOrientation = ORIENTATION_PORTRAIT;
            }
        } else {
            // A tablet of 1920 x 1200 at ROTATION_0 lands here and is LANDSCAPE; at ROTATION_90 it
            // reports 1200 x 1920 and is PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    appOrientation = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    appOrientation = ORIENTATION_PORTRAIT;
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to "
                            + "landscape.");
                    appOrientation = ORIENTATION_LANDSCAPE;
            }
        }

        return appOrientation;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Upserts by name: an existing row has its downloaded flag set and is updated, otherwise a new
     * row is created. Outside global mode nothing is written.
     */
    public void addAppDownloaded(String appName) {
        if (isGlobalMode()) {
            AppRepository appRepository;
            String name = appName;
            App aux;

            appRepository = getDatabaseManager().getAppRepository();

            aux = (App) appRepository.findOneByName(name);

            if (aux == null) {
                aux = new App();
                aux.name = name;
                aux.downloaded = true;
                appRepository.create(aux);
            } else {
                aux.downloaded = true;
                appRepository.update(aux);
            }

        }
    }

    /**
     * Queues a check only when there is a current event, and only if the app is public or the user
     * is logged in.
     */
    public void checkForUpdate() {
        AppEvent appEvent = getCurrentAppEvent();
        if (appEvent != null && (!valrerenContext.getApp().privateApp || valrerenContext.getUserManager().getUser().getLogged())) {


            Date currentDate = new Date();

            // This method never writes a timestamp itself. Until markEventCheckUpdate records the
            // event, every call queues a new task.
            if (checkForUpdateEvents.containsKey(appEvent.id)) {

                //already checked
                long diff = currentDate.getTime() - checkForUpdateEvents.get(appEvent.id);

                // Marked at time t, a call at t + 4 min gives diff 240 000, which is not above 300
                // 000, so nothing happens; at t + 6 min diff is 360 000 and a task is queued.
                if (diff > TIME_FOR_NEW_UPDATE) {
                    // This goes through getManagerTask(), so it also works after doResetContext
                    // has cleared the managerTask field.
                    getManagerTask().addTask(new ApiSynCheckEventTask(null, getCurrentAppEvent()));
                    getManagerTask().launch();
                }

            } else {
                //not checked
                getManagerTask().addTask(new ApiSynCheckEventTask(null, getCurrentAppEvent()));
                getManagerTask().launch();
            }
        }


    }

    /**
     * Order matters here. The managers are cleared before deleteToken, so getApiManager builds a
     * new ApiManager. Global mode is turned off and the private config is loaded before the public
     * one, because the public load reads getPrivateAppConfig().
     */
    public void resetContextForApp(String appName){
        // doResetContext does not clear appPref, so the reset preferences object stays in place
        // and receives the configs loaded below.
        AppPreferences temp = getAppPref();
        temp.reset();
        doResetContext();
        getApiManager().deleteToken();
        // If no private config was saved for appName, this empty config stays in use after
        // loadLocalPrivateAppConfig.
        setPrivateAppConfig(new PrivateAppConfig());
        resetCheckForUpdates();
        setAppPref(temp);
        setCurrentAppEvent(null);
        // With app cleared, the next getApp() reads the first App row again through a newly built
        // database manager.
        setApp(null);
        setGlobalMode(false);
        loadLocalPrivateAppConfig(appName);
        loadLocalPublicAppConfig(appName);
    }

    /**
     * The same teardown as resetContextForApp, but it returns to global mode and loads no per-app
     * config.
     */
    public void resetContextToGlobalMode(){
        AppPreferences temp = valrerenContext.getAppPref();
        temp.reset();
        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        valrerenContext.resetCheckForUpdates();
        valrerenContext.setAppPref(temp);
        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(true);
    }

    /**
     * Persists the given app and makes it the cached current app, so getApp() returns it without a
     * database read.
     */
    public void createApp(App newApp) {
        AppRepository appRepository;
        appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        app = newApp;
        appRepository.create(app);
    }

    /**
     * Chooses the file in priority order: a non-empty LOAD_APP_NAME always gives "valreren.db";
     * otherwise global mode gives "global_database.db"; otherwise the active app name is used, so
     * "expo" gives "expo_app.db".
     */
    public String databaseName() {

        if (valrerenContext.isSingleApp() == true) {
            return "valreren.db";
        }

        if(isGlobalMode()) {
            return "global_database.db";
        }else{
            // Needs a private config whose app name is set, as loadLocalPrivateAppConfig provides.
            return appActive().concat("_app.db");
        }
    }

    /**
     * Removes only the "config" key, so existsLocalPrivateConfig returns false afterwards; commit
     * writes synchronously.
     */
    public void deleteLocalPrivateAppConfig(String appName) {
        String path = localPrivateAppConfigName(appName);
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("config");
        editor.commit();
    }

    public void deleteLocalPublicAppConfig(String appName) {
        String path = localPublicAppConfigName(appName);
        SharedPreferences preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("config");
        editor.commit();
    }

    /**
     * Releases the database helper before dropping the reference. appPref, app, currentAppEvent,
     * prettyTime and the image cache are kept, which is why the reset methods clear app and event
     * themselves.
     */
    public void doResetContext() {
        if (databaseManager != null) {
            databaseManager.releaseHelper();
        }
        databaseManager = null;
        photoManager = null;
        tagManager = null;
        documentManager = null;
        apiManager = null;
        lastAllEvents = null;
        appEventManager = null;
        agendaItemManager = null;
        notificationManager = null;
        favouriteManager = null;
        speakerManager = null;
        exhibitorManager = null;
        surveyManager = null;
        commentManager = null;
        messageThreadManager = null;
        gcmManager = null;
        sectionManager = null;
        managerTask = null;
        attendeeManager = null;
        sponsorManager = null;
        userManager = null;
    }

    /**
     * Stores the flag that the no-argument forceLogout() returns.
     */
    public void forceLogout(boolean force) {

        forceLogout = force;


    }

    public boolean forceLogout() {
        return forceLogout;
    }

    public AgendaItemManager getAgendaItemManager() {
        if (agendaItemManager == null) {
            agendaItemManager = new AgendaItemManager(context);
        }
        return agendaItemManager;
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(context);
        }
        return apiManager;
    }

    /**
     * Cached in a static field; when it is null, the first App row of the current database is
     * loaded.
     */
    public App getApp() {

        if (app == null) {
            app = (App) getDatabaseManager().getAppRepository().findOne();
        }

        return app;

    }

    public AppEventManager getAppEventManager() {
        if (appEventManager == null) {
            appEventManager = new AppEventManager(context);
        }
        return appEventManager;
    }

    public AppPreferences getAppPref() {
        if (appPref == null) {
            appPref = new AppPreferences(context);
        }
        return appPref;
    }

    /**
     * Reads the manifest meta-data that the getConfig* methods use; it logs and returns null if
     * the package lookup fails.
     */
    protected ApplicationInfo getApplicationInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai;
        } catch (PackageManager.NameNotFoundException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public AttendeeManager getAttendeeManager() {
        if (attendeeManager == null) {
            attendeeManager = new AttendeeManager(context, getDatabaseManager().getAttendeeRepository(),
                    getDatabaseManager().getAttendeeEventRepository());
        }
        return attendeeManager;
    }

    /**
     * Starts from the device data encoded by ApiManager under the name "device". A preview code is
     * added only for an event whose version is exactly 0.
     */
    public List<NameValuePair> getBasicData(AppEvent appEvent) {
        List<NameValuePair> params = valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData());
        if (appEvent != null) {
            // The null check comes first because comparing a null Integer with 0 would throw while
            // unboxing.
            if (appEvent.version != null && appEvent.version == 0) {
                params.add(new BasicNameValuePair("preview_code", appEvent.previewCode));
            }
        }
        return params;
    }

    public CommentManager getCommentManager() {
        if (commentManager == null) {
            commentManager = new CommentManager(context);
        }
        return commentManager;
    }

    /**
     * Two ids are answered from the stored preferences config, filled by loadLocalPublicAppConfig;
     * every other id is read from manifest meta-data, where a missing key gives false.
     */
    public Boolean getConfigBoolean(String id) {
        if (id.equals("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            return getAppPref().config.global.my_agenda_enabled;
        } else if (id.equals("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
            return getAppPref().config.global.ask_for_event_code_on_launch;
        } else {
            ApplicationInfo ai = getApplicationInfo();
            return ai.metaData.getBoolean(id);
        }
    }

    /**
     * Reads manifest meta-data; Bundle.getInt gives 0 for a missing key.
     */
    public Integer getConfigInt(String id) {
        ApplicationInfo ai = getApplicationInfo();
        return ai.metaData.getInt(id);
    }

    /**
     * Reads manifest meta-data; Bundle.getLong gives 0 for a missing key.
     */
    public Long getConfigLong(String id) {
        ApplicationInfo ai = getApplicationInfo();
        return ai.metaData.getLong(id);
    }

    /**
     * Only the login type comes from stored preferences; other ids come from manifest meta-data,
     * where a missing key gives null.
     */
    public String getConfigString(String id) {
        if (id.equals("com.valreren.app.CNF_TYPE_LOGIN")) {
            return getAppPref().config.global.type_login;
        } else {
            ApplicationInfo ai = getApplicationInfo();
            return ai.metaData.getString(id);
        }
    }

    /**
     * A cached event is returned as it is. Lazy loading of the first event row happens only when
     * the app is not multi-event; multievent null counts as single-event.
     */
    public AppEvent getCurrentAppEvent() {
        if (getApp() != null && (getApp().multievent == null || getApp().multievent == false)) {
            if (currentAppEvent == null) {
                currentAppEvent = (AppEvent) getDatabaseManager().getAppEventRepository().findOne();
            }
        }
        return currentAppEvent;
    }

    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context);
        }
        return databaseManager;
    }

    /**
     * Builds the map sent as device information. Handheld, tablet, type and os are fixed values,
     * and name is always null.
     */
    public HashMap<String, Object> getDeviceData() {
        HashMap<String, Object> device;
        String language;
        String name;
        String orientation;
        String os;
        String type;
        String uuid;
        String version;
        int dpi;
        int height;
        int isHandheld;
        int isTablet;
        int width;

        uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Converts density to dots per inch using the 160 dpi baseline: a density of 2.75 gives
        // 440.
        dpi = (int) (context.getResources().getDisplayMetrics().density * 160f);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        isHandheld = 1;
        isTablet = 0;
        orientation = getOrientation();
        name = null;
        os = "ANDROID";
        type = "handheld";
        version = Build.VERSION.RELEASE;
        language = getLanguage();

        device = new HashMap<String, Object>();
        device.put("apiVersion", "1.1.2");
        device.put("dpi", dpi);
        device.put("height", height);
        device.put("isHandheld", isHandheld);
        device.put("isTablet", isTablet);
        device.put("language", language);
        device.put("name", name);
        device.put("orientation", orientation);
        device.put("os", os);
        device.put("type", type);
        device.put("uuid", uuid);
        device.put("version", version);
        device.put("width", width);

        return device;
    }

    public DocumentManager getDocumentManager() {
        if (documentManager == null) {
            documentManager = new DocumentManager(context);
        }
        return documentManager;
    }

    public ExhibitorManager getExhibitorManager() {
        if (exhibitorManager == null) {
            exhibitorManager = new ExhibitorManager(context);
        }
        return exhibitorManager;
    }

    public FavouriteManager getFavouriteManager() {
        if (favouriteManager == null) {
            favouriteManager = new FavouriteManager(context);
        }
        return favouriteManager;
    }

    /**
     * Turns an empty configured string into null, so callers only need to check for null.
     */
    public String getFlurryKey() {
        String flurryKey = getConfigString("com.valreren.app.FLURRY_KEY");
        if (flurryKey.equals("")) {
            return null;
        } else {
            return flurryKey;
        }
    }

    public GcmManager getGcmManager() {
        if (gcmManager == null) {
            gcmManager = new GcmManager(context);
        }
        return gcmManager;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public Long getLastCheckComments(){
        Long l = valrerenContext.getAppPref().getLastCommentCheck();
        return l;
    }

    /**
     * Same storage scheme as the private config but under "public_config_" plus the app name; null
     * when nothing was saved.
     */
    public PublicAppConfig getLocalPublicAppConfig(String appName) {

        SharedPreferences preferences;
        String config;
        PublicAppConfig publicAppConfig;

        String path = localPublicAppConfigName(appName);
        Gson gson = new Gson();
        preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        config = preferences.getString("config", null);
        publicAppConfig = gson.fromJson(config, PublicAppConfig.class);

        return publicAppConfig;

    }

    /**
     * Built on demand, so callers always get a usable queue even after doResetContext cleared it.
     */
    public ManagerTask getManagerTask() {
        if (managerTask == null) {
            managerTask = new ManagerTask();
        }
        return managerTask;
    }

    /**
     * Unlike most managers, this one receives its repositories from the current database manager
     * when it is built.
     */
    public MessageThreadManager getMessageThreadManager() {
        if (messageThreadManager == null) {
            messageThreadManager = new MessageThreadManager(context, getDatabaseManager().getMessageThreadRepository(),
                    getDatabaseManager().getMessageRepository());
        }
        return messageThreadManager;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context);
        }
        return notificationManager;
    }

    /**
     * Reads appPref directly, so getAppPref() must already have created it.
     */
    public int getNbUnReadComments(){
        int i = appPref.getNbUnreadComments();
        return i;
    }

    public Locale getDeviceLocale() {
        return deviceLocale;
    }

    public PhotoManager getPhotoManager() {
        if (photoManager == null) {
            photoManager = new PhotoManager(context);
        }
        return photoManager;
    }

    public PrivateAppConfig getPrivateAppConfig(){
        return config;
    }

    /**
     * Created once from the default locale's language only. Later locale changes do not reach the
     * cached instance.
     */
    public PrettyTime getPrettyTime() {
        if (prettyTime == null) {
            prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage()));
        }
        return prettyTime;
    }

    /**
     * Also receives its repository from the current database manager at construction.
     */
    public SectionManager getSectionManager() {
        if (sectionManager == null) {
            sectionManager = new SectionManager(context, getDatabaseManager().getSectionRepository());
        }
        return sectionManager;
    }

    public SpeakerManager getSpeakerManager() {
        if (speakerManager == null) {
            speakerManager = new SpeakerManager(context);
        }
        return speakerManager;
    }

    public SponsorManager getSponsorManager() {
        if (sponsorManager == null) {
            sponsorManager = new SponsorManager(context);
        }
        return sponsorManager;
    }

    public SurveyManager getSurveyManager() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager(context);
        }
        return surveyManager;
    }

    public TagManager getTagManager() {
        if (tagManager == null) {
            tagManager = new TagManager(context);
        }
        return tagManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(context);
        }
        return userManager;
    }

    /**
     * The static flag keeps this to one startService call per process unless
     * setBackgroundServiceInit(false) is called.
     */
    public void initBackgroundService() {
        if (backgroundServiceInit == false) {
            Intent startServiceIntent = new Intent(context, CheckUpdatesBackgroundService.class);

            context.startService(startServiceIntent);

            setBackgroundServiceInit(true);
        }
    }

    /**
     * Always false outside global mode, whatever the database holds.
     */
    public boolean isAppDownloaded(String appName) {

        boolean isDownloaded = false;

        if (isGlobalMode()) {
            App aux = getDatabaseManager().getAppRepository().findOneByName(appName);

            if (aux != null && aux.downloaded)
                isDownloaded = true;

        }
        return isDownloaded;
    }

    private String AppDownloadedName() {
        return "app_downloaded";
    }

    public static Boolean getIsUpdating() {
        return isUpdating;
    }

    /**
     * True only for a logged-in user who has not changed the password since first login and whose
     * attendee is flagged to change it. Because of short-circuit evaluation, getAttendee() is
     * reached only when the first two conditions hold.
     */
    public boolean isForceChangePassword() {
        User user = valrerenContext.getUserManager().getUser();
        return (!user.isChangedPasswordFirstLogging() && user.getLogged() && user.getAttendee().force_to_change_password);
    }

    public boolean isTimeToUpdateApps() {
        Date d = new Date();
        // True when there is no earlier update, or when more than 60 000 ms (one minute) have
        // passed since updateTimeToUpdateApps.
        return lastTimeUpdatedApps == null || d.getTime() - lastTimeUpdatedApps.getTime() > 60 * 1000;
    }

    /**
     * Does nothing when no config was saved, leaving the current private config and preferences as
     * they were.
     */
    public void loadLocalPrivateAppConfig(String appName) {
        PrivateAppConfig config = getLocalPrivateAppConfig(appName);
        if (config != null) {
            setPrivateAppConfig(config);
            AppPreferences appPreferences = valrerenContext.getAppPref();
            // Appends the app name as a path segment to the manifest base URL: base B and app
            // "expo" give "B/expo".
            appPreferences.config.global.apiURL = getConfigString("com.valreren.app.CONFIG_API_URL").concat("/".concat(appName));
            appPreferences.config.privateConfig = config;
            appPreferences.save();

        }
    }

    /**
     * Copies the saved theme colors and global flags into AppPreferences and saves them. It then
     * picks a fallback locale from the config's supported locales.
     */
    public void loadLocalPublicAppConfig(String appName) {
        PublicAppConfig config = getLocalPublicAppConfig(appName);

        if (config != null) {
            AppPreferences appPreferences = valrerenContext.getAppPref();
            AppPreferences.Config.Global global = appPreferences.config.global;
            appPreferences.config.theme_ui_color = config.theme_ui_color;
            // Puts "C9" right after the leading hash of the theme color, so "#1A2B3C" becomes
            // "#C91A2B3C".
            appPreferences.config.final_color_8 = appPreferences.config.theme_ui_color.replace("#", "#C9");
            appPreferences.config.theme_menu_selected_color = config.theme_menu_selected_color;
            appPreferences.config.theme_menu_background_color = config.theme_menu_background_color;
            appPreferences.config.theme_menu_separators_color = config.theme_menu_separators_color;
            appPreferences.config.theme_menu_text_color = config.theme_menu_text_color;
            appPreferences.config.theme_dashboard_icons_color = config.theme_dashboard_icons_color;
            appPreferences.config.theme_icons_background_color = config.theme_icons_background_color;
            appPreferences.config.theme_icons_text_color = config.theme_icons_text_color;
            appPreferences.config.theme_icon_separator_color = config.theme_icon_separator_color;
            // One specific app name uses the theme color for hour headers; every other app uses a
            // fixed color.
            appPreferences.config.list_header_hour_background = valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell") ? appPreferences.config.theme_ui_color : "#f0f0f0";
            global.defaultLaguage = config.defaultLaguage;
            global.my_agenda_enabled = config.my_agenda_enabled;
            global.ask_for_event_code_on_launch = config.ask_for_event_code_on_launch;
            global.add_favorite_in_listings = config.add_favorite_in_listings;
            global.show_logged_filter_in_attendee = config.show_logged_filter_in_attendee;
            global.type_login = config.type_login;
            appPreferences.save();

            // Compares against the locale saved through setDeviceLocale, so
            // that setter has to run before this method or this call has nothing to read.
            String myLang = getDeviceLocale().getLanguage();
            String mydefLang = config.defaultLaguage;
            JsonArray supportedLangs = config.supported_locales;
            boolean stop = false;

            // A linear search for the device language among the supported locales; the first match
            // stops it.
            for(JsonElement e : supportedLangs){
                String auxSupLang = e.getAsString();
                if(auxSupLang.equals(myLang)) {
                    stop = true;
                    break;
                }
            }

            // Example: device language "fr", supported ["en", "es"], default "es" gives
            // default_locale Locale("es"). On a match, default_locale keeps its earlier value.
            if(!stop){
                Locale loc = new Locale(mydefLang);
                default_locale = loc;
            }

        }
    }

    /**
     * Records the current time for the event, so checkForUpdate skips it for the next five
     * minutes.
     */
    public void markEventCheckUpdate(String eventId) {
        Date currentDate = new Date();
        checkForUpdateEvents.put(eventId, currentDate.getTime());
    }

    /**
     * Parses the stored JSON just to test that it exists.
     */
    public boolean existsLocalPrivateConfig(String appName) {
        return getLocalPrivateAppConfig(appName) != null;
    }

    public boolean existsLocalPublicConfig(String appName) {
        return getLocalPublicAppConfig(appName) != null;
    }

    public static ValrerenContext getInstance() {
        return valrerenContext;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the flag from getApp(), so it needs an App row or a cached app.
     */
    public boolean hasMatches() {
        return getApp().matchesEnabled;
    }

    public Boolean isContainerPrivate() {
        return getConfigBoolean("com.valreren.app.IS_CONTAINER_PRIVATE");
    }

    /**
     * The current event is checked first, so the repository is queried only when there is an event
     * id.
     */
    public boolean hasPrivateSections() {
        return (getCurrentAppEvent() != null && getDatabaseManager().getSectionRepository().countPrivateSections(getCurrentAppEvent().id) > 0);
    }

    public LruCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    public String getImagesDir() {
        return imagesDir;
    }

    public boolean isAlternateSplash() {
        return getConfigBoolean("com.valreren.app.APP_SPLASH_ALTERNATE");
    }

    /**
     * Replaces every "color" substring with "#", so "colorFF0000" becomes "#FF0000".
     */
    public String getAppButtonColor() {
        String appButtonColor = getConfigString("com.valreren.app.APP_BUTTON_COLOR");
        return appButtonColor.replace("color", "#");
    }

    public String getAppSplashBackground() {
        String appSplashBackground = getConfigString("com.valreren.app.APP_SPLASH_BACKGROUND");
        return appSplashBackground.replace("color", "#");
    }

    public String getContainerId(){
        return getConfigString("com.valreren.app.APP_CONTAINER_ID");
    }

    public boolean isDebugMode(){ return valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");}

    public Boolean isGlobalMode(){ return globalMode;}

    /**
     * Any non-empty LOAD_APP_NAME counts as single-app mode, which in turn fixes the database
     * name.
     */
    public boolean isSingleApp(){ return (!valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals(""));}

    private String localPrivateAppConfigName(String appName){return "private_config_".concat(appName);}

    private String localPublicAppConfigName(String appName){return "public_config_".concat(appName);}

    public static void setBackgroundServiceInit(Boolean b){backgroundServiceInit = b;}

    public static void setIsUpdating(Boolean b){ isUpdating = b;}

    /**
     * Needs a private config to be set; getPrivateAppConfig() does not load one on demand.
     */
    public String appActive(){
        return getPrivateAppConfig().getAPP_NAME();
    }

    public boolean canShowUpdateAvailable(){
        return !isUpdateWarn;
    }

    /**
     * Only clears the flag on an existing row; unknown names and non-global mode leave the
     * database untouched.
     */
    public void removeAppDownloaded(String appName) {
        if(isGlobalMode()) {
            AppRepository appRepository;
            String name = appName;
            App aux;

            appRepository = getDatabaseManager().getAppRepository();

            aux = (App) appRepository.findOneByName(name);

            if (aux != null) {
                aux.downloaded = false;
                appRepository.update(aux);
            }
        }
    }

    /**
     * Drops every timestamp, so the next checkForUpdate for any event queues a task at once.
     */
    public void resetCheckForUpdates() {
        checkForUpdateEvents = new HashMap<>();
    }

    /**
     * Forgets one event's timestamp, so its next checkForUpdate queues a task right away.
     */
    public void resetCheckForUpdates(String eventId) {
        if (checkForUpdateEvents.containsKey(eventId))
            checkForUpdateEvents.remove(eventId);
    }

    /**
     * The next getUserManager() builds a fresh UserManager.
     */
    public void resetUserManager() {
        userManager = null;
    }

    /**
     * Serializes the config with Gson under key "config"; commit writes synchronously before it
     * returns.
     */
    public void saveLocalPrivateAppConfig(String appName, PrivateAppConfig config) {

        SharedPreferences preferences;

        String path = localPrivateAppConfigName(appName);
        Gson gson = new Gson();
        preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("config", gson.toJson(config));

        editor.commit();

    }

    public void saveLocalPublicAppConfig(String appName, PublicAppConfig config) {

        SharedPreferences preferences;

        String path = localPublicAppConfigName(appName);
        Gson gson = new Gson();
        preferences = context.getSharedPreferences(path, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("config", gson.toJson(config));

        editor.commit();

    }

    /**
     * Replaces the whole map; when ids repeat in the list, the later event wins.
     */
    public void setAllLastEvents(ArrayList<AppEvent> appEvents) {
        lastAllEvents = new HashMap<>();
        for (AppEvent appEvent : appEvents) {
            lastAllEvents.put(appEvent.id, appEvent);
        }
    }

    /**
     * getAppPref() ensures appPref exists before the direct save on it.
     */
    public void setLastCheckComments(long t){
        getAppPref().setLastCheckComments(t);
        appPref.save();
    }

    public void setNbUnreadComments(int n){
        appPref.setNbUnreadComments(n);
        appPref.save();
    }

    public void setDeviceLocale(Locale deviceLocale) {
        this.deviceLocale = deviceLocale;
    }

    public void setPrivateAppConfig(PrivateAppConfig config){this.config = config;}

    /**
     * Marks the warning as shown before the query finishes, so canShowUpdateAvailable turns false
     * even if no update turns out to be available.
     */
    public void showUpdateDialog(final Activity context){

        isUpdateWarn = true;

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // The dialog is built only when the store reports an available update that allows
                // the flexible update type.
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
                    updateDialog.setTitle(context.getString(R.string.app_name));
                    updateDialog.setMessage(R.string.there_is_a_new_version_available_message);
                    // Not cancelable, so it closes only through one of its two buttons.
                    updateDialog.setCancelable(false);
                    updateDialog.setPositiveButton(R.string.go_to_google_play_store, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this package; the dialog is cancelled after
                            // the activity has started.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                            dialog.cancel();
                        }
                    });
                    updateDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    updateDialog.show();
                }
            }
        });
    }

    /**
     * Like createApp, but updates the existing row instead of inserting one.
     */
    public void updateApp(App newApp) {
        AppRepository appRepository;
        appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        app = newApp;
        appRepository.update(app);
    }

    public void updateTimeToUpdateApps() {
        lastTimeUpdatedApps = new Date();
    }

    public HashMap<String, AppEvent> getAllLastEvents() {
        return lastAllEvents;
    }

    /**
     * A null multievent counts as false, matching how getCurrentAppEvent treats it.
     */
    public boolean isMultiEvent(){
        return Boolean.TRUE.equals(getApp().multievent);
    }

    public void setCurrentAppEvent(AppEvent ae) {
        currentAppEvent = ae;
    }

    public void setApp(App a){ app = a;}

    public void setAppPref(AppPreferences ap){appPref = ap;}

    /**
     * Changes which branch databaseName takes and whether the App download methods write or read
     * anything.
     */
    public void setGlobalMode(Boolean b){globalMode = b;}

}
