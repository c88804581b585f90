/*
 * Posts the unregister request for an event known only by its id; the answer is not read and the
 * task returns null.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

/**
 * Stops the notifications of an event for this device (the event is being deleted locally).
 */
public class ApiDeviceUnRegisterAppEventTask extends ApiTask {

    String appEventId;

    public ApiDeviceUnRegisterAppEventTask(ApiTaskListener listener, String appEventId) {
        super(listener);
        this.appEventId = appEventId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_DEVICE_UNREGISTER_APP_EVENT;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        // getBasicData gets null because only the id is held here, so the event id travels in the
        // path alone.
        token.postResource(oauth, token, String.format("/api/device/unregister/%s", appEventId), valrerenContext.getBasicData(null));
        return null;
    }
}
