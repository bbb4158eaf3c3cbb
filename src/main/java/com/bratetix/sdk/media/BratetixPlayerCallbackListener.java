package com.bratetix.sdk.media;

/**
 * Play callbacks: the request sent and the response received.
 */
public interface BratetixPlayerCallbackListener {
    /**
     * Each call carries one request together with the response it got.
     */
    void onCallbackMessage(String request, String response);
}
