package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Asks for the current version of the installed event; a version other than the installed one
 * means an update is available. The check is marked so it is not repeated for a while.
 */
public class ApiSynCheckEventTask extends ApiTask {

    AppEvent appEvent;

    public ApiSynCheckEventTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SYNC_CHECK_EVENT;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, String.format("/api/sync/check/%s", appEvent.id), valrerenContext.getBasicData(appEvent));
        Integer version = BaseParser.getIntValue(new Gson().fromJson(response, Map.class).get("content"), "version");

        valrerenContext.markEventCheckUpdate(appEvent.id);
        return new SynCheckEvent(appEvent, !version.equals(appEvent.version));
    }
}
