package com.bratetix.sdk.media;

import com.bratetix.sdk.media.content.BratetixBookmark;

import java.util.List;

/**
 * Bookmark results of the player: the list, and the outcome of an update or a delete.
 */
public interface BratetixPlayerBookmarkListener {
    void onBookmark(List<BratetixBookmark> bookmarks, boolean writable);

    void onGetBookmarkError(int error);

    /**
     * An update is reported by its time, a delete by its position.
     */
    void onBookmarkUpdated(int time, boolean success);

    void onBookmarkDeleted(int position, boolean success);
}
