/*
 * Parses a page of comments and its paging metadata. Each content item becomes a Comment tagged
 * with the event id given to the constructor. The metadata hook then reads the page numbers and
 * navigation links. BaseParser calls both hooks, content first, only when the status code is 200.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Comment;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListParser extends BaseParser {

    public class Metadata {
        public HashMap<String, String> links = new HashMap<>();
        public Integer page;
        public Integer perPage;
        public Integer pageCount;
        public Integer totalCount;
    }

    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Stays null when the reply has no metadata object.
     */
    Metadata metadata;

    String appEventId;

	public CommentListParser(String json, String appEventId) {
		super(json);

        this.appEventId = appEventId;
	}

	@Override
	protected void parseContent(Object content) {
        ArrayList<LinkedTreeMap<String, Object>> listComments = (ArrayList<LinkedTreeMap<String, Object>>)content;
        for(LinkedTreeMap<String, Object> item: listComments){
            Comment comment = new Comment();
            // Each comment is tagged with appEventId, so comments from one request all share the
            // same event id.
            comment.parseFromLinkedTreeMap(item,appEventId);

            comments.add(comment);
        }
	}

    @Override
    protected void parseMetadata(Object metadataObject){

        if(metadataObject != null){
            metadata = new Metadata();
            // getIntValue accepts a number or a numeric string, and a missing key gives null.
            metadata.page = getIntValue(metadataObject, "page");
            metadata.perPage = getIntValue(metadataObject, "per_page");
            metadata.pageCount = getIntValue(metadataObject, "page_count");
            metadata.totalCount = getIntValue(metadataObject, "total_count");

            // The key is "Links" with a capital L. If it is absent, getValue is called on null and
            // throws a NullPointerException.
            Object objectLinks = getValue(metadataObject, "Links");

            // Link keys that are missing are still put into the map, with null values.
            metadata.links.put("self", (String) getValue(objectLinks, "self"));
            metadata.links.put("first", (String) getValue(objectLinks, "first"));
            metadata.links.put("previous", (String) getValue(objectLinks, "previous"));
            metadata.links.put("next", (String) getValue(objectLinks, "next"));
            metadata.links.put("last", (String) getValue(objectLinks, "last"));
        }
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
