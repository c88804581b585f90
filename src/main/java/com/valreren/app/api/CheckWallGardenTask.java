package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.utils.net.NetUtils;

/**
 * Checks in the background whether the connection is intercepted by a captive portal and, if so,
 * posts CheckWallGardenEvent on the bus.
 */
public class CheckWallGardenTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        return NetUtils.isWalledGardenConnection();
    }

    @Override
    protected void onPostExecute(Boolean walledGarden) {
        if (walledGarden) {
            ValrerenApplication.bus.post(new CheckWallGardenEvent());
        }
    }
}
