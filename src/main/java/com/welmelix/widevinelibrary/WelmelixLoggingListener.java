package com.welmelix.widevinelibrary;

/**
 * Receives the library's trace log with the place it was written from.
 */
public interface WelmelixLoggingListener {
    /**
     * stackTrace is a single frame: the caller of WelmelixLog.log.
     */
    void log(String message, String stackTrace);
}
