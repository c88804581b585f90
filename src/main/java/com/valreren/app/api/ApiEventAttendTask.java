package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

/**
 * Signs the user up as attendee of an event; the answer is the user's updated attendee, whose
 * events_to_assist now holds the event.
 */
public class ApiEventAttendTask extends ApiTask {

    AppEvent appEvent;

    public ApiEventAttendTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_EVENT_ATTEND;
    }

    /**
     * Path of the attendance change, relative to the event.
     */
    protected String getPath() {
        return "/api/attendee/%s/attend";
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, String.format(getPath(), appEvent.id), valrerenContext.getBasicData(appEvent));
        saveProfile(response);
        return null;
    }
}
