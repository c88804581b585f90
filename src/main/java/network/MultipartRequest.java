/*
 * Builds and sends a multipart/form-data POST. getBody writes each non-null text field from
 * getParams(), then each binary part from getByteData(), each opened by the boundary line, and
 * finishes with the closing boundary. Subclasses supply the fields and parts by overriding those
 * two methods; this class overrides getByteData to return null, and Volley's Request.getParams
 * also returns null by default. The caller's headers map is sent as given, and the whole network
 * response, with cache headers parsed by HttpHeaderParser, goes to the listener.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import app.comment.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST request with a multipart/form-data body: the text fields of getParams() followed by the
 * binary parts of getByteData(). The raw network response is delivered to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * One boundary per request object, used both in the content type and in every delimiter of the
     * body, so the two always agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(String url, Map<String, String> headers, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Example with params {"a":"1"} and boundary volley-123:
            // --volley-123\r\nContent-Disposition: form-data; name="a"\r\n\r\n1\r\n, then the
            // closing line.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Fields whose value is null are left out of the body altogether rather than
                    // sent empty.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    write(out, entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Each file part names its field and file; its Content-Type line appears only
                    // when the part has a type, and the blank line then separates headers from the
                    // raw bytes.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\n");
                    if (part.getType() != null) {
                        write(out, "Content-Type: " + part.getType() + "\r\n");
                    }
                    write(out, "\r\n");
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            // The trailing "--" marks the last boundary, so it is written even when there are no
            // fields and no parts.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Binary parts keyed by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null here means no binary parts; subclasses that upload files override this.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // The listener receives the whole NetworkResponse, status and headers included, not a
        // parsed body.
        listener.onResponse(response);
    }
}
