/*
 * Posts basic data to /api/attendee/logout with the global token and returns the raw reply string
 * as the task result; the stored user and saved token are not changed here.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

public class ApiLogoutTask extends ApiTask {

    public ApiLogoutTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_ATTENDEE_LOGOUT;
    }

    @Override
    protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();

        return accessToken.postResource(apiClient,
                accessToken,
                "/api/attendee/logout",
                valrerenContext.getBasicData(null));
    }
}
