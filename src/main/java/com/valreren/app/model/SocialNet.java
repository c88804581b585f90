package com.valreren.app.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One social network link of a person or company: icon key (linkedin, twitter, facebook,
 * youtube, instagram, other, web, email) and its url.
 */
public class SocialNet implements Serializable {
    public String icon;
    public String url;

    /**
     * Reads a JSON array of {icon, url}; null or bad JSON gives an empty (modifiable) list.
     */
    public static ArrayList<SocialNet> populateSocialNets(String json) {
        ArrayList<SocialNet> socialNets = new ArrayList<SocialNet>();
        List<?> list = null;
        try {
            list = new Gson().fromJson(json, List.class);
        } catch (RuntimeException e) {
            list = null;
        }
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Map) {
                    SocialNet socialNet = new SocialNet();
                    Object icon = ((Map) item).get("icon");
                    Object url = ((Map) item).get("url");
                    socialNet.icon = icon != null ? icon.toString() : null;
                    socialNet.url = url != null ? url.toString() : null;
                    socialNets.add(socialNet);
                }
            }
        }
        return socialNets;
    }
}
