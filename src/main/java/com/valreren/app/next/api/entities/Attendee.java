/*
 * Read-only attendee record with a nested Photo and a nested Company. Fields are named after the
 * API's JSON keys, so job_title and image_url keep their underscores while the getters use camel
 * case.
 */
package com.valreren.app.next.api.entities;

/**
 * Attendee as the REST API returns it (meetings, attendee info).
 */
public class Attendee {

    private String id;
    private String name;
    private String title;
    /**
     * Kept apart from title and returned by getJobTitle.
     */
    private String job_title;
    private Photo photo;
    private Company company;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getJobTitle() {
        return job_title;
    }

    public Photo getPhoto() {
        return photo;
    }

    public Company getCompany() {
        return company;
    }

    /**
     * Holds only the URL of the attendee's photo.
     */
    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Holds only the company's image URL.
     */
    public static class Company {
        private String image_url;

        public String getImageUrl() {
            return image_url;
        }
    }
}
