/*
 * Volley request that hands the raw response body bytes to a listener, with response caching
 * switched off and no extra request headers. Volley calls parseNetworkResponse first, which
 * records the response headers and wraps the body, then passes the same bytes to deliverResponse.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> headers;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Cache headers are still parsed into the Response below, but with this flag off Volley
        // does not store the result.
        setShouldCache(false);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        headers = networkResponse.headers;
        Response<byte[]> response = Response.success(networkResponse.data,
                HttpHeaderParser.parseCacheHeaders(networkResponse));
        return response;
    }

    @Override
    protected void deliverResponse(byte[] bytes) {
        listener.onResponse(bytes);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new empty map each time, so the request adds no headers of its own.
        return new HashMap<>();
    }

}
