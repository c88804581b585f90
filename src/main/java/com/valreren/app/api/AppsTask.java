/*
 * Synchronises the locally stored apps with the container service. doAction fetches the
 * container's app list, then uses the same client to fetch, by their ids, the apps that were
 * downloaded by code. It writes both lists through proccessApps and finally removes stored apps
 * that appear in neither list. Global mode is checked again before each stage, and a task that
 * finds it off returns null and changes nothing more. The returned container list is what ApiTask
 * posts on the bus when the task ends.
 */
package com.valreren.app.api;

import android.database.Cursor;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppsTask extends ApiTask {

    private final Gson gson;
    private String urlPrefix;

    /**
     * Gson binds the service's JSON to these classes by field name, so the field names must match
     * the answer's keys.
     */
    public class ContainerInfo {
        public ArrayList<App> apps;
        public String name;
    }

    public class App {
        public String id;
        public String name;
        public String title;
        public String icon_url;
        public String splash_url;

        public String screen_shot_1;
        public String screen_shot_2;

        public String horizontal_photo_url;
        public String description;
        public String organizer;

        public ArrayList<Event> events;


    }

    public class Event {
        public String id;
        /**
         * Seconds since the epoch; proccessApps multiplies them by 1000 to get the milliseconds
         * that Date expects.
         */
        public Long date_from;
        public Long date_to;
        public String timezone;
    }

    public AppsTask(ApiTaskListener listener, String urlPrefix) {
        super(listener);

        this.urlPrefix = urlPrefix;
        this.gson = new Gson();
    }

    /**
     * Walks every app returned by findMyApps and deletes each one whose id is not in the given
     * set. An empty cursor deletes nothing, and the cursor is closed either way.
     */
    private void deleteApps(HashSet<String> apps) {
        AppRepository appRepository = this.valrerenContext.getDatabaseManager().getAppRepository();
        Cursor cursorApps =  appRepository.findMyApps();
        com.valreren.app.model.App app = null;
        if (cursorApps.moveToFirst())
            do {
                app = com.valreren.app.model.App.getAppFromCursor(cursorApps);
                if (!apps.contains(app.id))
                    appRepository.delete(app);
            } while (cursorApps.moveToNext());
        cursorApps.close();
    }

    /**
     * Creates or updates one stored app per answer entry and replaces its events; a null list is
     * skipped.
     */
    private void proccessApps(ArrayList<App> apps, boolean show_in_container) {
        if (apps != null) {
            com.valreren.app.model.App app = null;
            AppRepository appRepository = this.valrerenContext.getDatabaseManager().getAppRepository();
            for (int i = 0; i < apps.size(); i++) {

                try {
                    app = (com.valreren.app.model.App) appRepository.findOneById(apps.get(i).id);
                }
                catch (IllegalStateException ex) {
                    // A repository that throws IllegalStateException cancels the task and abandons
                    // the remaining entries, leaving the earlier ones written.
                    cancel(true);
                    return;
                }

               boolean existsApp = app != null;
                if (app == null) {
                    app = new com.valreren.app.model.App();
                }
                app.id = apps.get(i).id;
                app.name = apps.get(i).name;
                app.title = apps.get(i).title;
                app.icon = apps.get(i).icon_url;
                app.splash = apps.get(i).splash_url;
                app.screen_shot_1 = apps.get(i).screen_shot_1;
                app.screen_shot_2 = apps.get(i).screen_shot_2;
                app.show_in_container = show_in_container;
                app.description = apps.get(i).description;
                app.organizer = apps.get(i).organizer;
                app.horizontal_photo_url = apps.get(i).horizontal_photo_url;

                try {
                    // All events of the app are removed before the answer's events are inserted,
                    // so events dropped by the service disappear locally.
                    this.valrerenContext.getDatabaseManager().getAppEventRepository().deleteAllForAppId(app.id);
                }
                catch (IllegalStateException ex) {
                    cancel(true);
                    return;
                }

                // Procesar eventos
                for (Event event: apps.get(i).events) {
                    AppEvent appEvent = new AppEvent();
                    // Event ids combine the app id and the event id: app "7" with event "3" gives
                    // "7_3".
                    appEvent.id = app.id.concat("_").concat(event.id);
                    // A date_from of 1500 seconds becomes 1500000 milliseconds.
                    appEvent.dateFrom = new Date(event.date_from * 1000);
                    appEvent.dateTo = new Date(event.date_to * 1000);
                    appEvent.timezone = event.timezone;
                    appEvent.app_id = app.id;
                    appEvent.event_id = event.id;
                    // Overwritten on each pass, so the app keeps the dates of the last event in
                    // its list.
                    app.event_date_from = appEvent.dateFrom;
                    app.event_date_to = appEvent.dateTo;
                    this.valrerenContext.getDatabaseManager().getAppEventRepository().create(appEvent);
                }

                if (existsApp){
                    this.valrerenContext.getDatabaseManager().getAppRepository().update(app);

                } else {
                   this.valrerenContext.getDatabaseManager().getAppRepository().create(app);
                }

            }
        }
    }

    @Override
    protected Object doAction() throws IOException {

        // Solo en modo global
        if (!this.valrerenContext.isGlobalMode())
            return null;

        AppRepository appRepository = this.valrerenContext.getDatabaseManager().getAppRepository();

        HttpClient client = new DefaultHttpClient();
        String url = this.urlPrefix.concat("/api/o/container/" + this.valrerenContext.getContainerId() + "?language=" + this.valrerenContext.getLanguage());
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();

        int status_code = response.getStatusLine().getStatusCode();
        // Starts empty so that the processing and union steps below still work when the first
        // request fails.
        ArrayList<App> apps_container = new ArrayList<App>();

        // Get response body; listed stays true only while every request is answered
        boolean listed = status_code == 200 && entity != null;
        if (listed) {
            String body = EntityUtils.toString(entity, "UTF-8");
            Tools.logMessage(body);
            ContainerInfo containerInfo = gson.fromJson(body, ContainerInfo.class);

            // Procesar respuesta
            apps_container = containerInfo.apps;
        } else {
            // An unread answer keeps the client's one connection, which the second request needs;
            // consume does nothing for a missing entity.
            EntityUtils.consume(entity);
        }

        // Solo en modo global
        if (!this.valrerenContext.isGlobalMode())
            return null;

        // Buscar apps descargadas por código
        ArrayList<com.valreren.app.model.App> appsDownloaded = appRepository.findDownloadedByCode();
        ArrayList<App> downladed_apps = new ArrayList<App>();
        if (appsDownloaded.size() > 0) {
            // Preparar URL
            String url2 = this.urlPrefix.concat("/api/o/container/" + this.valrerenContext.getContainerId() + "?");
            // For downloaded ids 4 and 9 the query becomes app-ids[]=4&app-ids[]=9&language=
            // followed by the language.
            for (com.valreren.app.model.App app: appsDownloaded) {
                url2 = url2.concat("app-ids[]=").concat(app.id).concat("&");
            }
            url2 = url2.concat("language=" + this.valrerenContext.getLanguage());

            // Preparar request
            HttpGet request2 = new HttpGet(url2);

            // Ejecutar request
            HttpResponse response2 = client.execute(request2);
            HttpEntity entity2 = response2.getEntity();
            int status_code2 = response2.getStatusLine().getStatusCode();
            if (status_code2 == 200 && entity2 != null) {
                String body2 = EntityUtils.toString(entity2, "UTF-8");
                ContainerInfo containerInfo2 = gson.fromJson(body2, ContainerInfo.class);

                // Procesar respuesta
                downladed_apps = containerInfo2.apps;
            } else {
                // A failed second request blocks the deletion step, because downladed_apps stays
                // empty and every downloaded app would otherwise be deleted.
                listed = false;
            }
        }

        // Solo en modo global
        if (!this.valrerenContext.isGlobalMode())
            return null;

        // Order matters: an app present in both lists is written twice, and the second call leaves
        // show_in_container true.
        proccessApps(downladed_apps, false);
        proccessApps(apps_container, true);

        // The union of both id lists is the set of apps that deleteApps keeps.
        HashSet<String> apps = new HashSet<String>();
        for (App app: downladed_apps) {
            apps.add(app.id);
        }
        for (App app: apps_container) {
            apps.add(app.id);
        }
        // A failed request leaves its list empty, so nothing is deleted unless both answered.
        if (listed) {
            deleteApps(apps);
        }

        // Only the container list is returned; apps downloaded by code are stored but not
        // included.
        return apps_container;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_APPS;
    }
}
