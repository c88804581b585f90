/*
 * Authenticated Volley request that sends a bearer token and turns the JSON body into a
 * StatusResponse with Gson, handed to the listener as a ResponseInterface. getHeaders supplies the
 * token, parseNetworkResponse decodes and parses the body, and deliverResponse then passes the
 * parsed object to the listener.
 */
package network;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class StatusRequest extends Request<ResponseInterface> {

    private final Object lock = new Object();
    private final String accessToken;
    @GuardedBy("mLock")
    @Nullable
    private final Response.Listener<ResponseInterface> listener;

    public StatusRequest(int method, String url, String accessToken, Response.Listener<ResponseInterface> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(ResponseInterface response) {
        Response.Listener<ResponseInterface> listener;
        // The listener is copied while holding the lock and then called outside it, so the
        // callback never runs while the lock is held.
        synchronized (this.lock) {
            listener = this.listener;
        }

        // A null listener is allowed by the constructor, and in that case the parsed response is
        // dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }

    }

    @Override
    public Map<String, String> getHeaders() {
        Map params = new HashMap();
        // For example, a token "abc" produces the header value "Bearer abc".
        params.put("Authorization", "Bearer " + accessToken);
        return params;
    }
    @Override
    protected Response<ResponseInterface> parseNetworkResponse(NetworkResponse response) {
        StatusResponse statusResponse;
        try {
            // The charset comes from the Content-Type response header, and Volley's parseCharset
            // falls back to ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            statusResponse = new Gson().fromJson(json, StatusResponse.class);
        } catch (UnsupportedEncodingException e) {
            // If that charset name is not supported, the body is decoded with the platform default
            // charset instead.
            statusResponse = new Gson().fromJson(new String(response.data), StatusResponse.class);
        }

        return Response.success(statusResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

}
