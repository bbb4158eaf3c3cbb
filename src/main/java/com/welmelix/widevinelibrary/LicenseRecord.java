package com.welmelix.widevinelibrary;

import android.util.Base64;

/**
 * An offline licence kept in the licence database: the key set of a content of a site, the
 * durations left when it was stored, and when that was (yyyyMMddHHmm).
 */
public class LicenseRecord {
    public String siteId;
    public String contentId;
    public String playbackDurationRemaining;
    public String licenseDurationRemaining;
    public String date;
    /**
     * The CDM's key set id; set and returned as the same array, with no copy.
     */
    private byte[] keySetId;

    public void setKeySetId(byte[] keySetId) {
        this.keySetId = keySetId;
    }

    public byte[] getKeySetId() {
        return keySetId;
    }

    public String describe() {
        // The key set id is shown in unwrapped Base64 so the description keeps one field per line.
        return "siteId = " + siteId + "\n contentId = " + contentId
                + "\n keySetId = " + (keySetId == null ? null : Base64.encodeToString(keySetId, Base64.NO_WRAP))
                + "\n playbackDurationRemaining = " + playbackDurationRemaining
                + "\n licenseDurationRemaining = " + licenseDurationRemaining
                + "\n date = " + date;
    }
}
