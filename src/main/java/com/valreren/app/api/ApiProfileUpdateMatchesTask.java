package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Saves the match items the user searches (isTop) or offers; the answer is the updated attendee.
 */
public class ApiProfileUpdateMatchesTask extends ApiTask {

    ArrayList<String> ids;
    boolean isTop;

    public ApiProfileUpdateMatchesTask(ApiTaskListener listener, ArrayList<String> ids, boolean isTop) {
        super(listener);
        this.ids = ids;
        this.isTop = isTop;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_UPDATE_PROFILE_MATCHES;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(null);
        for (String id : ids) {
            data.add(new BasicNameValuePair(isTop ? "match_item_ids_search[]" : "match_item_ids_offer[]", id));
        }
        String response = token.postResource(oauth, token, "/api/attendee/profile/matches", data);
        saveProfile(response);
        return null;
    }
}
