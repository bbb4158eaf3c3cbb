/*
 * SeekBar with zero padding that animates its progress linearly to a target. When the target
 * equals the maximum, it notifies a registered finish listener after the animation's duration has
 * passed.
 */
package kr.co.rennevia.player.android.stdapp.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar implements CustomProgress {

    private OnProgressFinishListener mListener;

    public CustomSeekBar(Context context) {
        super(context);
        // Zero padding lets the track span the view's full bounds; each constructor repeats this.
        setPadding(0, 0, 0, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setProgressWithAnimation(int progress, final int duration) {

        // Animating the "progress" property goes through setProgress, from the current value to
        // the target over duration milliseconds.
        ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", progress);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        // The finish callback is only a delay equal to duration and is not tied to the animation's
        // end. It fires only for a target equal to getMax(). new Handler() needs a Looper on the
        // calling thread.
        if (progress == getMax()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the delay expires, so a listener set after the
                    // call still receives it.
                    if (mListener != null) {
                        mListener.onProgressFinish(CustomSeekBar.this);
                    }
                }
            }, duration);
        }
    }

    @Override
    public void setOnProgressFinish(OnProgressFinishListener onProgressFinishListener) {
        mListener = onProgressFinishListener;
    }
}
