package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SendAgendaQuestionParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a question about an agenda item, optionally to one of its speakers.
 */
public class ApiSendAgendaQuestionTask extends ApiTask {

    AppEvent appEvent;
    AgendaItem agendaItem;
    Speaker speaker;
    String fullName;
    String question;

    public ApiSendAgendaQuestionTask(ApiTaskListener listener, AppEvent appEvent, AgendaItem agendaItem, Speaker speaker, String fullName, String question) {
        super(listener);
        this.appEvent = appEvent;
        this.agendaItem = agendaItem;
        this.speaker = speaker;
        this.fullName = fullName;
        this.question = question;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_SEND_AGENDA_QUESTION;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        data.add(new BasicNameValuePair("question[body]", question));
        data.add(new BasicNameValuePair("question[full_name]", fullName));
        if (speaker != null) {
            data.add(new BasicNameValuePair("question[speaker_id]", speaker.id));
        }
        String response = token.postResource(oauth, token, String.format("/api/question/%s/%s/create", appEvent.id, agendaItem.id), data);
        SendAgendaQuestionParser parser = new SendAgendaQuestionParser(response);
        parser.parser();
        return parser;
    }
}
