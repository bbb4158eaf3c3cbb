/*
 * Builds the Widevine SDK object only after checking the API level and the device status, and
 * turns each failing status into an exception.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.os.Build;

public class WelmelixWVMSDKFactory {

    private static final String LOG_TAG = "welmelix_wvm_factory";

    public static WelmelixWVMSDK getInstance(Context context) throws WelmelixDrmException, UnAuthorizedDeviceException {

        // Below API level 19 it throws WelmelixDrmException before any device check runs.
        if (Build.VERSION.SDK_INT < 19) {
            throw new WelmelixDrmException("WideVine DRM is not available under version 19.");
        }

        DeviceStatusChecker deviceStatusChecker = new DeviceStatusChecker(context);
        int result = deviceStatusChecker.checkStatus();

        // Only status 0 reaches the return. Status 1, status 2 and any other value each throw
        // UnAuthorizedDeviceException with its own message.
        switch(result)	{
            case 0:
                // OK
                break;
            case 1:
                // Unauthorized device
                throw new UnAuthorizedDeviceException("This device is not available for WideVine DRM");
            case 2:
                // Widevine not responding
                throw new UnAuthorizedDeviceException("WideVine DRM is not responding. Try again later.");
            default:
                // other error
                throw new UnAuthorizedDeviceException("Unknown WideVine DRM Error. Try again later.");
        }

        return WidevineSdkProvider.getSdk();
    }

}
