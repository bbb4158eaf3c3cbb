package com.bratetix.sdk.media.util.emulatordetector;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Tells an emulator from what its virtual device shows: the qemu pipes and the network operator
 * that emulators name "Android".
 */
public class EmulatorDetectorViaDevice {
    private static final String[] QEMU_FILES = { "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe" };

    public static boolean isEmulator(Context context) {
        // Any one of the qemu pipe files existing is enough.
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service counts as not an emulator here.
        return tm != null && "Android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
