package com.welmelix.widevinelibrary;

/**
 * The network failed, or is not connected, while the library fetched something.
 */
public class NetworkConnectedException extends Exception {
    /**
     * For the not-connected case, where no exception caused it.
     */
    public NetworkConnectedException(String message) {
        super(message);
    }

    public NetworkConnectedException(Exception cause) {
        super(cause);
    }
}
