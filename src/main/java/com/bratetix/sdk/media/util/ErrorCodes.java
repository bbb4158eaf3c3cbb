/*
 * Maps the SDK's error codes to user messages, held in one lazily made instance. getErrorString
 * first looks a code up in the table. Codes from -8100 down to -8599 that are not in the table
 * become an HTTP status message, and any other code gets a generic message that includes it.
 */
package com.bratetix.sdk.media.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The message for each error code that the SDK reports. Codes -8000 - status carry an HTTP status.
 */
public class ErrorCodes {
    /**
     * Made on the first getInstance call; the method is synchronized, so two threads cannot each
     * make one.
     */
    private static ErrorCodes mInstance;

    /**
     * Filled once by the constructor and only read after that.
     */
    private final Map<Integer, String> mMessages = new HashMap<Integer, String>();

    public static synchronized ErrorCodes getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ErrorCodes();
        }
        return mInstance;
    }

    private ErrorCodes() {
        put(-110, "The connection timed out.");
        put(-1000, "An unknown error occurred.");
        put(-1004, "The media could not be read.");
        put(-1007, "The media information is malformed.");
        put(-1010, "This media is not supported on this device.");
        put(-1015, "This device does not support protected playback.");
        put(-1102, "The video decoder could not be started.");
        put(-1103, "The hardware video decoder failed.");
        put(-3012, "The live stream could not be played.");
        put(-4085, "The licence of this content has expired.");
        put(-4105, "The network is not connected.");
        put(-7000, "The DRM licence could not be obtained.");
        put(-7001, "The protected media could not be decrypted.");
        put(-7109, "Protected content needs Android 5.0 or later.");
        put(-8006, "The server could not be found.");
        put(-8007, "The licence server did not answer.");
        put(-8404, "The file was not found on the server.");
        put(-8603, "The licence store could not be read.");
        put(-8613, "The storage is not initialised.");
        put(-8633, "The content could not be loaded.");
        put(-8638, "The downloaded file is missing.");
        // This message and the next keep their %s and %d placeholders; getErrorString returns them
        // as they are.
        put(-8643, "You are not authorised to play this content. %s");
        put(-8644, "This content is not known to the server. (%d)");
        put(-8645, "The download is not complete.");
        put(-8653, "The content could not be downloaded.");
        put(-8655, "Playback is not allowed here.");
        put(-8664, "The play period of this content has ended.");
        put(-8672, "The play authorisation answer is invalid.");
        put(-8673, "Playback was not authorised.");
        put(-8674, "This content has expired.");
        put(-8683, "The content is being played on another device.");
        put(-8802, "The media information could not be fetched.");
        put(-8900, "The media information is invalid.");
    }

    private void put(int code, String message) {
        mMessages.put(code, message);
    }

    public String getErrorString(int code) {
        String message = mMessages.get(code);
        if (message != null) {
            return message;
        }
        // A table entry wins over this range, so -8404 gives its own message. -8500 has no entry
        // and gives status -8000 - (-8500) = 500.
        if (code <= -8100 && code > -8600) {
            return "The server answered with HTTP status " + (-8000 - code) + ".";
        }
        // Any other code, such as -2, gives "An error occurred. (-2)".
        return "An error occurred. (" + code + ")";
    }
}
