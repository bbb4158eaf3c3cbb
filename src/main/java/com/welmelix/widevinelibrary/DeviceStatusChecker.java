package com.welmelix.widevinelibrary;

import android.content.Context;
import android.media.MediaDrm;

import com.google.android.exoplayer2.C;

/**
 * Asks the device's Widevine CDM whether it is there and answers: 0 when it does, 1 when the
 * device does not support Widevine, 2 when the CDM cannot be created or does not answer.
 */
class DeviceStatusChecker {
    private final Context context;

    DeviceStatusChecker(Context context) {
        this.context = context;
    }

    int checkStatus() {
        if (!MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {
            return 1;
        }
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            String level = mediaDrm.getPropertyString("securityLevel");
            // A CDM that opens but reports no security level counts as not answering.
            return level == null || level.isEmpty() ? 2 : 0;
        } catch (Exception e) {
            WelmelixLog.log(" Widevine CDM of " + context.getPackageName() + " does not answer: " + e);
            return 2;
        } finally {
            // Closed on every path, so each check releases the CDM it opened.
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }
}
