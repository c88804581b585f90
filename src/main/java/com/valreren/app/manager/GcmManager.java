package com.valreren.app.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.Tools;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers the device and its push token with the app's server, so pushes reach it.
 */
public class GcmManager extends BaseManager {

    public static final String PATH_DEVICE_REGISTER = "/api/device/register";

    public GcmManager(Context context) {
        super(context);
    }

    /**
     * Keeps the current push token in the app preferences (the per-event registrations send it
     * from there) and posts it with the device data, off the main thread. A failure is only
     * logged; the next start tries again.
     */
    public void registerDevice() {
        final String pushToken = ValrerenApplication.firebaseToken;
        AppPreferences appPreferences = valrerenContext.getAppPref();
        appPreferences.config.global.gcmKey = pushToken;
        appPreferences.save();

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuth2Client oauth = valrerenContext.getApiManager().getClient();
                    Token token = oauth.getGlobalAccessToken();
                    List<NameValuePair> data = valrerenContext.getBasicData(null);
                    data.add(new BasicNameValuePair("device[push_token]", pushToken));
                    token.postResource(oauth, token, PATH_DEVICE_REGISTER, data);
                } catch (Exception e) {
                    Tools.logErrorMessage("device register failed: " + e.getMessage());
                }
            }
        });
    }
}
