/*
 * Logs the user in through an external service. The service's own login supplies response data,
 * which is posted with the service type to /api/attendee/create-external. The parsed attendee then
 * replaces the stored user's credentials and the saved token is deleted. Any ApiException comes
 * out as an alerting ApiException carrying either its own message or the service's login error.
 * Success returns a LoginOtherServiceEvent for the service.
 */
package com.valreren.app.api;

import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiLoginOtherServiceTask extends ApiTask {

    UserManager userManager = valrerenContext.getUserManager();
    private OtherServiceActivity.OtherService otherService;

    public ApiLoginOtherServiceTask(ApiTaskListener listener, OtherServiceActivity.OtherService otherService) {
        super(listener);
        this.otherService = otherService;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_LOGIN_OTHER_SERVICE;
    }

    @Override
    @SneakyThrows
    protected Object doAction() {
        try {
            OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
            Token accessToken = apiClient.getGlobalAccessToken();

            OtherServiceActivity.ResponseLogin responseLogin = otherService.login();
            // A null response means the external login failed; its error is thrown as a user alert
            // and then passes through the catch below.
            if (responseLogin == null) {
                throw new ApiException(otherService.getLoginError(), true);
            }

            List<NameValuePair> basicParams = valrerenContext.getBasicData(null);
            basicParams.add(new BasicNameValuePair("external_data", responseLogin.response1));
            // Only the "linkedin" type sends a second response and version 2; every other type
            // sends external_data and type alone.
            if (otherService.getType().equals("linkedin")) {
                basicParams.add(new BasicNameValuePair("external_data2", responseLogin.response2));
                basicParams.add(new BasicNameValuePair("version", "2"));
            }
            basicParams.add(new BasicNameValuePair("type", otherService.getType()));

            String strres = accessToken.postResource(apiClient, accessToken, "/api/attendee/create-external", basicParams);

            RegisterParser registerParser = new RegisterParser(strres);
            registerParser.parser();

            User user = userManager.getUser();
            user.setLogged(true);
            // Local credentials are blanked, as this user is now identified by the attendee from
            // the response.
            user.setUsername("");
            user.setPassword("");
            user.clearFirstOpenEvent();
            user.setAttendee(registerParser.getAttendee());

            //Delete saved attendee token
            ValrerenContext.getInstance().getApiManager().deleteToken();

            userManager.saveUser(user);
            // Called after the saved token is deleted and the user saved; its result is not used,
            // so it runs only for its effect on the client.
            apiClient.getGlobalAccessToken();
        } catch (ApiException e) {
            // Errors flagged for the user keep their message; any other ApiException is replaced
            // by the service's generic login error, always sent as a user alert.
            throw new ApiException(e.mustAlertUser()?e.getMessage():otherService.getLoginError(), true);
        }
        return new LoginOtherServiceEvent(otherService);
    }
}
