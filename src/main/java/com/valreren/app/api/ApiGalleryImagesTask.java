/*
 * Fetches one page of gallery images for an event section and returns the Gson-deserialized
 * GalleryImagesParser as is. It posts the event's basic data plus a page size of 25 to the
 * section's images path, or to nextUrl when following a page. Unlike ApiGalleryImages2Task it
 * neither sorts nor groups the images.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.GalleryImagesParser;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiGalleryImagesTask extends ApiTask {

    AppEvent appEvent;
	String sectionId;
    /**
     * When set, it is posted to instead of the built section path, for loading the following page.
     */
    String nextUrl;
	
	public ApiGalleryImagesTask(ApiTaskListener listener, AppEvent appEvent, String sectionId) {
		super(listener);
        this.appEvent = appEvent;
		this.sectionId = sectionId;
	}

    public ApiGalleryImagesTask(ApiTaskListener listener, AppEvent appEvent, String sectionId, String nextUrl) {
        this(listener, appEvent, sectionId);
        this.nextUrl = nextUrl;
    }

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_GALLERY_IMAGES;
	}

	@Override
	protected Object doAction() {
        OAuth2Client apiClient = valrerenContext.getApiManager().getClient();
        Token accessToken = apiClient.getGlobalAccessToken();

		List<NameValuePair> basicParams1 = valrerenContext.getBasicData(appEvent);
        // Appended to the list returned by getBasicData, so the page size goes out with the
        // event's basic parameters.
        basicParams1.add(new BasicNameValuePair("per_page",  String.valueOf(25)));
		String strres = accessToken.postResource(apiClient,
				accessToken,
                nextUrl == null ? String.format("/api/%s/gallery/%s/images", appEvent.id, sectionId)
                        : nextUrl, basicParams1);
		
		Gson gson = new Gson();
		return gson.fromJson(strres, GalleryImagesParser.class);
	}
}
