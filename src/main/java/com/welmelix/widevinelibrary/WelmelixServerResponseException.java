package com.welmelix.widevinelibrary;

/**
 * The licence server refused a request; the error code is the one the server gave.
 */
public class WelmelixServerResponseException extends WelmelixDrmException {
    private final int errorCode;

    public WelmelixServerResponseException(int errorCode, String message) {
        super(message);
        // The server's own error code, or the HTTP status when its body gives none.
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
