package com.bratetix.sdk.media.content;

/**
 * A bandwidth of a stream and the name it is shown with.
 */
public class BandwidthItem {
    /**
     * Both fields are final and set only in the constructor.
     */
    private final int mBandwidth;
    private final String mBandwidthName;

    public BandwidthItem(int bandwidth, String name) {
        mBandwidth = bandwidth;
        mBandwidthName = name;
    }

    public int getBandwidth() {
        return mBandwidth;
    }

    public String getBandwidthName() {
        return mBandwidthName;
    }
}
