package com.bratetix.sdk.media;

import com.bratetix.sdk.media.content.BratetixContent;

/**
 * DRM callbacks: the request and response of a DRM call, and the DRM state of a content.
 */
public interface BratetixPlayerDRMListener {
    void onDRM(String request, String response);

    /**
     * Reports a state per content, while onDRM reports one exchange.
     */
    void onDRMInfo(BratetixContent content, int infoCode);
}
