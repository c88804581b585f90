/*
 * Data holder for one exhibitor as read from a JSON API response. Its public fields use snake_case
 * names that match the JSON keys, which Gson maps by field name. Nested static classes model the
 * sub-objects, and SocialNets and Tags extend ArrayList so that JSON arrays bind to them directly.
 * Several nested types provide a toJsonN method that serializes the object back to a JSON string
 * with a new Gson instance. eventId is not part of the public fields and is set by callers through
 * its setter.
 */
package com.valreren.app.next.api.entities;

import com.valreren.app.next.response.ResponseInterface;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ExhibitorResponseItem implements ResponseInterface{
    public String id;
    public String name;
    public Category category;
    public Photo photo;
    public String email;
    public String url;
    public String description;
    public Integer position;
    public SocialNets social_nets;
    public Tags tags;
    public ArrayList<Video> videos;
    public ArrayList<Document> documents;
    public Map map_document;
    public ArrayList<Attendee> attendees;
    /**
     * Stays null until setEventId is called.
     */
    private String eventId = null;

    public String getEventId(){
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public static class Map {
        public String id;
        public String name;
        public String description;

        /**
         * Default Gson omits null fields, so a Map with only an id serializes to an object with
         * just that key.
         */
        public String toJson2(){
            return new Gson().toJson(this);
        }
    }

    public static class Photo {
        public String list;
        public String list_uncropped;
        public String detail_small;
        public String detail_medium;
        public String detail_medium_rect;
        public String detail_big;
        public String detail_carousel;
        public String real;
        public String toJson3(){
            return new Gson().toJson(this);
        }
    }

    /**
     * Serializes as a JSON array whose elements carry url and icon.
     */
    public static class SocialNets extends ArrayList<SocialNet> {
        public String toJson4(){
            return new Gson().toJson(this);
        }
    }

    public static class SocialNet{
        public String url;
        public String icon;
    }

    public static class Category{
        public String id;
    }

    /**
     * Serializes as a JSON array of Tag objects, each with id and name.
     */
    public static class Tags extends ArrayList<Tag> {
        public String toJson5(){
            return new Gson().toJson(this);
        }
    }

    public static class Video {
        public String id;
        public String iframe;
        public Integer order;
        public String title;
    }

    public static class Document {
        public String description;
        public String url;
        public String id;
        public String title;
        public Integer order;
    }

    public static class Attendee {
        public String id;
        public Integer order;
        /**
         * The nested person record; order belongs to the link, not to the person.
         */
        public AttendeeObject attendee;
    }

    public static class Tag{
        public String id;
        public String name;

    }
    public static class AttendeeObject{
        public String id;
        public String name;
        public String title;
        public String company;
        /**
         * Reuses the exhibitor Photo type, so it has the same set of image size keys.
         */
        public Photo photo;
    }
}
