/*
 * Posts the push token kept in the app preferences, plus the attendee id when one is given, with
 * the event's basic data to the event's register path. The answer is not read and the task returns
 * null.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers this device (and its push token) for the notifications of an event.
 */
public class ApiDeviceRegisterAppEventTask extends ApiTask {

    AppEvent appEvent;
    String attendeeId;

    public ApiDeviceRegisterAppEventTask(ApiTaskListener listener, AppEvent appEvent, String attendeeId) {
        super(listener);
        this.appEvent = appEvent;
        this.attendeeId = attendeeId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_DEVICE_REGISTER_APP_EVENT;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        // The push token is taken from the stored global config, not from the caller.
        data.add(new BasicNameValuePair("device[push_token]", valrerenContext.getAppPref().config.global.gcmKey));
        // When no attendee id is given, the request carries no attendee_id parameter.
        if (attendeeId != null) {
            data.add(new BasicNameValuePair("attendee_id", attendeeId));
        }
        token.postResource(oauth, token, String.format("/api/device/register/%s", appEvent.id), data);
        return null;
    }
}
