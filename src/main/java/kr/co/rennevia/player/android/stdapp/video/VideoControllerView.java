/*
 * Wraps the player layout's views found under one root view. It turns button clicks into calls on
 * an OnVideoPlayerListener, while callers push time, volume, loading and bookmark state back in
 * through the setters. For mute, full screen and rotation lock, a click sends the opposite of the
 * button's activated state but leaves the button as it is; only the matching setter changes it. A
 * single Handler posts the delayed hiding of the control layer and of the gesture label, and
 * onDestroy drops both.
 */
package kr.co.rennevia.player.android.stdapp.video;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.adapter.BookmarkAdapter;
import kr.co.rennevia.player.android.stdapp.view.CustomSeekBar;
import kr.co.rennevia.player.android.stdapp.view.CustomVerticalSeekBar;

import static kr.co.rennevia.player.android.stdapp.utils.BraveUtils.formattingTime;

/**
 * The controller over the player layout: its buttons ask the player for the state they show, and
 * the player sets what the screen shows. The controls hide themselves a few seconds after they
 * appear.
 */
public class VideoControllerView {
    /**
     * The control layer hides this long after it is shown or clicked. The gesture label uses half
     * of it, 1500 ms.
     */
    private static final int HIDE_DELAY_MS = 3000;

    private final Activity mContext;
    private final View mControlLayer;
    private final View mBookmarkLayer;
    private final View mLoading;
    private final View mBookLoading;
    private final TextView mTitle;
    private final TextView mCurrentTime;
    private final TextView mDuration;
    private final TextView mSeekLabel;
    private final TextView mGestureLabel;
    private final TextView mRate;
    private final TextView mVolume;
    private final TextView mBookmarkCount;
    private final TextView mBookmarkEmpty;
    private final CustomSeekBar mSeekBar;
    private final CustomVerticalSeekBar mVolumeSeekBar;
    private final Button mPlayPause;
    private final Button mMute;
    private final Button mFullScreen;
    private final Button mRotationLock;
    private final Button mBookmarks;
    private final Button mBookmarkAdd;
    private final Button mBookmarkDelete;
    private final RecyclerView mBookmarkList;
    /**
     * Null until setOnVideoPlayerListener is called. Until then, clicks only restart the hide
     * timer.
     */
    private OnVideoPlayerListener mListener;

    /**
     * A Handler made with no Looper argument binds to the Looper of the constructing thread. This
     * object must therefore be built on a thread that has one, normally the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by startControllerHiding. Each post first removes it, so at most one hide is pending.
     */
    private final Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            mControlLayer.setVisibility(View.GONE);
        }
    };
    /**
     * Posted only by showGestureLabel, after half the hide delay.
     */
    private final Runnable mHideGestureLabel = new Runnable() {
        @Override
        public void run() {
            mGestureLabel.setVisibility(View.GONE);
        }
    };

    public VideoControllerView(Activity context, View rootView) {
        mContext = context;
        mControlLayer = rootView.findViewById(R.id.control_layer);
        mBookmarkLayer = rootView.findViewById(R.id.bookmark_layer);
        mLoading = rootView.findViewById(R.id.loading);
        mBookLoading = rootView.findViewById(R.id.bookLoading);
        mTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        mCurrentTime = (TextView) rootView.findViewById(R.id.txtCurrentTime);
        mDuration = (TextView) rootView.findViewById(R.id.txtDuration);
        mSeekLabel = (TextView) rootView.findViewById(R.id.txtSeekLabel);
        mGestureLabel = (TextView) rootView.findViewById(R.id.txtGestureLabel);
        mRate = (TextView) rootView.findViewById(R.id.txtRate);
        mVolume = (TextView) rootView.findViewById(R.id.txtVolume);
        mBookmarkCount = (TextView) rootView.findViewById(R.id.txtBookmarkCount);
        mBookmarkEmpty = (TextView) rootView.findViewById(R.id.txtBookmarkEmpty);
        mSeekBar = (CustomSeekBar) rootView.findViewById(R.id.seekBar);
        mVolumeSeekBar = (CustomVerticalSeekBar) rootView.findViewById(R.id.volumeSeekBar);
        mPlayPause = (Button) rootView.findViewById(R.id.btnPlayPause);
        mMute = (Button) rootView.findViewById(R.id.btnMute);
        mFullScreen = (Button) rootView.findViewById(R.id.btnFullScreen);
        mRotationLock = (Button) rootView.findViewById(R.id.btnRotationLock);
        mBookmarks = (Button) rootView.findViewById(R.id.btnBookmarks);
        mBookmarkAdd = (Button) rootView.findViewById(R.id.btnBookmarkAdd);
        mBookmarkDelete = (Button) rootView.findViewById(R.id.btnBookmarkDelete);
        mBookmarkList = (RecyclerView) rootView.findViewById(R.id.bookmarkList);

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(v);
            }
        };
        // Skip, rate and rotate buttons get the shared listener too, but need no field because
        // their clicks carry no state. Each id must exist under rootView, or setOnClickListener is
        // called on null and throws.
        for (int id : new int[] {R.id.btnPlayPause, R.id.btnSkipPrev, R.id.btnSkipNext, R.id.btnRateDown, R.id.btnRateUp,
                R.id.btnMute, R.id.btnFullScreen, R.id.btnRotate, R.id.btnRotationLock, R.id.btnBookmarks,
                R.id.btnBookmarkAdd, R.id.btnBookmarkDelete}) {
            rootView.findViewById(id).setOnClickListener(clicks);
        }
    }

    private void onControlClick(View v) {
        // Any click restarts the hide countdown, even with no listener set, so the controls stay
        // up while the user keeps pressing buttons.
        startControllerHiding();
        if (mListener == null)
            return;

        int id = v.getId();
        if (id == R.id.btnPlayPause) {
            mListener.onPlay();
        } else if (id == R.id.btnSkipPrev) {
            mListener.onPlaySkipPrev();
        } else if (id == R.id.btnSkipNext) {
            mListener.onPlaySkipNext();
        } else if (id == R.id.btnRateDown || id == R.id.btnRateUp) {
            // Both rate buttons share one callback: true for up and false for down.
            mListener.onPlayingRate(id == R.id.btnRateUp);
        } else if (id == R.id.btnMute) {
            // The requested new state is sent, the inverse of what the button shows. The button
            // changes only through setMuteActivated.
            mListener.onMute(!mMute.isActivated());
        } else if (id == R.id.btnFullScreen) {
            mListener.onFullScreen(!mFullScreen.isActivated());
        } else if (id == R.id.btnRotate) {
            mListener.onScreenRotate();
        } else if (id == R.id.btnRotationLock) {
            mListener.onScreenRotateLock(!mRotationLock.isActivated());
        } else if (id == R.id.btnBookmarks) {
            // Whether to show is judged from the bookmark layer's visibility, not from the
            // button's activated flag.
            mListener.onShowBookmarkView(!isSelectedBookmarklLayer());
        } else if (id == R.id.btnBookmarkAdd) {
            mListener.onBookmarkAdd();
        } else if (id == R.id.btnBookmarkDelete) {
            // Unlike the other toggles, delete mode flips its own flag first, so the listener gets
            // the new mode. The first click sends true and the next sends false.
            mBookmarkDelete.setActivated(!mBookmarkDelete.isActivated());
            mListener.onBookmarkDelete(mBookmarkDelete.isActivated());
        }
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener listener) {
        mListener = listener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setOnVolumeSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mVolumeSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setBookmarkAdapter(BookmarkAdapter adapter) {
        // A new LinearLayoutManager is set on each call and replaces any earlier one.
        mBookmarkList.setLayoutManager(new LinearLayoutManager(mContext));
        mBookmarkList.setAdapter(adapter);
    }

    // region controls
    public boolean isSelectedControlLayer() {
        return mControlLayer.getVisibility() == View.VISIBLE;
    }

    public void toggleControlView() {
        if (isSelectedControlLayer()) {
            // The pending hide is cancelled because the layer is hidden now. Otherwise a stale
            // hide would sit in the queue.
            mHandler.removeCallbacks(mHideControls);
            mControlLayer.setVisibility(View.GONE);
        } else {
            mControlLayer.setVisibility(View.VISIBLE);
            // Each show starts a fresh 3000 ms countdown.
            startControllerHiding();
        }
    }

    public void startControllerHiding() {
        // Removing the hide first makes the delay count from the latest call, not from the
        // earliest one still pending.
        mHandler.removeCallbacks(mHideControls);
        mHandler.postDelayed(mHideControls, HIDE_DELAY_MS);
    }

    public void startLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mLoading.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return mLoading.getVisibility() == View.VISIBLE;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setPlayPauseActivated(boolean playing) {
        mPlayPause.setActivated(playing);
        // While playing, the button is activated and reads as pause. While paused, it reads as
        // play.
        mPlayPause.setText(playing ? R.string.player_pause : R.string.player_play);
    }

    public void setMuteActivated(boolean mute) {
        mMute.setActivated(mute);
    }

    public void setRotationLockActivated(boolean lock) {
        mRotationLock.setActivated(lock);
    }

    public void setFullScreenActivated(boolean full) {
        mFullScreen.setActivated(full);
    }

    public void setTextRate(String rate) {
        mRate.setText(rate);
    }
    // endregion

    // region time
    public void setSeekBarMax(int durationMs) {
        mSeekBar.setMax(durationMs);
        // Both labels are refreshed from the bar's current progress against the new duration, so
        // the duration text changes at once.
        setCurrentTime(mSeekBar.getProgress(), durationMs);
    }

    public void setSeekBarProgress(int positionMs) {
        // Only the bar moves here. The time labels change only through setCurrentTime.
        mSeekBar.setProgress(positionMs);
    }

    public void setCurrentTime(int positionMs, int durationMs) {
        // Milliseconds are truncated to whole seconds, so 75900 ms shows "01:15".
        mCurrentTime.setText(formattingTime(positionMs / 1000));
        mDuration.setText(formattingTime(durationMs / 1000));
    }

    /** "01:20 (+10s)": where a seek gesture lands and how far it moves. */
    public void setSeekLabel(int targetMs, int offsetMs) {
        // The sign is chosen by offsetMs and the seconds are truncated from its absolute value.
        // targetMs 80000 with offsetMs 10000 gives "01:20 (+10s)". offsetMs -2500 gives "-2s", and
        // 0 gives "+0s".
        mSeekLabel.setText(String.format("%s (%s%ds)", formattingTime(targetMs / 1000), offsetMs < 0 ? "-" : "+", Math.abs(offsetMs) / 1000));
        mSeekLabel.setVisibility(View.VISIBLE);
    }

    public void setVisibilityTimeView(int visibility) {
        mSeekLabel.setVisibility(visibility);
    }
    // endregion

    // region volume and brightness
    public void setMaxVolumeSeek(int max) {
        mVolumeSeekBar.setMax(max);
    }

    public void setCurrentVolumeSeek(int volume) {
        mVolumeSeekBar.setProgress(volume);
        // Keeps the bar and the number label in step.
        setTextVolume(volume);
    }

    public void setTextVolume(int volume) {
        mVolume.setText(String.valueOf(volume));
    }

    public void setVolumeLabel(int volume) {
        // Unlike setCurrentVolumeSeek, this moves the bar but leaves the number label alone, and
        // flashes the gesture label instead.
        mVolumeSeekBar.setProgress(volume);
        showGestureLabel(mContext.getString(R.string.player_volume, volume));
    }

    public void setBrightnessLabel(int level) {
        showGestureLabel(mContext.getString(R.string.player_brightness, level));
    }

    private void showGestureLabel(String text) {
        mGestureLabel.setText(text);
        mGestureLabel.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mHideGestureLabel);
        // Each new step restarts the 1500 ms timer, so the label stays up during a drag and hides
        // 1.5 s after the last step.
        mHandler.postDelayed(mHideGestureLabel, HIDE_DELAY_MS / 2);
    }
    // endregion

    // region bookmarks
    public void showBookmarkView(boolean show) {
        mBookmarkLayer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button's activated flag mirrors the layer's visibility.
        mBookmarks.setActivated(show);
    }

    public boolean isSelectedBookmarklLayer() {
        return mBookmarkLayer.getVisibility() == View.VISIBLE;
    }

    public void startBookLoading() {
        mBookLoading.setVisibility(View.VISIBLE);
    }

    public void stopBookLoading() {
        mBookLoading.setVisibility(View.GONE);
    }

    public boolean isBookLoading() {
        return mBookLoading.getVisibility() == View.VISIBLE;
    }

    public void setBookmarkCount(int count) {
        mBookmarkCount.setText(mContext.getString(R.string.player_bookmark_count, count));
        // Error 0 selects the empty message. The panel shows only when the count is 0.
        showBookmarkDefault(count == 0, 0);
    }

    public void setBookmarkSelected(int position) {
        mBookmarkList.scrollToPosition(position);
    }

    public void setBookmarkWritable(boolean writable) {
        mBookmarkAdd.setEnabled(writable);
    }

    /** The empty panel's message, or the error that kept the bookmarks from loading. */
    public void showBookmarkDefault(boolean show, int error) {
        // Only a negative error picks the error text, with the code formatted in. Zero or a
        // positive value gives the empty message.
        mBookmarkEmpty.setText(error < 0 ? mContext.getString(R.string.player_bookmark_error, error)
                : mContext.getString(R.string.player_bookmark_empty));
        mBookmarkEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    // endregion

    public void onUserLeaveHint() {
        // Hides the controls at once and cancels their pending hide. The gesture label's timer is
        // left running.
        mHandler.removeCallbacks(mHideControls);
        mControlLayer.setVisibility(View.GONE);
    }

    public void onDestroy() {
        // A null token removes every callback and message of this Handler, so neither hide runs
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
