package com.valreren.app.model;

import com.valreren.app.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * A social media link of the event (its type names the network).
 */
@DatabaseTable
public class SocialMedia {

    /**
     * Built-in art per network type; other types keep the list's default image.
     */
    public static HashMap<String, Integer> iconResources = new HashMap<String, Integer>() {{
        put("facebook", R.drawable.ic_social_media_facebook);
        put("twitter", R.drawable.ic_social_media_twitter);
        put("linkedin", R.drawable.ic_social_media_linkedin);
        put("youtube", R.drawable.ic_social_media_youtube);
        put("instagram", R.drawable.ic_social_media_instagram);
        put("other", R.drawable.ic_social_media_other);
    }};
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String url;

    @DatabaseField
    public String type;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String appEventId;
}
