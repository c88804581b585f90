/*
 * Loads one page of gallery images for an event section and groups them by category. doAction
 * posts the event's basic data plus a page size of 25 to the section's images2 endpoint, or to
 * nextUrl when following a page. It deserializes the reply with Gson, orders the images from
 * highest order down and puts them into a LinkedHashMap of image lists keyed by category id.
 * Images without a category go into an "NA" list placed last.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.valreren.app.parser.gson.GalleryImagesParser.Image;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiGalleryImages2Task extends ApiTask {

    AppEvent appEvent;
    String sectionId;
    /**
     * When set, it replaces the built section path entirely and is used to fetch the following
     * page.
     */
    String nextUrl;

    public ApiGalleryImages2Task(ApiTaskListener listener, AppEvent appEvent, String sectionId) {
        super(listener);
        this.appEvent = appEvent;
        this.sectionId = sectionId;
    }

    public ApiGalleryImages2Task(ApiTaskListener listener, AppEvent appEvent, String sectionId, String nextUrl) {
        this(listener, appEvent, sectionId);
        this.nextUrl = nextUrl;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_GALLERY_IMAGES2;
    }

    @Override
    protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();

        List<NameValuePair> basicParams1 = valrerenContext.getBasicData(appEvent);
        basicParams1.add(new BasicNameValuePair("per_page", String.valueOf(25)));
        String strres = accessToken.postResource(apiClient,
                accessToken,
                nextUrl == null ? String.format("/api/%s/gallery/%s/images2", appEvent.id, sectionId)
                        : nextUrl, basicParams1);

        GalleryImagesParser galleryImagesParser = new Gson().fromJson(strres, GalleryImagesParser.class);
        LinkedHashMap<String, ArrayList<Image>> res = new LinkedHashMap<>();
        // Sorts ascending by order; each order is unboxed, so every image needs a non-null order.
        Collections.sort(galleryImagesParser.content, new Comparator<Image>() {
            @Override
            public int compare(Image lhs, Image rhs) {
                return lhs.order.intValue() < rhs.order.intValue() ? -1 : (lhs.order.intValue() > rhs.order.intValue() ? 1 : 0);
            }
        });

        ArrayList<Image> naImages = new ArrayList<>();

        //highest order first
        Collections.reverse(galleryImagesParser.content);
        // A LinkedHashMap keeps the first position of each key, so categories follow the first
        // appearance of their top image; for example orders 3 (cat A), 2 (cat B), 1 (cat A) give
        // {A: [3, 1], B: [2]}.
        for (Image image : galleryImagesParser.content) {
            ArrayList<Image> images = new ArrayList<>();
            String categoryId = "NA";
            if (image.category != null) {
                categoryId = image.category.id;
            }

            // An image whose category id is literally "NA" also lands in this list.
            if (categoryId.equals("NA")) {
                naImages.add(image);
            } else {

                // The fresh list made above is dropped when the category already exists; put then
                // stores the same list again without moving the key.
                if (res.containsKey(categoryId)) {
                    images = res.get(categoryId);
                }
                images.add(image);

                res.put(categoryId, images);
            }
        }

        // Added after the loop so "NA" is always the last key, and left out when no image lacked a
        // category.
        if (naImages.size() > 0) {
            res.put("NA", naImages);
        }

        return res;
    }
}
