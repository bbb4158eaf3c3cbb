package com.welmelix.widevinelibrary;

/**
 * A download could not be set up or its files could not be read.
 */
public class WelmelixDownloadException extends Exception {
    /**
     * For failures found by the library itself, with no exception behind them.
     */
    public WelmelixDownloadException(String message) {
        super(message);
    }

    public WelmelixDownloadException(Exception cause) {
        super(cause);
    }
}
