package com.valreren.app.adapter.header;

/**
 * A title row that groups the items under it in a list (event groups, favourite types, read and
 * unread notifications).
 */
public class Header {

    private final String title;

    public Header(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
