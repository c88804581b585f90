package com.valreren.app.event;

import com.valreren.app.activity.otherservices.OtherServiceActivity;

/**
 * Bus event: the user has logged in through an external service.
 */
public class LoginOtherServiceEvent {

    private final OtherServiceActivity.OtherService otherService;

    public LoginOtherServiceEvent(OtherServiceActivity.OtherService otherService) {
        this.otherService = otherService;
    }

    public OtherServiceActivity.OtherService getOtherService() {
        return otherService;
    }
}
