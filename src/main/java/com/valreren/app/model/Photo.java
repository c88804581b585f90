package com.valreren.app.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * The image sizes of one photo, read from its JSON text
 * ({list, list_uncropped, detail_small, detail_medium, detail_medium_rect, detail_big, detail_carousel, real}).
 */
public class Photo implements Serializable {
    public String list;
    public String listUncropped;
    public String detailSmall;
    public String detailMedium;
    public String detailMediumRect;
    public String detailBig;
    public String detailCarousel;
    public String real;

    /**
     * Replaces every size with the one in the JSON; null, "null" or text that is not an object
     * clears them all.
     */
    public void populate(String json) {
        Map map = null;
        try {
            map = new Gson().fromJson(json, Map.class);
        } catch (RuntimeException e) {
            map = null;
        }
        list = get(map, "list");
        listUncropped = get(map, "list_uncropped");
        detailSmall = get(map, "detail_small");
        detailMedium = get(map, "detail_medium");
        detailMediumRect = get(map, "detail_medium_rect");
        detailBig = get(map, "detail_big");
        detailCarousel = get(map, "detail_carousel");
        real = get(map, "real");
    }

    private static String get(Map map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : null;
    }
}
