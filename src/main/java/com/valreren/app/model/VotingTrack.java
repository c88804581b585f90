package com.valreren.app.model;

/**
 * A voting track (a web voting page) attached to an agenda item or a voting_track section:
 * {id, name, url}.
 */
public class VotingTrack {
    public String id;
    public String name;
    public String url;

    public VotingTrack(java.util.Map map) {
        this.id = map.get("id") != null ? map.get("id").toString() : null;
        this.name = (String) map.get("name");
        this.url = (String) map.get("url");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
