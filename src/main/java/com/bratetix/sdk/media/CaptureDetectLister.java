package com.bratetix.sdk.media;

/**
 * A screen capture app was found running while the player plays.
 */
public interface CaptureDetectLister {
    /**
     * Gives both the app's shown name and its package name.
     */
    void onCaptureDetected(String appName, String packageName);
}
