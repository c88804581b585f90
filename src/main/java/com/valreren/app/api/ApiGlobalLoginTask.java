package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;

/**
 * Enters the app password: a token is requested with it as application_password, and only when
 * the server grants one is the password kept for the later token requests.
 */
public class ApiGlobalLoginTask extends ApiTask {

    ApiManager apiManager = valrerenContext.getApiManager();
    UserManager userManager = valrerenContext.getUserManager();

    String password;

    public ApiGlobalLoginTask(ApiTaskListener listener, String password) {
        super(listener);
        this.password = password;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_GLOBAL_LOGIN;
    }

    @Override
    protected Object doAction() throws ApiException {
        User user = userManager.getUser();
        String previousPassword = user.getGlobalPassword();
        user.setGlobalPassword(password);
        apiManager.deleteToken();
        try {
            apiManager.getClient().getGlobalAccessToken();
        } catch (ApiException apiException) {
            user.setGlobalPassword(previousPassword);
            throw apiException;
        }
        userManager.saveUser(user);
        return null;
    }
}
