package com.valreren.app.parser.gson.data;

/**
 * Gson binding of one match item of the app config (match_items); the stored form is
 * model.MatchItem.
 */
public class MatchItem {
    public String id;
    public String name;
    public Integer position;
    public Long updated_at;
}
