/*
 * Sends the page number, a fixed page size and the thread id with the event's basic data. It picks
 * the path by whether an agenda item is given, and returns a CommentListParser that has already
 * parsed the answer.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentListParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches one page of the comment wall of an event, optionally of one agenda item and of one
 * channel (thread).
 */
public class ApiCommentsListTask extends ApiTask {

    AppEvent appEvent;
    Integer page;
    String agendaId;
    String threadId;

    public ApiCommentsListTask(ApiTaskListener listener, AppEvent appEvent, Integer page, String agendaId, String threadId) {
        super(listener);
        this.appEvent = appEvent;
        this.page = page;
        this.agendaId = agendaId;
        this.threadId = threadId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_COMMENT_LIST;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        // The page goes out as given, and every request asks for 25 comments per page.
        data.add(new BasicNameValuePair("page", String.valueOf(page)));
        data.add(new BasicNameValuePair("per_page", String.valueOf(25)));
        data.add(new BasicNameValuePair("thread_id", threadId));

        // With agenda id "a7" on event "e1" the path is /api/comment/e1/list/a7. With a null
        // agenda id it is /api/comment/e1/list.
        String response = token.postResource(oauth, token, agendaId != null
                ? String.format("/api/comment/%s/list/%s", appEvent.id, agendaId)
                : String.format("/api/comment/%s/list", appEvent.id), data);
        CommentListParser parser = new CommentListParser(response, appEvent.id);
        // parser() runs here inside the task, so the caller receives a parser whose results are
        // ready to read.
        parser.parser();
        return parser;
    }
}
