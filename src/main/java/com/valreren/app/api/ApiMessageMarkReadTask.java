/*
 * Posts the read request for a thread id with basic data that carries no event, and returns a
 * MessageThreadParser already run on the answer.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.MessageThread;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageThreadParser;

/**
 * Marks a message thread as read; the answer is the updated thread.
 */
public class ApiMessageMarkReadTask extends ApiTask {

    MessageThread thread;

    public ApiMessageMarkReadTask(ApiTaskListener listener, MessageThread thread) {
        super(listener);
        this.thread = thread;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_MESSAGE_MARK_READ;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        // Only thread.id is read from the given thread, and that object is not changed here.
        String response = token.postResource(oauth, token, String.format("/api/message/thread/%s/read", thread.id), valrerenContext.getBasicData(null));
        MessageThreadParser parser = new MessageThreadParser(response);
        parser.parser();
        // The returned parser holds the thread as the server sent it back after the change.
        return parser;
    }
}
