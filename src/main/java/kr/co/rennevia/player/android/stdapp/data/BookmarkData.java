/*
 * Wraps one BratetixBookmark for a list row. It stays null until setBookmark is called.
 */
package kr.co.rennevia.player.android.stdapp.data;

import com.bratetix.sdk.media.content.BratetixBookmark;

/**
 * A row of the bookmark list.
 */
public class BookmarkData {
    private BratetixBookmark mBookmark;

    public BratetixBookmark getBookmark() {
        return mBookmark;
    }

    public void setBookmark(BratetixBookmark bookmark) {
        mBookmark = bookmark;
    }
}
