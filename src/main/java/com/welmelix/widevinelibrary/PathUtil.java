package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Path and URL helpers of the download library.
 */
public class PathUtil {

    /**
     * The part after the last '/', the whole text when there is none.
     */
    public static String getFileName(String path) {
        // "a/b/c.mp4" gives "c.mp4"; a path ending in '/' gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The URL up to, not including, its last '/'.
     */
    public static String getBaseUrl(String url) {
        int pos = url.lastIndexOf('/');
        return pos < 0 ? url : url.substring(0, pos);
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True also when the directory already exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
