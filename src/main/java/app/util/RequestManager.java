/*
 * Process-wide holder of a single Volley RequestQueue. The first getInstance call fixes the stored
 * context and creates the queue, and contexts passed in later calls are ignored. addToRequestQueue
 * hands each request to that shared queue.
 */
package app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static Context mAppContext;
    private static RequestManager mInstance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        mAppContext = context;
        // Building the queue here means it exists as soon as the instance does; otherwise the
        // getter would create it on first use.
        this.requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        RequestManager requestManager;
        synchronized (RequestManager.class) {
            if (mInstance == null) {
                mInstance = new RequestManager(context);
            }
            requestManager = mInstance;
        }
        return requestManager;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // Built from the application context, so the queue does not keep the caller's activity
            // alive.
            this.requestQueue = Volley.newRequestQueue(mAppContext.getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
