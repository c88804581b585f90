/*
 * POST request for the attendee profile that sends the access token as a form field, which
 * StringRequest encodes into the body from getParams.
 */
package request;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ProfileRequest extends StringRequest {

    private Map<String, String> params = new HashMap<>();

    public ProfileRequest(String url, String accessToken, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        // The path is appended with no separator, so a base of "base" becomes
        // "base/api/attendee/profile", and a trailing slash on the base would double the slash.
        super(Method.POST, url.concat("/api/attendee/profile"), listener, errorListener);
        params.put("access_token", accessToken);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
