package kr.co.rennevia.player.android.stdapp.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.utils.PlayerUtils;

/**
 * The player screen: plays the media-info URL in the Intent's data, or the downloaded lecture
 * named by its media content key, under the title the Intent gives. A tap shows or hides the
 * controls; a horizontal drag seeks; a vertical drag changes the volume on the right half and the
 * brightness on the left, or pans a video larger than the screen.
 */
public class PlayerActivity extends Activity {
    /** A drag across the whole width seeks this far. */
    private static final int SEEK_RANGE_MS = 60000;
    /** A drag of this share of the height is one volume or brightness step. */
    private static final float STEP_SHARE = 1 / 15f;

    private VideoPlayer mVideoPlayer;
    private GestureDetector mGestureDetector;
    /**
     * Offset of the current seek drag from where it started, in ms.
     */
    private int mSeekOffsetMs;
    private boolean mSeeking;
    /**
     * Vertical drag in pixels not yet spent on whole steps; nonzero means a volume or brightness
     * drag has begun.
     */
    private float mStepDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        View rootView = findViewById(android.R.id.content);

        mVideoPlayer = new VideoPlayer(this, rootView, getIntent().getStringExtra(PlayerUtils.TAG_PLAY), getIntent().getData(),
                getIntent().getStringExtra(PlayerUtils.TAG_MEDIA_CONTENT_KEY));

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch starts a new gesture: no seek, no offset, no partial step.
                mSeeking = false;
                mSeekOffsetMs = 0;
                mStepDistance = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout passes, so the controls toggle on a
                // single tap only.
                mVideoPlayer.toggleControlView();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                View view = getWindow().getDecorView();
                // A drag turns into a seek when its first move is more across than down, no step
                // has begun and the video cannot be panned; once seeking, it stays a seek until
                // the finger lifts.
                if (mSeeking || (mStepDistance == 0 && Math.abs(distanceX) > Math.abs(distanceY) && !mVideoPlayer.canMoveVideoScreen())) {
                    mSeeking = true;
                    // Measured from the drag's start, not summed: half the width to the right
                    // gives +30000 ms, a quarter to the left -15000.
                    mSeekOffsetMs = (int) ((e2.getX() - e1.getX()) / view.getWidth() * SEEK_RANGE_MS);
                    mVideoPlayer.setSeekLabel(mSeekOffsetMs, true);
                } else if (mVideoPlayer.canMoveVideoScreen()) {
                    // The distances are the last move's change, negated so the frame follows the
                    // finger.
                    mVideoPlayer.moveVideoFrame(-distanceX, -distanceY);
                } else {
                    // distanceY is positive when the finger moves up, so an upward drag steps up.
                    mStepDistance += distanceY;
                    // On a 1500 px tall view a step is 100 px: a 250 px upward drag gives two
                    // steps and keeps 50 px for the next move.
                    float step = view.getHeight() * STEP_SHARE;
                    while (Math.abs(mStepDistance) >= step) {
                        boolean up = mStepDistance > 0;
                        // The side comes from where the drag started, so it cannot switch halfway.
                        if (e1.getX() > view.getWidth() / 2f)
                            mVideoPlayer.setVolumeControl(up);
                        else
                            mVideoPlayer.setBrightnessControl(up);
                        // One step is taken off toward zero, keeping the remainder's sign.
                        mStepDistance -= up ? step : -step;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // The seek is committed when the finger lifts: the final offset goes with false, then the
        // label is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && mSeeking) {
            mSeeking = false;
            mVideoPlayer.setSeekLabel(mSeekOffsetMs, false);
            mVideoPlayer.setVisibilityTimeView(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the player does not take, such as back, get the default handling.
        return mVideoPlayer.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPlayer.onResume();
    }

    @Override
    protected void onPause() {
        // The player stops before the activity's own pause and starts after its resume.
        mVideoPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // Android calls this when the user leaves with home or recents, not for a dialog or an
        // incoming call.
        mVideoPlayer.onUserLeaveHint();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity's own teardown.
        mVideoPlayer.onDestroy();
        super.onDestroy();
    }
}
