package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * Bus event: an event has been downloaded and installed.
 */
public class SynAppEventEvent {

    private final AppEvent event;

    public SynAppEventEvent(AppEvent event) {
        this.event = event;
    }

    public AppEvent getEvent() {
        return event;
    }
}
