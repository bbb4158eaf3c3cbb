package com.welmelix.widevinelibrary;

/**
 * The device has no usable Widevine DRM.
 */
public class UnAuthorizedDeviceException extends Exception {
    /**
     * The message says why the device's DRM is unusable.
     */
    public UnAuthorizedDeviceException(String message) {
        super(message);
    }
}
