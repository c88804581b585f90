/*
 * Posts the reply body to the reply path of a thread and returns a MessageThreadParser run on the
 * answer, as ApiMessageMarkReadTask does.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.MessageThread;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageThreadParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replies in a message thread; the answer is the updated thread.
 */
public class ApiMessageReplayTask extends ApiTask {

    String body;
    MessageThread thread;

    public ApiMessageReplayTask(ApiTaskListener listener, String body, MessageThread thread) {
        super(listener);
        this.body = body;
        this.thread = thread;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_MESSAGE_REPLY;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        // No event is passed to getBasicData, so the thread id in the path alone decides where the
        // reply goes.
        List<NameValuePair> data = valrerenContext.getBasicData(null);
        data.add(new BasicNameValuePair("body", body));
        String response = token.postResource(oauth, token, String.format("/api/message/thread/%s/reply", thread.id), data);
        MessageThreadParser parser = new MessageThreadParser(response);
        // The answer is parsed here, so the caller gets the updated thread ready to read.
        parser.parser();
        return parser;
    }
}
