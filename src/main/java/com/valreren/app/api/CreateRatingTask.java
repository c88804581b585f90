package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rates a speaker or an agenda item; the answer is the user's attendee with its ratings, which
 * replaces the stored one.
 */
public class CreateRatingTask extends ApiTask {

    AppEvent appEvent;
    Ratingable item;
    float rating;

    public CreateRatingTask(ApiTaskListener listener, AppEvent appEvent, Ratingable item, float rating) {
        super(listener);
        this.appEvent = appEvent;
        this.item = item;
        this.rating = rating;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_RATING_CREATE;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
        data.add(new BasicNameValuePair("rating[object_type]", item.getRatingableObjectType()));
        data.add(new BasicNameValuePair("rating[object_id]", ((IdInterface) item).getId()));
        data.add(new BasicNameValuePair("rating[value]", String.valueOf(Math.round(rating))));
        String response = token.postResource(oauth, token, String.format("/api/rating/%s/create", appEvent.id), data);
        saveProfile(response);
        return new CreateRatingEvent();
    }
}
