package com.valreren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.application.ValrerenContext;

/**
 * Leaves the current app from a gate screen (login, app password). A single-app build closes the
 * whole task; a container build drops the app's state, goes back to global mode and opens the app
 * list.
 */
public class CloseAppTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final ValrerenContext valrerenContext;

    public CloseAppTask(Activity activity, ValrerenContext valrerenContext) {
        this.activity = activity;
        this.valrerenContext = valrerenContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!valrerenContext.isSingleApp()) {
            valrerenContext.resetContextToGlobalMode();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (valrerenContext.isSingleApp()) {
            activity.finishAffinity();
        } else {
            Intent intent = new Intent(activity, AppListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
