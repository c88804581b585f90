/*
 * Binding target for one page of images. content holds the images, each with its photo strings and
 * category, and metadata holds total_count and the link to the next page.
 */
package com.valreren.app.parser.gson;

import java.util.ArrayList;

/**
 * Gson binding of one page of gallery images and its paging metadata.
 */
public class GalleryImagesParser {

    public ArrayList<Image> content;
    public Metadata metadata;

    public static class Image {
        public String id;
        public String title;
        /**
         * Boxed, so an image without an order reads null.
         */
        public Integer order;
        public Photo photo;
        public Category category;
    }

    public static class Photo {
        public String list;
        public String real;
    }

    public static class Category {
        public String id;
        public String title;
    }

    public static class Metadata {
        public Integer total_count;
        public Links links;
    }

    public static class Links {
        public String next;
    }
}
