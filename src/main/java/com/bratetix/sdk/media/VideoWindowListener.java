package com.bratetix.sdk.media;

import android.view.SurfaceHolder;

/**
 * Surface events of the video window, forwarded by VideoWindowImpl.
 */
public interface VideoWindowListener {
    void onVideoSurfaceCreated(SurfaceHolder holder);

    /**
     * Same arguments as SurfaceHolder.Callback.surfaceChanged.
     */
    void onVideoSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void onVideoSurfaceDestroyed(SurfaceHolder holder);
}
