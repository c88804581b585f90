/*
 * Builds the request from the event's basic data plus an optional last check time. It reads
 * content.count from the JSON answer, stores it in the context and returns it in a
 * NewCommentsEvent.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Counts the comments written on the wall of an event since the user last looked at it
 * (lastCheck in milliseconds, null = never) and keeps the count for the home badge.
 */
public class ApiCommentsCheckUnreadTask extends ApiTask {

    AppEvent appEvent;
    Long lastCheck;

    public ApiCommentsCheckUnreadTask(AppEvent appEvent, Long lastCheck, ApiTaskListener listener) {
        super(listener);
        this.appEvent = appEvent;
        this.lastCheck = lastCheck;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_MESSAGE_CHECK_UNREAD;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        // With no last check, the last_check parameter is left out. The milliseconds are cut to
        // whole seconds by integer division, so 1700000001500 is sent as "1700000001".
        if (lastCheck != null) {
            data.add(new BasicNameValuePair("last_check", String.valueOf(lastCheck / 1000)));
        }
        String response = token.postResource(oauth, token, String.format("/api/comment/%s/unread", appEvent.id), data);
        // The answer is read into a plain Map, and its "content" value is passed to
        // BaseParser.getIntValue, which reads the "count" key.
        Integer count = BaseParser.getIntValue(new Gson().fromJson(response, Map.class).get("content"), "count");

        // The count is stored before the event is built, so the context already holds it when the
        // event is returned.
        valrerenContext.setNbUnreadComments(count);
        return new NewCommentsEvent(count);
    }
}
