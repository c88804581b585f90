/*
 * Logs in with a username and password. doAction builds a client for the credentials and the
 * user's global password, keeps the currently saved token, deletes it and requests a new access
 * token. It then loads /api/attendee/profile to fill and save the user. When an event is open, an
 * unread-comments check is also queued and launched. On ApiException the earlier token is saved
 * back before rethrowing, so a failed login keeps the previous session; success returns null.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SynProfileParser;

public class ApiLoginTask extends ApiTask {

    /**
     * Read from the context when the task is created, not when it runs.
     */
    ApiManager apiManager = valrerenContext.getApiManager();
    UserManager userManager = valrerenContext.getUserManager();

    public ApiLoginTask(ApiTaskListener listener, String username, String password) {
        super(listener);
        this.username = username;
        this.password = password;
    }

    /**
     * Set by the constructor above.
     */
    String username;
    String password;

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_LOGIN;
    }

    @Override
    protected Object doAction() throws ApiException {

        User user = userManager.getUser();
        OAuth2Client client = ValrerenContext.getInstance().getApiManager().getClient(username, password, user.getGlobalPassword());

        // Snapshot of the saved token, restored by the catch block if any step below fails.
        Token token = apiManager.getToken();

        try {

            // The saved token is cleared before the new credentials request one.
            apiManager.deleteToken();
            client.getAccessToken();

            // The default client, used after the new token is in place, loads the profile for the
            // user who just logged in.
            OAuth2Client apiClient2 = valrerenContext.getApiManager().getClient();
            Token accessToken2 = apiClient2.getGlobalAccessToken();

            String strres2 = accessToken2.postResource(apiClient2, accessToken2,
                    "/api/attendee/profile", valrerenContext.getBasicData(null));
            SynProfileParser synProfileParser = new SynProfileParser(strres2);
            synProfileParser.parser();

            user.setLogged(true);
            user.setUsername(username);
            user.setPassword(password);
            user.clearFirstOpenEvent();
            user.setAttendee(synProfileParser.getAttendee());

            if(valrerenContext.getCurrentAppEvent() != null){
                // Runs only when an event is currently open; the check covers comments since the
                // last recorded check time.
                valrerenContext.getManagerTask().addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
                valrerenContext.getManagerTask().launch();
            }

            // The user is written only after every step above has succeeded.
            userManager.saveUser(user);

        } catch (ApiException apiException) {
            apiManager.saveToken(token);
            throw apiException;
        }

        return null;
    }
}
