package com.bratetix.sdk.media;

/**
 * Learning-progress (LMS) reports: the request sent and the response received.
 */
public interface BratetixPlayerLMSListener {
    /**
     * Each report arrives as the request with the response it got.
     */
    void onLMS(String request, String response);
}
