package com.welmelix.widevinelibrary;

import java.util.Map;

/**
 * DRM events of the sessions that the SDK's session managers create.
 */
public interface WelmelixEventListener {
    /**
     * Receives the licence information of the keys just loaded.
     */
    void onDrmKeysLoaded(Map<String, String> licenseInfo);

    void onDrmKeysRestored();

    void onDrmKeysRemoved();

    void onDrmSessionManagerError(Exception e);
}
