/*
 * Posts the info request for an event id and turns the JSON "content" into an Event through
 * parseEvent, returning it in an EventInfoEvent with no code. ApiCheckRedeemEventTask reuses
 * parseEvent and fills in its code instead.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.gson.data.Event;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Fetches the information of one event by id.
 */
public class ApiEventInfoTask extends ApiTask {

    String eventId;

    public ApiEventInfoTask(ApiTaskListener listener, String eventId) {
        super(listener);
        this.eventId = eventId;
    }

    /**
     * Reads the event held in "content" of an answer whose status was already checked.
     */
    static Event parseEvent(String response) {
        // Gson reads the whole answer into a Map, and only the "content" value is passed to
        // EventsParser.toEvent.
        return EventsParser.toEvent(new Gson().fromJson(response, Map.class).get("content"));
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_EVENT_INFO;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        String response = token.postResource(oauth, token, String.format("/api/event/%s/info", eventId), valrerenContext.getBasicData(null));
        // The null code marks a plain info fetch, whereas the redeem check passes the code it
        // checked.
        return new EventInfoEvent(parseEvent(response), null);
    }
}
