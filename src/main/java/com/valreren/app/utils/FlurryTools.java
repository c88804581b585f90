/*
 * Builds parameter maps for analytics events and sends them to Flurry only outside debug mode,
 * adding the app id and a combined event context before logging. The detail and page variants only
 * add a prefix to the event name.
 */
package com.valreren.app.utils;

import com.valreren.app.application.ValrerenContext;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTools {

    public static HashMap<String, String> getParams(String item_id, String item_type, String item_name, String app_event) {
        // Item values are stored as given, so a null argument becomes a null entry; app_event is
        // added only when it is not null.
        HashMap<String, String> params = new HashMap<String, String>(){{
            put("item_id", item_id);
            put("item_type", item_type);
            put("item_name", item_name);
        }};
        if (app_event != null) {
            params.put("app_event", app_event);
        }
        return params;
    }

    public static void logEvent(String event, HashMap<String, String> params) {
        // The caller's map is changed in place. With app id "42" and app_event "7", evt_context
        // becomes "42_7"; without app_event it is just "42".
        if(!ValrerenContext.getInstance().isDebugMode()){
            params.put("app_id", ValrerenContext.getInstance().getApp().id);
            if(params.get("app_event") != null) {
                params.put("evt_context", params.get("app_id").concat("_").concat(params.get("app_event")));
            } else {
                params.put("evt_context", params.get("app_id"));
            }
            FlurryAgent.logEvent(event, params);
        }
    }

    public static void detailLogEvent(String event, HashMap<String, String> params){
        String newEvent = "detail - "+event;
        FlurryTools.logEvent(newEvent, params);
    }

    public static void pageLogEvent(String event, HashMap<String, String> params){
        String newEvent = "Page - "+event;
        FlurryTools.logEvent(newEvent, params);
    }
}
