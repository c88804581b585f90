/*
 * Posts the question list request for one agenda item of an event and returns an
 * AgendaQuestionsParser already run on the answer.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.AgendaQuestionsParser;

/**
 * Fetches the questions sent to the speakers of an agenda item and the ids the user voted for.
 */
public class ApiGetAgendaQuestionsTask extends ApiTask {

    AppEvent appEvent;
    AgendaItem agendaItem;

    public ApiGetAgendaQuestionsTask(ApiTaskListener listener, AppEvent appEvent, AgendaItem agendaItem) {
        super(listener);
        this.appEvent = appEvent;
        this.agendaItem = agendaItem;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_GET_AGENDA_QUESTIONS;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        // Both ids go in the path, event first and then agenda item. The basic data also carries
        // the event.
        String response = token.postResource(oauth, token, String.format("/api/question/%s/%s/list", appEvent.id, agendaItem.id), valrerenContext.getBasicData(appEvent));
        AgendaQuestionsParser parser = new AgendaQuestionsParser(response);
        parser.parser();
        // parser() runs before the return, so the caller can read its results straight away.
        return parser;
    }
}
