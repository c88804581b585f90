/*
 * Builds a POST form that describes a video so the server can decide whether to accept it. The
 * caller's extra pairs are sent together with the size, duration, height, width, video codec and
 * indexed audio codecs. The access token and the listeners go to StatusRequest.
 */
package app.comment;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.valreren.app.next.response.ResponseInterface;

import network.StatusRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class VideoInfoRequest extends StatusRequest {
    private final int duration;
    private final String videoCodec;
    private final List<String> audioCodecs;
    private final List<NameValuePair> extraParams;
    private final int height;
    private final int width;
    private final long fileSize;

    public VideoInfoRequest(String url, String accessToken, List<NameValuePair> extraParams, long fileSize, int duration, String videoCodec, List<String> audioCodecs, int height, int width, Response.Listener<ResponseInterface> listener, @Nullable Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, accessToken, listener, errorListener);
        this.extraParams = extraParams;
        this.fileSize = fileSize;
        this.duration = duration;
        this.videoCodec = videoCodec;
        this.audioCodecs = audioCodecs;
        this.height = height;
        this.width = width;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        for (NameValuePair param : extraParams) {
            // Stores getValue() of the pair as the field value.
            params.put(param.getName(), param.getValue());
        }
        params.put("size", String.valueOf(fileSize));
        params.put("duration", String.valueOf(duration));
        params.put("height", String.valueOf(height));
        params.put("width", String.valueOf(width));
        params.put("video_codec", videoCodec);
        for (int i = 0; i < audioCodecs.size(); i++) {
            params.put("audio_codecs[" + i + "]", audioCodecs.get(i));
        }
        return params;
    }
}
