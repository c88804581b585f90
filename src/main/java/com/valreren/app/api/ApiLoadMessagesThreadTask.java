/*
 * Posts basic data to /api/message/threads, parses the reply into message threads and passes them
 * to the message thread manager. It then wraps the parser in a LoadMessagesThreadEvent as the task
 * result.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.MessageThreadsParser;

public class ApiLoadMessagesThreadTask extends ApiTask {


    public ApiLoadMessagesThreadTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();

        String strres = accessToken.postResource(apiClient,
                accessToken,
                "/api/message/threads",
                valrerenContext.getBasicData(null));

        MessageThreadsParser messageThreadsParser = new MessageThreadsParser(strres);
        messageThreadsParser.parser();

        // The manager is updated before the event is returned, so a listener reading threads from
        // the manager sees the new list.
        valrerenContext.getMessageThreadManager().updateMessageThreads(messageThreadsParser.getMessageThreads());

        return new LoadMessagesThreadEvent(messageThreadsParser);
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_MESSAGE_THREADS;
    }

}
