/*
 * Wraps android.util.Log behind a static isDebug switch: while it is false every logging call
 * returns -1 without writing, and the string helpers return an empty string. Overloads without a
 * tag argument use the shared TAG, which setTAG changes for all later calls, while the others log
 * under the tag passed in. The flag defaults to off, so nothing is logged until isDebug is set.
 */
package kr.co.rennevia.player.android.stdapp.utils;

import android.util.Log;

public class log {

    public static boolean isDebug = false;

    static public String TAG = "log";

    // A force private constructor.
    private log() {
    }

    static public void setTAG(String tag) {
        TAG = tag;
    }

    /**
     * Each v, d, i, w and e overload checks the flag first and otherwise returns whatever Log
     * returns.
     */
    static public int v(String msg) {
        if (isDebug == false)
            return -1;

        return Log.v(TAG, msg);
    }

    static public int v(String tag, String msg) {
        if (isDebug == false)
            return -1;

        return Log.v(tag, msg);
    }

    /**
     * Throwable overloads have Log append the stack trace of tr after the message.
     */
    static public int v(String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.v(TAG, msg, tr);
    }

    static public int v(String tag, String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.v(tag, msg, tr);
    }

    static public int d(String msg) {
        if (isDebug == false)
            return -1;

        return Log.d(TAG, msg);
    }

    static public int d(String tag, String msg) {
        if (isDebug == false)
            return -1;

        return Log.d(tag, msg);
    }

    static public int d(String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.d(TAG, msg, tr);
    }

    static public int d(String tag, String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.d(tag, msg, tr);
    }

    static public int i(String msg) {
        if (isDebug == false)
            return -1;

        return Log.i(TAG, msg);
    }

    static public int i(String tag, String msg) {
        if (isDebug == false)
            return -1;

        return Log.i(tag, msg);
    }

    static public int i(String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.i(TAG, msg, tr);
    }

    static public int i(String tag, String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.i(tag, msg, tr);
    }

    static public int w(String msg) {
        if (isDebug == false)
            return -1;

        return Log.w(TAG, msg);
    }

    static public int w(String tag, String msg) {
        if (isDebug == false)
            return -1;

        return Log.w(TAG, msg);
    }

    static public int w(String tag, String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.w(tag, msg, tr);
    }

    /**
     * Logs only the throwable's stack trace under TAG.
     */
    static public int w(Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.w(TAG, tr);
    }

    static public int w(String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.w(msg, tr);
    }

    static public int e(String msg) {
        if (isDebug == false)
            return -1;

        return Log.e(TAG, msg);
    }

    static public int e(String tag, String msg) {
        if (isDebug == false)
            return -1;

        return Log.e(tag, msg);
    }

    static public int e(String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.e(TAG, msg, tr);
    }

    static public int e(String tag, String msg, Throwable tr) {
        if (isDebug == false)
            return -1;

        return Log.e(tag, msg, tr);
    }

    /**
     * Callers that build messages from this get an empty trace while debugging is off.
     */
    static public String getStackTraceString(Throwable tr) {
        if (isDebug == false)
            return "";

        return Log.getStackTraceString(tr);
    }

    /**
     *
     * Get java class and method infomation.
     *
     * @param className
     *            Object. ex) "this", "class.this"
     * @param methodName
     *            Method name. ex) "new Object().getClass().getEnclosingMethod().getName()"
     * @param msg
     *            User defined message string.
     * @return java class and method information string.
     */
    static public String getClassMethMsgString(Object className, String methodName, String msg) {
        // Skips the reflection and string building entirely when logging is off.
        if (isDebug == false)
            return "";

        // The name comes from className's runtime class, so passing this from a subclass gives the
        // subclass name; the result reads Name, a colon and newline, the method name, a colon and
        // newline, then msg and a newline. A null className throws NullPointerException here when
        // debugging is on.
        return new StringBuilder(className.getClass().getName()).append(":\n").append(methodName).append(":\n")
                .append(msg).append("\n").toString();
    }
}
