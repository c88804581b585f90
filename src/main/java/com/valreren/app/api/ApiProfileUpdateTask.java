package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.profile.Register;

import java.io.IOException;

/**
 * Updates the user's profile (and password) from the profile form; the answer is the updated
 * attendee, which replaces the stored one.
 */
public class ApiProfileUpdateTask extends ApiTask {

    Register register;

    public ApiProfileUpdateTask(ApiTaskListener listener, Register register) {
        super(listener);
        this.register = register;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_UPDATE_PROFILE;
    }

    @Override
    protected Object doAction() throws IOException {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, "/api/attendee/profile/update", ApiRegisterTask.getProfileData(valrerenContext.getBasicData(null), register));
        saveProfile(response);
        return null;
    }
}
