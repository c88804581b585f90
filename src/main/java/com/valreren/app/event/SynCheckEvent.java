package com.valreren.app.event;

import com.valreren.app.model.AppEvent;

/**
 * Bus event: result of the update check of an event; versionChange is true when the server holds
 * a newer version than the installed one.
 */
public class SynCheckEvent {

    private final AppEvent appEvent;
    private final boolean versionChange;

    public SynCheckEvent(AppEvent appEvent, boolean versionChange) {
        this.appEvent = appEvent;
        this.versionChange = versionChange;
    }

    public AppEvent getAppEvent() {
        return appEvent;
    }

    public boolean versionChange() {
        return versionChange;
    }
}
