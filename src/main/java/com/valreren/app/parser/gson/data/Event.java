package com.valreren.app.parser.gson.data;

/**
 * Gson binding of one event of the event list, event info and redeem answers (times in epoch
 * seconds); AppEvent.parse copies it into the stored event.
 */
public class Event {
    public String id;
    public String name;
    public String description;
    public String app_logo;
    public String web_logo;
    public Object photo;
    public String web_home_page_text;
    public Integer version;
    public Boolean allow_comments;
    public Boolean show_sponsors_ordered_at_home;
    public Object tags;
    public Long date_from;
    public Long date_to;
    public String timezone;
    public String hashtag;
    public Boolean needs_introduce_download_code = false;
}
