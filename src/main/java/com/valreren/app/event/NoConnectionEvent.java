package com.valreren.app.event;

/**
 * Bus event: there is no connection; the message is shown in the connection banner.
 */
public class NoConnectionEvent {

    private final String message;

    public NoConnectionEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
