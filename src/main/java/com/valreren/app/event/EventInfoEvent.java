package com.valreren.app.event;

import com.valreren.app.parser.gson.data.Event;

/**
 * Bus event: event information from the server, with the redeem code that obtained it (or null).
 */
public class EventInfoEvent {

    private final Event event;
    private final String redeemCode;

    public EventInfoEvent(Event event, String redeemCode) {
        this.event = event;
        this.redeemCode = redeemCode;
    }

    public Event getEvent() {
        return event;
    }

    public String getRedeemCode() {
        return redeemCode;
    }
}
