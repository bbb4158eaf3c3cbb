/*
 * Callbacks for player control events: play, skip back or forward, playing-rate display, full
 * screen, rotation and its lock, mute, and the bookmark view, add and delete.
 */
package kr.co.rennevia.player.android.stdapp.video;

public interface OnVideoPlayerListener {

    void onPlay();
    void onPlaySkipPrev();
    void onPlaySkipNext();
    void onPlayingRate(boolean show);
    void onFullScreen(boolean full);
    void onScreenRotate();
    void onBookmarkDelete(boolean delete);
    void onBookmarkAdd();
    void onMute(boolean mute);
    void onScreenRotateLock(boolean lock);
    void onShowBookmarkView(boolean show);
}
