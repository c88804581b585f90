package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * The stored generic item of a generic section; its payload is read through BaseGenericItem.
 */
@DatabaseTable
public class GenericItem extends BaseGenericItem {

    public BaseGenericItem.Map getMapObject() {
        Map map = new Map();
        map.populate(itemData);
        return map;
    }

    public Photo getPhotoObject() {
        Photo photo = new Photo();
        photo.populate(getPhoto());
        return photo;
    }

    public boolean hasPhotoObject() {
        return hasUrl(getPhotoObject().detailMedium) || hasUrl(getPhotoObject().detailMediumRect);
    }

    public Photo getListPhotoObject() {
        Photo photo = new Photo();
        photo.populate(getListPhoto());
        return photo;
    }

    public boolean hasListPhoto() {
        return hasUrl(getListPhotoObject().list);
    }

    public ArrayList<Document> getDocumentsArray() {
        return getDocuments();
    }

    public ArrayList<Video> getVideosArray() {
        return getVideos();
    }

    /**
     * The images to keep for offline use: the list photo and, for descriptions, the photo. An item
     * of an unknown type has no payload and gives none.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> urls = new ArrayList<String>();
        if (itemData == null) {
            return urls;
        }
        urls.add(getListPhotoObject().list);
        if (Integer.valueOf(TYPE_GENERIC_DESCRIPTION_INT).equals(typeMapInt.get(itemType))) {
            urls.add(getPhotoObject().detailMedium);
            urls.add(getPhotoObject().detailMediumRect);
        }
        return urls;
    }

    private static boolean hasUrl(String url) {
        return url != null && url.trim().length() > 0;
    }
}
