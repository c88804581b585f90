/*
 * Sends a raw byte request with an Authorization header holding the token given at construction.
 * Method, URL and listeners pass straight to ByteArrayRequest.
 */
package network;

import com.android.volley.Response;

import java.util.Map;

/**
 * Raw byte request sent with a bearer token.
 */
public class AuthenticatedRequest extends ByteArrayRequest {

    private final String accessToken;

    public AuthenticatedRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, String accessToken) {
        super(method, url, listener, errorListener);
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The token is added to whatever headers the parent supplies, so the same token goes out
        // on each send of this request.
        Map<String, String> headers = super.getHeaders();
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }
}
