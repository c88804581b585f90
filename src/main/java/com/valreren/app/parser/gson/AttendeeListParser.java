/*
 * Binding target for the attendee list. photo, custom_data, the match item ids and social_nets are
 * plain Object, so any JSON shape binds to them. The boolean flags are boxed, so a missing value
 * reads null.
 */
package com.valreren.app.parser.gson;

import java.util.ArrayList;

/**
 * Gson binding of the attendee list of an event: content is an array of attendees.
 */
public class AttendeeListParser {

    public ArrayList<Attendee> content;

    public static class Attendee {
        public String id;
        public String name;
        public Object photo;
        public String title;
        public String email;
        public String bio;
        public String url;
        public Boolean has_logged;
        public String company;
        public Object custom_data;
        /**
         * Tags are kept as untyped JSON values.
         */
        public ArrayList<Object> tags;
        public Object match_item_ids_search;
        public Object match_item_ids_offer;
        public Object social_nets;
        public ArrayList<String> events_to_assist;
        public Double updated_at;
        public Boolean can_init_private_messages;
        public Boolean can_continue_thread_in_messages;
        public Boolean can_other_users_init_private_messages;
        public Boolean can_receive_meetings;

        /**
         * updated_at arrives in seconds; 0 when absent.
         */
        public long getUpdatedAtMiliseconds() {
            // Converts seconds to milliseconds, rounded to the nearest value. For example, 12.3456
            // becomes 12345.6, which rounds to 12346, and Math.round keeps the result a long.
            return updated_at == null ? 0L : Math.round(updated_at.doubleValue() * 1000d);
        }
    }
}
