/*
 * Builds the synced Attendee from the "attendee" object inside "data" whenever the status is 200.
 * Unlike RegisterParser, it does not check the data error code.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.internal.LinkedTreeMap;

public class SynProfileParser extends BaseParser {

    Attendee attendee;

    public SynProfileParser(String json) {
        super(json);
    }

    @Override
    protected void parseContent(Object content) {

    }

    @Override
    protected void parseData(Object data) {
        attendee = new Attendee();
        // A null data value or an absent "attendee" key makes this call throw.
        attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) getValue(data, "attendee"));
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
