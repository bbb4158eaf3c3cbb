/*
 * Vertical seek bar with zero padding that animates progress linearly to a target. When that
 * target is the maximum, a delayed post notifies the finish listener once the duration has
 * elapsed.
 */
package kr.co.rennevia.player.android.stdapp.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

public class CustomVerticalSeekBar extends VerticalSeekBar implements CustomProgress {

    private OnProgressFinishListener mListener;

    public CustomVerticalSeekBar(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cleared padding in every constructor lets the track fill the whole view.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setProgressWithAnimation(int progress, final int duration) {

        // ObjectAnimator drives setProgress through the "progress" property, moving linearly from
        // the current value.
        ObjectAnimator animation = ObjectAnimator.ofInt(this, "progress", progress);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        // Only a target equal to getMax() schedules the callback, and it is timed by duration
        // rather than by the animator finishing. The Handler binds to the calling thread's Looper.
        if (progress == getMax()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reading mListener at run time means the latest listener set before the delay
                    // expires is notified.
                    if (mListener != null) {
                        mListener.onProgressFinish(CustomVerticalSeekBar.this);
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
