/*
 * Fetches one page of image comments for an event, optionally narrowed to an agenda item and a
 * thread, and returns the Gson-parsed CommentsImageParser as the task result.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.CommentsImageParser;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCommentsImageTask extends ApiTask {

    AppEvent appEvent;
    String agendaId;
    String nextUrl;
    private String threadId;

    public ApiCommentsImageTask(ApiTaskListener listener,AppEvent event,String agendaId){
        super(listener);
        this.appEvent = event;
        this.agendaId = agendaId;
    }

    /**
     * Used for follow-up pages: nextUrl and threadId are set only through this constructor, so the
     * three-argument form leaves both null.
     */
    public ApiCommentsImageTask(ApiTaskListener listener,AppEvent event,String agendaId,String nextUrl,String threadId){
        this(listener, event, agendaId);
        this.nextUrl = nextUrl;
        this.threadId = threadId;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_COMMENT_IMAGE;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(this.appEvent);
        data.add(new BasicNameValuePair("per_page", String.valueOf(25)));
        data.add(new BasicNameValuePair("thread_id", threadId));

        // A nextUrl, when present, replaces the built path entirely. Otherwise the agenda-specific
        // path is used if agendaId is set, and the event-wide images path if it is not.
        String response = token.postResource(oauth, token, ((nextUrl != null) ? nextUrl :
                (agendaId != null ? String.format("/api/comment/%s/images/%s", appEvent.id, agendaId)
                        : String.format("/api/comment/%s/images", appEvent.id))), data);
        Gson gson = new Gson();
        // Gson returns null for an empty response, so the result may be null.
        return gson.fromJson(response, CommentsImageParser.class);
    }
}
