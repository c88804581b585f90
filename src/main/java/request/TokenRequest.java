/*
 * POST request to the OAuth token endpoint that trades an auth token for a response string. It
 * sends a grant type, the client id and secret taken from the app's private config, and the auth
 * token. StringRequest encodes these as form fields through getParams.
 */
package request;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.application.ValrerenContext;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest extends StringRequest {

    private Map<String, String> params = new HashMap<>();

    public TokenRequest(String url, String authToken, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        // As in the profile request, the path is joined directly to the base URL, so the base must
        // not end with a slash.
        super(Method.POST, url.concat("/oauth/v2/token"), listener, errorListener);
        params.put("grant_type", "http://auth.example/grants/sso");
        // The client id and secret are read once, when the request is built, so later config
        // changes do not affect a request that has already been created.
        params.put("client_id", getClientId2());
        params.put("client_secret", getClientSecret2());
        params.put("auth_token", authToken);
    }

    private String getClientId2() {
        return ValrerenContext.getInstance().getPrivateAppConfig().getClientId();
    }

    private String getClientSecret2() {
        return ValrerenContext.getInstance().getPrivateAppConfig().getClientSecret();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
