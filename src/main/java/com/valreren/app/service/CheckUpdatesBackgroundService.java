package com.valreren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;

import java.util.Date;

/**
 * Keeps the current event up to date while the app is in use: every CHECK_INTERVAL it runs the
 * context's update check (which itself asks the server only when the event's last check is old
 * enough). When no screen has been visible for MAX_TIME_IN_BACKGROUND there is nothing to do, so
 * it stops itself and lets the next screen that resumes start it again.
 */
public class CheckUpdatesBackgroundService extends Service {

    private static final long CHECK_INTERVAL = 60 * 1000;
    private static final long MAX_TIME_IN_BACKGROUND = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (ValrerenApplication.isActivityVisible()) {
                ValrerenContext.getInstance().checkForUpdate();
            } else if (new Date().getTime() - ValrerenApplication.getLastActivityVisibleTimeStamp() > MAX_TIME_IN_BACKGROUND) {
                stopSelf();
                return;
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, CHECK_INTERVAL);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        ValrerenContext.setBackgroundServiceInit(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
