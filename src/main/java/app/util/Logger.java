/*
 * Static logging helpers: debug messages are dropped, errors go to Logcat under one fixed tag, and
 * exceptions go to standard error.
 */
package app.util;

import android.util.Log;

/**
 * Logging helpers
 */
public class Logger {
    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String msg) {
        Log.e("VALREREN_ERROR", msg);
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }
}
