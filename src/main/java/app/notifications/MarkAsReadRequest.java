/*
 * Volley POST that marks notifications as read. The constructor builds the endpoint from the app
 * base URL and stores the ids, and getParams sends those ids as form fields indexed by position.
 */
package app.notifications;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.valreren.app.next.response.ResponseInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.StatusRequest;

public class MarkAsReadRequest extends StatusRequest {

    private ArrayList<String> notificationIds = new ArrayList<>();

    public MarkAsReadRequest(String currentAppUrl, String accessToken, ArrayList<String> notificationIds, Response.Listener<ResponseInterface> listener, @Nullable Response.ErrorListener errorListener) {
        super(Request.Method.POST, currentAppUrl.concat("/api/notification/mark-as-read"), accessToken, listener, errorListener);
        // The caller's list is stored as-is, so edits made before the request is sent are
        // included.
        this.notificationIds = notificationIds;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        for(int i = 0 ; i < notificationIds.size() ; i++){
            // Ids a and b become notification_ids[0]=a and notification_ids[1]=b; an empty list
            // sends no fields.
            params.put("notification_ids[".concat(String.valueOf(i)).concat("]"), notificationIds.get(i));
        }

        return params;
    }
}
