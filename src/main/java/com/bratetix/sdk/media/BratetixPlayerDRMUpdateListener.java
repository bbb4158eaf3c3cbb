package com.bratetix.sdk.media;

/**
 * Progress of an update of the DRM information of downloaded contents.
 */
public interface BratetixPlayerDRMUpdateListener {
    void onDRMUpdateStart();

    /**
     * Each request arrives together with its response.
     */
    void onDRMUpdateProcess(String request, String response);

    void onDRMUpdateComplete();
}
