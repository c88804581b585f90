/*
 * Holds a sponsor stored by ORMLite, with its photo, banner, linked map and social networks all
 * kept as JSON text. Accessors decode these on demand: two reused Photo objects for the photo and
 * the banner, a list of map ids, and a cached SocialNet list topped with web and email entries.
 * The image URLs to download come from both photos.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class Sponsor extends BaseDocument implements IdInterface, SearchableInterface {

    public static final String KEY_NAME =  "name";

    public @DatabaseField(columnName = "_id") String id;
    public @DatabaseField String name;
    public @DatabaseField String photo;
    public @DatabaseField String description;
    public @DatabaseField String url;
    public @DatabaseField String banner;
    public @DatabaseField String email;
    public @DatabaseField String mapDocument;
    public @DatabaseField String socialNets;
    public @DatabaseField Integer position;
    public @DatabaseField String tags;
    public @DatabaseField String appEventId;
    public @DatabaseField String _search;

    /**
     * Each image has its own reused Photo, repopulated on every getter call.
     */
    protected Photo photoObject = new Photo();
    protected Photo bannerObject = new Photo();

    protected ArrayList<SocialNet> socialNetsArrayObject;

    public Photo getBannerObject(){
        this.bannerObject.populate(this.banner);
        return this.bannerObject;
    }

    /**
     * Returns zero or one id. mapDocument holds a single JSON object whose "id" is taken; when
     * mapDocument is null Gson returns null, and the list stays empty.
     */
    public ArrayList<String> getMapsIds(){
        ArrayList<String> arrayMapIds = new ArrayList<String>();
        Gson g = new Gson();
        java.util.Map map = g.fromJson(this.mapDocument, java.util.Map.class);
        if(map != null){
            arrayMapIds.add( (String) ((LinkedTreeMap) map).get("id"));
        }
        return arrayMapIds;
    }

    public Photo getPhotoObject(){
        this.photoObject.populate(photo);
        return this.photoObject;
    }

    private SocialNet getSocialNetEmail(){
        SocialNet net = new SocialNet();
        net.icon = "email";
        net.url = this.email;
        return net;
    }

    private SocialNet getSocialNetUrl(){
        SocialNet net = new SocialNet();
        net.icon = "web";
        net.url = this.url;
        return net;
    }

    /**
     * Built once and cached. The email is inserted at index 0 first and the url then goes in front
     * of it, so the web link ends up first. For example, url and email set with parsed [facebook]
     * give [web, email, facebook], the reverse of the order in Speaker.
     */
    public ArrayList<SocialNet> getSocialNetsObject(){
        if(this.socialNetsArrayObject == null){
            this.socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);
            if(this.email != null){
                this.socialNetsArrayObject.add(0, getSocialNetEmail());
            }
            if(this.url != null && !this.url.trim().isEmpty()){
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }
        }

       return this.socialNetsArrayObject;
    }

    /**
     * Returns three entries in a fixed order: the photo's uncropped list image, then the banner's
     * carousel image, then the banner's uncropped list image.
     */
    public ArrayList<String> getUrlsDownloables() {
        ArrayList<String> array = new ArrayList<String>();
        array.add(this.getPhotoObject().listUncropped);
        Photo banner = this.getBannerObject();
        array.add(banner.detailCarousel);
        array.add(banner.listUncropped);

        return array;
    }

    @Override
    public String getId(){
        return this.id;
    }

    @Override
    protected String getTags(){
        return this.tags;
    }

    /**
     * Search text combines the name and the description.
     */
    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }
}
