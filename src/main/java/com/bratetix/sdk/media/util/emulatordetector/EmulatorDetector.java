/*
 * Reports an emulator when any one of several Build values carries a marker of emulator or SDK
 * images; a device passes only if none of them matches.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import android.os.Build;

/**
 * Tells an emulator from the markers that emulator images leave in Build.
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        // Each test stands alone except BRAND and DEVICE, which must both start with "generic";
        // for example, a HARDWARE of "ranchu" is enough by itself.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
