package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

/**
 * Withdraws the user from the attendees of an event; same answer as ApiEventAttendTask.
 */
public class ApiEventUnAttendTask extends ApiEventAttendTask {

    public ApiEventUnAttendTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener, appEvent);
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_EVENT_UNATTEND;
    }

    @Override
    protected String getPath() {
        return "/api/attendee/%s/unattend";
    }
}
