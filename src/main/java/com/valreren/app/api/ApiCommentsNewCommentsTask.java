/*
 * Posts the last check time in seconds and the channel id with the event's basic data. It returns
 * a CommentListParser already run on the answer, as the list task does.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Polls the comment wall for the comments written after lastCheck in one channel.
 */
public class ApiCommentsNewCommentsTask extends ApiTask {

    AppEvent appEvent;
    Date lastCheck;
    String threadId;

    public ApiCommentsNewCommentsTask(ApiTaskListener listener, AppEvent appEvent, Date lastCheck, String threadId) {
        super(listener);
        this.appEvent = appEvent;
        this.lastCheck = lastCheck;
        this.threadId = threadId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_COMMENT_NEW_COMMENTS;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        // A null lastCheck leaves last_check out. getTime() counts milliseconds, which are cut to
        // whole seconds, so a Date 1500 ms after the epoch is sent as "1".
        if (lastCheck != null) {
            data.add(new BasicNameValuePair("last_check", String.valueOf(lastCheck.getTime() / 1000)));
        }
        // thread_id is added on every call, even when threadId is null.
        data.add(new BasicNameValuePair("thread_id", threadId));

        String response = token.postResource(oauth, token, String.format("/api/comment/%s/new", appEvent.id), data);
        CommentListParser parser = new CommentListParser(response, appEvent.id);
        // The answer is parsed before the parser is returned, just as in ApiCommentsListTask.
        parser.parser();
        return parser;
    }
}
