package com.bratetix.sdk.media;

/**
 * A thumbnail of a content was cached at a path.
 */
public interface BratetixPlayerThumbnailListener {
    /**
     * Two ints come with the path of the cached file.
     */
    void onCached(int index, int cached, String path);
}
