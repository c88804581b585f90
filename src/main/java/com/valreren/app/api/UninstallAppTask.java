package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;

/**
 * Removes a downloaded app from the device: its database, its stored configurations and its
 * downloaded mark in the app list.
 */
public class UninstallAppTask extends ApiTask {

    String appName;

    public UninstallAppTask(ApiTaskListener listener, String appName) {
        super(listener);
        this.appName = appName;
    }

    @Override
    protected Integer getAction() {
        return ApiTaskFragment.ACTION_UNINSTALL_APP;
    }

    @Override
    protected Object doAction() {
        valrerenContext.getContext().deleteDatabase(appName.concat("_app.db"));
        valrerenContext.deleteLocalPrivateAppConfig(appName);
        valrerenContext.deleteLocalPublicAppConfig(appName);
        valrerenContext.removeAppDownloaded(appName);
        return null;
    }
}
