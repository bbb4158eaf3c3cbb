package com.welmelix.widevinelibrary;

/**
 * A Widevine DRM operation failed; the cause, when there is one, tells why.
 */
public class WelmelixDrmException extends Exception {
    public WelmelixDrmException(String message) {
        super(message);
    }

    public WelmelixDrmException(Throwable cause) {
        // Keeps the underlying failure, such as an UnknownHostException, as the cause.
        super(cause);
    }
}
