/*
 * Progress views that animate to a value and report reaching their maximum.
 */
package kr.co.rennevia.player.android.stdapp.view;

public interface CustomProgress {

    void setProgressWithAnimation(int progress, int duration);

    void setOnProgressFinish(OnProgressFinishListener onProgressFinishListener);
}
