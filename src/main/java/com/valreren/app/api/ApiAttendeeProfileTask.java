/*
 * Fetches the signed-in attendee's profile by posting the device data and parses it with
 * SynProfileParser. The resulting attendee is stored on the current user, and that user is then
 * saved through the UserManager. The task produces no event and returns null.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

public class ApiAttendeeProfileTask extends ApiTask {

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_ATTENDEE_PROFILE;
    }

    public ApiAttendeeProfileTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() {

        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();
        String response = token.postResource(oauth,token,"/api/attendee/profile",valrerenContext.getApiManager().getValuePairs("device",valrerenContext.getDeviceData()));

        SynProfileParser parser = new SynProfileParser(response);
        parser.parser();

        UserManager userManager = valrerenContext.getUserManager();

        User user = userManager.getUser();
        // The manager's current user is updated in place and then saved back, so a user must
        // already be present in the manager.
        user.setAttendee(parser.getAttendee());

        userManager.saveUser(user);

        return null;
    }
}
