/*
 * Fetches one app from the configured container by its app code, stores it and its event in the
 * local database, and returns the stored model. ApiTask.action runs doAction in the background.
 * When the service answers with no app, the AppNotExistsApiException thrown here becomes the
 * task's lastError, nothing is posted to the bus, and the listener receives that error with action
 * ACTION_APP_CONTAINER_DATA.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppContainerDataTask extends ApiTask {

	private final Gson gson;

    private String code;

	/**
	 * The code is kept as given and is only encoded when doAction builds the URL.
	 */
	public AppContainerDataTask(ApiTaskListener listener, final String code) {
        super(listener);

		this.code = code;
		this.gson = new Gson();
	}

	@Override
    protected Object doAction() throws AppNotExistsApiException, IOException {

		String apiUrlPrefix = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
		String language = valrerenContext.getLanguage();
		// Only the code is URL-encoded, so a code of "my app" is sent as app-code=my+app, while
		// the container id and language are appended as they are.
		String url = apiUrlPrefix.concat("/api/o/container/" + valrerenContext.getContainerId() + "?app-code=").concat(URLEncoder.encode(this.code, "UTF8")).concat("&language=").concat(language);

        HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();

        int status_code = response.getStatusLine().getStatusCode();
        ArrayList<AppsTask.App> apps = new ArrayList<AppsTask.App>();

        // Get response body
        if (status_code == 200 && entity != null) {
            String body = EntityUtils.toString(entity, "UTF-8");
            AppsTask.ContainerInfo containerInfo = gson.fromJson(body, AppsTask.ContainerInfo.class);

            // Procesar respuesta
            apps = containerInfo.apps;
            if (apps.size() > 0) {
                com.valreren.app.model.App app = null;
                BaseRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
                // Only the first app in the answer is used, and its id decides whether a stored
                // row already exists.
                app = (com.valreren.app.model.App) appRepository.findOneById(apps.get(0).id);

                Boolean existsApp = app != null;
                if (app == null)
                    app = new com.valreren.app.model.App();

                App.hydrateFromApi(app, apps.get(0));
                app.data_from_code = true;
                AppEvent appEvent = App.eventFromApiApp(apps.get(0));
                BaseRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
                // The app and its event share the app's existence check, so both rows are updated
                // or both are created.
                if (existsApp){
                    appRepository.update(app);
                    appEventRepository.update(appEvent);
                } else {
                    appRepository.create(app);
                    appEventRepository.create(appEvent);
                }
                return app;
            }
        }

        // Reached for a non-200 status, a missing body or an empty app list, so each of those
        // cases is reported as a missing app.
        if (status_code != 200 || apps.size() == 0) {
            throw new AppNotExistsApiException();
        }
        return null;
	}

    protected Integer getAction() {
		return ApiTaskFragment.ACTION_APP_CONTAINER_DATA;
	}
}
