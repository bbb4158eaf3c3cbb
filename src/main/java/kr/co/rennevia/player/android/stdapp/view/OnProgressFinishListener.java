package kr.co.rennevia.player.android.stdapp.view;

import android.view.View;

/**
 * Simple listener to hook up after a finish event.
 */
public interface OnProgressFinishListener {
    /**
     * Called when an animated progress reaches the maximum
     *
     * @param progressView The view associated with this listener
     */
    void onProgressFinish(View progressView);
}
