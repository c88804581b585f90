package com.valreren.app.parser.gson.data;

import com.google.gson.JsonElement;

/**
 * Gson binding of one survey of the survey list (dates in epoch seconds); Survey.parseFromParse
 * copies it into the stored survey.
 */
public class Survey {
    public String id;
    public String name;
    public String description;
    public String end_message;
    public long date_from;
    public long date_to;
    public JsonElement agenda;
    public Integer position;
    public JsonElement questions;
}
