package com.welmelix.widevinelibrary;

/**
 * Holds the one SDK instance that the factory hands out.
 */
class WidevineSdkProvider {
    private static WelmelixWVMSDK sdk;

    /**
     * synchronized, so two threads asking at once still get one SDK; the first call creates it and
     * every later call returns that same instance.
     */
    static synchronized WelmelixWVMSDK getSdk() {
        if (sdk == null) {
            sdk = new WelmelixWVMSDK();
        }
        return sdk;
    }
}
