package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to send the account activation e-mail again.
 */
public class ResendActivationTask extends ApiTask {

    String email;

    public ResendActivationTask(ApiTaskListener listener, String email) {
        super(listener);
        this.email = email;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_RESEND_ACTIVATION;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(null);
        data.add(new BasicNameValuePair("email", email));
        token.postResource(oauth, token, "/api/attendee/resend-activation", data);
        return null;
    }
}
