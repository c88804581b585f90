/*
 * Posts the recipient id, subject and body with the event's basic data to the create path. The
 * answer is not read and the task returns null.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Starts a private message thread with an attendee.
 */
public class ApiMessageCreateTask extends ApiTask {

    AppEvent appEvent;
    String subject;
    String body;
    Attendee recipient;

    public ApiMessageCreateTask(ApiTaskListener listener, AppEvent appEvent, String subject, String body, Attendee recipient) {
        super(listener);
        this.appEvent = appEvent;
        this.subject = subject;
        this.body = body;
        this.recipient = recipient;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_MESSAGE_CREATE;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        // recipient must be non-null, and only its id is sent.
        data.add(new BasicNameValuePair("recipient_id", recipient.id));
        data.add(new BasicNameValuePair("subject", subject));
        data.add(new BasicNameValuePair("body", body));
        // The response string is not kept, so nothing from the server's answer reaches the caller.
        token.postResource(oauth, token, "/api/message/create", data);
        return null;
    }
}
