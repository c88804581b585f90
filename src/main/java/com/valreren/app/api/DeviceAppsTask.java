/*
 * Reports to the service which apps this device holds. It posts the device uuid and the id of
 * every app found by findMyApps as form fields to the device-apps endpoint. The HttpResponse is
 * returned without being read, so ApiTask posts it on the bus and passes it to the listener as the
 * result.
 */
package com.valreren.app.api;

import android.database.Cursor;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DeviceAppsTask extends ApiTask {

    public DeviceAppsTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws IOException {

        HttpClient client = new DefaultHttpClient();
        String apiUrlPrefix = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
        String url = apiUrlPrefix.concat("/api/o/device-apps");
        HttpPost request = new HttpPost(url);

        HashMap params = valrerenContext.getDeviceData();
        ArrayList nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("device-uuid", (String) params.get("uuid")));

        // Solo en modo global
        if (!this.valrerenContext.isGlobalMode())
            return null;

        // Reached only in global mode; otherwise null is returned and no request is sent.
        Cursor appsCursor = this.valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
        ArrayList<com.valreren.app.model.App> apps = new ArrayList<com.valreren.app.model.App>();

        if (appsCursor.moveToFirst()) {
            do {
                nameValuePairs.add(new BasicNameValuePair("app-ids[]", appsCursor.getString(appsCursor.getColumnIndex("_id"))));
            } while (appsCursor.moveToNext());
        } else {
            // An empty cursor still sends one app-ids[] entry, the fixed value here, so the field
            // is always present in the form.
            nameValuePairs.add(new BasicNameValuePair("app-ids[]", "1234"));
        }
        appsCursor.close();
        try {
            // Repeated app-ids[] keys stay separate fields, as in
            // device-uuid=u&app-ids%5B%5D=4&app-ids%5B%5D=9.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return client.execute(request);
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_DEVICE_APPS;
    }
}
