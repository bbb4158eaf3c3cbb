package com.welmelix.widevinelibrary;

import android.util.Log;

/**
 * The library's trace log, handed on to the logging listener that the SDK was given.
 */
public class WelmelixLog {
    private static final String LOG_TAG = "welmelix";

    static WelmelixLoggingListener listener;

    public static void log(String message) {
        Log.d(LOG_TAG, message);
        if (listener != null) {
            // Frame 1 is the caller of log, so the listener gets the place the message was written
            // from.
            listener.log(message, String.valueOf(new Throwable().getStackTrace()[1]));
        }
    }
}
