package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;

/**
 * Fills the image cache of a downloaded event in the background: each of the "urls" extras is
 * fetched through the PhotoManager into the directory of the event "event_id", unless it is
 * already there, so the event's lists and details show their images offline.
 */
public class DownloadImagesService extends IntentService {

    public DownloadImagesService() {
        super("DownloadImagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String[] urls = intent.getStringArrayExtra("urls");
        String eventId = intent.getStringExtra("event_id");
        if (urls == null || eventId == null) {
            return;
        }

        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        AppEvent appEvent = valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(eventId);
        if (appEvent == null) {
            appEvent = new AppEvent();
            appEvent.id = eventId;
        }

        PhotoManager photoManager = valrerenContext.getPhotoManager();
        for (String url : urls) {
            if (!photoManager.hasPhoto(url, appEvent)) {
                photoManager.getBitMapCache(url, appEvent);
            }
        }
    }
}
