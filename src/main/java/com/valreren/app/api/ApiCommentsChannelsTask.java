/*
 * Posts the channel request for an event id with basic data that carries no event, and maps the
 * JSON answer onto ChannelResponse through Gson.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Fetches the comment channels (threads) of an event with their unread counts.
 */
public class ApiCommentsChannelsTask extends ApiTask {

    String appEventId;

    public ApiCommentsChannelsTask(ApiTaskListener listener, String appEventId) {
        super(listener);
        this.appEventId = appEventId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_COMMENT_CHANNELS;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        // getBasicData gets null here, so the event id travels only in the path.
        String response = token.postResource(oauth, token, String.format("/api/comment/%s/channels", appEventId), valrerenContext.getBasicData(null));
        return new Gson().fromJson(response, ChannelResponse.class);
    }

    /**
     * Gson binding of the channel list (JSON key = field).
     */
    public static class ChannelResponse {

        public ArrayList<Channel> content;

        public static class Channel {
            public String id;
            public String title;
            public String image;
            /**
             * A channel with no unread key keeps the int default of 0. An answer with no content
             * key leaves the list null.
             */
            public int unread;
        }
    }
}
