package com.valreren.app.model;

/**
 * A document of the logged attendee's profile (documents of the profile JSON); the extension is
 * sent without its dot.
 */
public class AttendeeDocument implements Openable {
    public String id;
    public String name;
    public String url;
    public String extension;

    @Override
    public String filename() {
        return name;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public String getSuffix() {
        return "." + extension;
    }
}
