package com.valreren.app.event;

/**
 * Bus event: an API call could not reach the server.
 */
public class FailApiConnectEvent {

    private final String publicMessage;

    public FailApiConnectEvent(String publicMessage) {
        this.publicMessage = publicMessage;
    }

    public String getPublicMessage() {
        return publicMessage;
    }
}
