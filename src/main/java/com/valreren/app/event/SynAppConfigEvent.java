package com.valreren.app.event;

import com.valreren.app.model.App;

/**
 * Bus event: the app configuration is new or has changed.
 */
public class SynAppConfigEvent {

    private final App app;

    public SynAppConfigEvent(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }
}
