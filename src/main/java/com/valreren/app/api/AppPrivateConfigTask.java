package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PrivateAppConfig;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the private configuration of an app (by name, or by container code when the name is
 * null) and makes it the active one.
 */
public class AppPrivateConfigTask extends ApiTask {

    String apiUrl;
    String containerCode;
    String appName;

    public AppPrivateConfigTask(ApiTaskListener listener, String apiUrl, String containerCode, String appName) {
        super(listener);
        this.apiUrl = apiUrl;
        this.containerCode = containerCode;
        this.appName = appName;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_APP_PRIVATE_CONFIG;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        String url = apiUrl.concat(appName == null
                ? "/api/o/app-private-config?app-container-code=" + URLEncoder.encode(containerCode, "UTF-8")
                : "/api/o/app-private-config?app-name=" + URLEncoder.encode(appName, "UTF-8"));
        DefaultHttpClient client = new DefaultHttpClient();
        PrivateAppConfig config = new PrivateAppConfig();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
                throw new AppNotExistsApiException();
            }

            try {
                JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                config.setAPP_NAME(json.getString("name"));
                config.setCLIENT_ID(json.getString("oauth_client_id"));
                config.setCLIENT_SECRET(json.getString("oauth_client_secret"));
                config.setFLURRY_API_KEY(json.getString("flurry_key_android"));
                config.setLINKEDIN_CLIENT_ID(json.getString("linkedin_client_id"));
                config.setLINKEDIN_CLIENT_SECRET(json.getString("linkedin_client_secret"));
                config.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
                config.setVALREREN_ACCESS_API_KEY(json.optString("valreren_access_api_key", null));
                config.setVALREREN_ACCESS_API_SECRET(json.optString("valreren_access_api_secret", null));
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ApiException("error al procesar la respuesta");
            }
        } finally {
            client.getConnectionManager().shutdown();
        }

        valrerenContext.saveLocalPrivateAppConfig(config.getAPP_NAME(), config);
        valrerenContext.loadLocalPrivateAppConfig(config.getAPP_NAME());
        return config.getAPP_NAME();
    }
}
