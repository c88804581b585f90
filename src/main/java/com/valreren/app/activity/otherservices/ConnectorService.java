/*
 * Login through the external "connector" service (LoginActivity when the login type is
 * "connector"): the typed user name and password go to the connector, and its raw answer is handed
 * to ApiLoginOtherServiceTask as the external data of the attendee. The connector is outside the
 * app; a failed call gives null, which the task reports with getLoginError.
 */
package com.valreren.app.activity.otherservices;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConnectorService implements OtherServiceActivity.OtherService {

    private static final String CONNECTOR_URL = "https://connector.example";

    private final String username;
    private final String password;

    public ConnectorService(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getAccessTokenUrl() {
        return CONNECTOR_URL + "/api/login";
    }

    @Override
    public String getLoginError() {
        return ValrerenContext.getInstance().getContext().getString(R.string.user_password_invalid);
    }

    @Override
    public String getLoginUrl() {
        return CONNECTOR_URL + "/login";
    }

    @Override
    public String getType() {
        return OtherServiceActivity.TYPE_CONNECTOR;
    }

    @Override
    public String getUserInfoUrl(String requestToken) {
        return CONNECTOR_URL + "/api/profile";
    }

    /**
     * Blocking network call. The connector's JSON answer for valid credentials becomes
     * response1; any other status or an IO failure gives null.
     */
    @Override
    public OtherServiceActivity.ResponseLogin login() {
        HttpPost post = new HttpPost(getAccessTokenUrl());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            OtherServiceActivity.ResponseLogin responseLogin = new OtherServiceActivity.ResponseLogin();
            responseLogin.response1 = body;
            return responseLogin;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The connector takes the credentials directly, so there is no browser step to parse.
     */
    @Override
    public String parseRequestToken(String url) {
        return null;
    }

    @Override
    public boolean isValidRedirectUrl(String url) {
        return false;
    }
}
