package com.welmelix.widevinelibrary;

import android.util.Log;

/**
 * The library's trace log.
 */
public class WelmelixLog {
    private static final String LOG_TAG = "welmelix";

    public static void log(String message) {
        Log.d(LOG_TAG, message);
    }
}
