package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Votes for a question, or takes the vote back when the user had already voted for it; the
 * user's resulting votes are sent as votes[].
 */
public class VoteAgendaQuestionTask extends ApiTask {

    AppEvent appEvent;
    AgendaQuestion question;
    ArrayList<String> votes;

    public VoteAgendaQuestionTask(ApiTaskListener listener, AppEvent appEvent, AgendaQuestion question, ArrayList<String> votes) {
        super(listener);
        this.appEvent = appEvent;
        this.question = question;
        this.votes = votes;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_VOTE_QUESTION;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        ArrayList<String> newVotes = votes != null ? new ArrayList<>(votes) : new ArrayList<String>();
        if (!newVotes.remove(question.id)) {
            newVotes.add(question.id);
        }
        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        for (String vote : newVotes) {
            data.add(new BasicNameValuePair("votes[]", vote));
        }
        token.postResource(oauth, token, String.format("/api/question/%s/%s/vote", appEvent.id, question.id), data);
        return null;
    }
}
