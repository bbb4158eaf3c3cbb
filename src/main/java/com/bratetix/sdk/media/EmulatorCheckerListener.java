package com.bratetix.sdk.media;

/**
 * The player runs on an emulator.
 */
public interface EmulatorCheckerListener {
    /**
     * Takes no details; the call itself is the signal.
     */
    void onRunningEmulator();
}
