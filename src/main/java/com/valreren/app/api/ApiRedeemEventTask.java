package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Redeems an event code; the answer is the event the code opens (a version 0 event is a preview
 * that later syncs with the code as preview_code).
 */
public class ApiRedeemEventTask extends ApiTask {

    String code;

    public ApiRedeemEventTask(ApiTaskListener listener, String code) {
        super(listener);
        this.code = code;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_EVENT_REDEEM_CODE;
    }

    @Override
    protected Object doAction() {
        OAuth2Client oauth = valrerenContext.getApiManager().getClient();
        Token token = oauth.getGlobalAccessToken();

        List<NameValuePair> data = valrerenContext.getBasicData(null);
        data.add(new BasicNameValuePair("code", code));
        String response = token.postResource(oauth, token, "/api/event/redeem", data);
        return new EventInfoEvent(ApiEventInfoTask.parseEvent(response), code);
    }
}
