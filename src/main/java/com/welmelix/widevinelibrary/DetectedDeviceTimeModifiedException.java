package com.welmelix.widevinelibrary;

/**
 * The device clock is behind the last time the licence database recorded.
 */
public class DetectedDeviceTimeModifiedException extends Exception {
    /**
     * As DatabaseThread builds it, the message names both times.
     */
    public DetectedDeviceTimeModifiedException(String message) {
        super(message);
    }
}
