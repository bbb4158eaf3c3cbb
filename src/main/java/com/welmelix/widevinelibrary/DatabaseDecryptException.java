package com.welmelix.widevinelibrary;

/**
 * The licence database cannot be read.
 */
public class DatabaseDecryptException extends Exception {
    /**
     * Wraps whatever failure opening or reading the database raised.
     */
    public DatabaseDecryptException(Throwable cause) {
        super(cause);
    }
}
