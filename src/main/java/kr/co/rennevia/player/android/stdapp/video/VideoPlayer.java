/*
 * Runs one video playback screen. It builds a surface inside the given root view, opens the SDK
 * MediaPlayer once that surface exists, and answers player, seek-bar, key and lifecycle events
 * while keeping the on-screen controller in step. Control goes from the constructor (layout,
 * listeners, orientation, volume, brightness) to onVideoSurfaceCreated, which calls openVideo.
 * onPrepared then loads content details, screenshot tiles and settings before it starts playback
 * or offers to resume. The single mCurrentState field gates most actions through
 * isInPlaybackState, while isPaused blocks play and seek during activity pause. The host activity
 * must forward onKeyDown, onPause, onResume, onDestroy and onUserLeaveHint.
 */
package kr.co.rennevia.player.android.stdapp.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratetix.sdk.media.BratetixPlayerBookmarkListener;
import com.bratetix.sdk.media.BratetixPlayerDRMListener;
import com.bratetix.sdk.media.BratetixPlayerLMSListener;
import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.MediaPlayer;
import com.bratetix.sdk.media.VideoWindowImpl;
import com.bratetix.sdk.media.VideoWindowListener;
import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.util.ErrorCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.adapter.BookmarkAdapter;
import kr.co.rennevia.player.android.stdapp.config.BratetixConstant;
import kr.co.rennevia.player.android.stdapp.data.BookmarkData;
import kr.co.rennevia.player.android.stdapp.manager.PlayerPropertyManager;
import kr.co.rennevia.player.android.stdapp.utils.BraveUtils;
import kr.co.rennevia.player.android.stdapp.utils.log;
import kr.co.rennevia.player.android.stdapp.viewholder.OnItemClickListener;

import static kr.co.rennevia.player.android.stdapp.utils.BraveUtils.formattingTime;
import static kr.co.rennevia.player.android.stdapp.utils.BraveUtils.showAlertDialog;
import static kr.co.rennevia.player.android.stdapp.utils.BraveUtils.showToast;

public class VideoPlayer implements OnVideoPlayerListener {
    /**
     * The hosting activity, used for the window, requested orientation, strings, dialogs, and
     * finish() after an error.
     */
    private Activity mContext;
    private View mRootView;
    private AudioManager mAudioManager; // 오디오 매니저
    private String mPlayTitle;
    /**
     * openVideo uses mUri when it is non-null and otherwise mMediaContentKey. When the Uri is null
     * and the key is null or empty, nothing is opened.
     */
    private Uri mUri;
    private String mMediaContentKey;

    // 플레이어 상태
    private static final int STATE_ERROR = -1;
    /**
     * Transitions driven here: IDLE until the first surface opens the player, PREPARING after
     * prepareAsync, PREPARED in onPrepared, PLAYING or PAUSED through onPlay, PLAYBACK_COMPLETED
     * from onCompletion, and ERROR from the error listener. Once in ERROR, later error and
     * prepared callbacks are ignored.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_BUFFEREND = 7;

    /**
     * Only the IDLE value makes onVideoSurfaceCreated call openVideo. Any later surface creation
     * just reattaches the display to the existing player.
     */
    private int mCurrentState = STATE_IDLE;

    private VideoView mVideoView;
    private BratetixStorage mStorage;
    private SurfaceView mSurfaceView;
    /**
     * Null until openVideo runs, and set back to null by releasePlayer or by the error listener
     * after release.
     */
    private MediaPlayer mMediaPlayer;
    private VideoWindowImpl mVideoWindowImpl;
    private BratetixContent mBratetixContent;

    private VideoControllerView mVideoControllerView;
    private BookmarkAdapter mBookmarkAdapter;

    // Screen shot
    private int mScreenShotWidth, mScreenShotHeight; // per tile
    /**
     * Tile grid read from the screenshot file name in handleBratetixContent. getScreenShotBitmap
     * reads the tiles as rows of ten.
     */
    private int mScreenShotCount;
    /**
     * Seconds of video per tile. For example, a duration of 600000 with 100 tiles gives 6.0.
     */
    private float mScreenShotInterval; // seconds
    /**
     * Stays null when the path has no size segment or decoding fails. getScreenShotBitmap then
     * returns null, and bookmarks get no thumbnail.
     */
    private BitmapRegionDecoder mScreenShot = null;
    private BitmapFactory.Options mScreenShotOption;

    /**
     * True between start and stop of a seek-bar drag. mProgressChecker skips seek-bar updates
     * meanwhile, so playback progress does not move the thumb under the finger.
     */
    private boolean mDragging = false;
    /**
     * Last rate the player accepted. onPlayingRate steps up or down from this value.
     */
    private float mPlayingRate = 1f;
    /**
     * A value of -1 means no label seek is in progress. setSeekLabel anchors at the current
     * position on its first call and resets to -1 when it commits.
     */
    private int mSeekScreenShotTimeMs = -1;

    /**
     * Set by onPause and cleared by onResume. While true, seekTo, seekToExact and onPlay do
     * nothing to the player, and seeks are queued in mSeekWhenPrepared.
     */
    private boolean isPaused = false;

    /**
     * Brightness runs on a 15 to 255 scale. setBrightness divides by 255 to get the window's 0 to
     * 1 range, so 15 becomes about 0.059 and 255 becomes 1.0.
     */
    private static final int BRIGHTNESS_MAX = 255;
    private static final int BRIGHTNESS_MIN = 15;
    private static final int BRIGHTNESS_UNIT = 24;
    /**
     * Current brightness step. initBrightness loads it from preferences, and setBrightnessControl
     * snaps it to the 24-unit grid.
     */
    private int mBrightness = BRIGHTNESS_MAX;

    /**
     * True from surface creation until destruction. openVideo returns early while it is false.
     */
    private boolean mVideoSurfaceReady = false;
    /**
     * Set by surface destruction, so that only the first onVideoSurfaceChanged after a recreation
     * performs the reattach seek.
     */
    private boolean mFirstSurfaceChanged = false;
    /**
     * Pending seek in milliseconds, stored when seekTo or seekToExact could not act; 0 means none.
     * It is applied only in onVideoSurfaceChanged after a surface recreation.
     */
    private int mSeekWhenPrepared;

    /**
     * The call order matters. initListener wires objects that initLayout creates, and initData
     * drives the controller built there. The player itself is not created here; it waits for the
     * surface-created callback.
     */
    public VideoPlayer(Activity context, View rootView, String playTitle, Uri uri, String mediaContentKey) {
        mContext = context;
        mRootView = rootView;
        mPlayTitle = playTitle;
        mUri = uri;
        mMediaContentKey = mediaContentKey;

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        initLayout();
        initListener();
        initData();
    }

    /**
     * 초기 레이아웃 설정
     */
    private void initLayout() {
        // The same storage instance is handed to MediaPlayer in openVideo and receives the DRM
        // listener in initListener.
        mStorage = BratetixStorage.getInstance(mContext);

        RelativeLayout surfaceViewLayout = (RelativeLayout) mRootView.findViewById(R.id.surface_view);

        // The VideoView wraps a new SurfaceView sized to fill the surface_view container.
        // VideoWindowImpl watches that same surface and reports its lifecycle to
        // mVideoWindowListener, which is what eventually opens the video.
        mVideoView = new VideoView(mContext);

        RelativeLayout.LayoutParams surfaceViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        SurfaceView surface = new SurfaceView(mContext.getApplicationContext());

        mVideoView.addView(surface, surfaceViewParam);
        mVideoView.initVideoView(surface);
        surfaceViewLayout.addView(mVideoView, surfaceViewParam);

        mSurfaceView = surface;
        mVideoWindowImpl = new VideoWindowImpl(mSurfaceView);
        mVideoWindowImpl.init();

        mBratetixContent = new BratetixContent();

        mVideoControllerView = new VideoControllerView(mContext, mRootView);

        // The adapter is shared with the controller view. The bookmark listener callbacks fill it,
        // and the item listeners seek or delete from it.
        mBookmarkAdapter = new BookmarkAdapter();
        mVideoControllerView.setBookmarkAdapter(mBookmarkAdapter);
    }

    /**
     * 이벤트 리스너 등록
     */
    private void initListener() {
        // The surface callbacks registered here drive openVideo, display reattachment and the
        // post-recreation seek.
        mVideoWindowImpl.setListener(mVideoWindowListener);
        mStorage.setBratetixPlayerDRMListener(mBratetixPlayerDRMListener);

        mVideoControllerView.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mVideoControllerView.setOnVolumeSeekBarChangeListener(mOnVolumeSeekBarChangeListener);
        mVideoControllerView.setOnVideoPlayerListener(this);

        mBookmarkAdapter.setOnBookmarkItemClickListener(mBookmarkItemClickListener);
        mBookmarkAdapter.setOnDeleteClickListener(mBookmarkDeleteLisener);
    }

    private void initData() {
        // Both loading indicators run from construction. onPrepared stops the main one, and
        // onBookmark or onGetBookmarkError stops the bookmark one.
        mVideoControllerView.startLoading();

        mVideoControllerView.startBookLoading();

        // 초기 세팅
        initScreenRotate();
        // The initial video size is full screen (size mode 0), and the controller's full-screen
        // button starts active to match.
        initFullScreen();

        initVolumeSeek();
        initBrightness(); // 기기 밝기 저장/복원 처리를 하도록 함
    }

    // Do everything to get ready for playing a video
    private void openVideo() {
        // With neither a Uri nor a non-empty key there is nothing to play, and the state stays
        // IDLE.
        if (mUri == null && (mMediaContentKey == null || mMediaContentKey.isEmpty()))
            return;

        // A surface is needed before the player is created. onVideoSurfaceCreated sets the flag
        // and calls back here.
        if (mVideoSurfaceReady == false)
            return;

        // Tell the music playback service to pause
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        mContext.sendBroadcast(i);

        // All listeners are registered before prepareAsync, so onPrepared, onError and the
        // bookmark callbacks reach this class from the first event.
        try {
            log.d("createMediaPlayer >>> received onCreate");
            mMediaPlayer = new MediaPlayer(mVideoView.getmContext(), mStorage, BratetixConstant.PORT);

            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setBratetixPlayerBookmarkListener(mBratetixPlayerBookmarkListener);
            mMediaPlayer.setBratetixPlayerLMSListener(mBratetixPlayerLMSListener);
            mMediaPlayer.setOnExternalDisplayDetectListener(mOnExternalDisplayDetectListener);
            log.i("Player Version:" + mMediaPlayer.getVersion());

            // The display is attached before preparing. Later surface recreations reattach it in
            // onVideoSurfaceCreated.
            if (mSurfaceView != null)
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());

            mMediaPlayer.setScreenOnWhilePlaying(true);

            if (mUri == null) {
                mMediaPlayer.setDataSourceByKey(mMediaContentKey, null);
                log.d("openVideo with MediaContentKey: " + mMediaContentKey);
            } else {
                mMediaPlayer.setDataSourceByUrl(mUri.toString(), null);
                log.d("openVideo with Uri: " + mUri);
            }

            // prepareAsync returns at once and onPrepared follows. Setting PREPARING keeps
            // isInPlaybackState false until then, so controller actions are ignored meanwhile.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;

        } catch (IllegalArgumentException ex) {
            log.w("Unable to open content: " + mUri + ":" + ex);
            // An open failure goes through the normal error path with what 1 and extra 0. The
            // dialog title gets " (0)", and its OK button finishes the activity.
            mErrorListener.onError(mMediaPlayer, 1, 0);
            return;
        }

    }

    // MediaPlayer 준비 완료 시 호출되는 Callback
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // An error that arrived before preparation completed wins, and the player is not set
            // up.
            if (mCurrentState == STATE_ERROR) {
                return;
            }

            // PREPARED must be set before handleBratetixContent, because setupPlayer, onMute,
            // setPlayingRate and onPlay all require isInPlaybackState.
            mCurrentState = STATE_PREPARED;

            handleBratetixContent();
            mVideoControllerView.stopLoading();

            // Shows the controller once preparation finishes, unless it is already showing.
            if (!mVideoControllerView.isSelectedControlLayer())
                toggleControlView();

            // A positive getPlayAt marks a saved position. For forced N-screen content or with
            // auto-continue on, playback seeks there and starts silently; otherwise playback waits
            // for the user's choice in the resume dialog.
            if (mMediaPlayer.getPlayAt() > 0) {
                if (mBratetixContent.getForceNScreen()) { // N - Screen
                    seekToExact(mMediaPlayer.getPlayAt());
                    onPlay(true);
                } else if (PlayerPropertyManager.getInstance(mContext).isAutoContinuePlay()) {
                    // 자동이어보기의 경우
                    seekToExact(mMediaPlayer.getPlayAt());
                    onPlay(true);
                } else
                    showResumeDialog(mMediaPlayer.getPlayAt());
            } else {
                onPlay(true);
            }
        }
    };

    /**
     * True for PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and the two buffering values, and
     * only while a player exists.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    // region 컨텐츠 정보
    private void handleBratetixContent() {
        // getBratetixContent fills mBratetixContent in place. When it returns false, the title,
        // screenshot and setupPlayer steps are all skipped, leaving the seek max, volume, mute and
        // rate untouched.
        if (mMediaPlayer.getBratetixContent(mBratetixContent)) {
            /*
             * title, sub course
             */
            String title;
            // A passed-in title wins. Otherwise the course is used, with the sub course in
            // brackets when both are set, for example course "Math" and sub course "Ch1" give
            // "Math(Ch1)". An empty course leaves the sub course alone.
            if (mPlayTitle != null && mPlayTitle.length() != 0)
                title = mPlayTitle;
            else {
                title = mBratetixContent.getCourse();

                String subCousrse = mBratetixContent.getSubCourse();
                if (title != null && title.length() > 0) {
                    if (subCousrse != null && subCousrse.length() > 0)
                        title += "(" + subCousrse + ")";
                } else {
                    title = subCousrse;
                }
            }

            mVideoControllerView.setTitle(title);

            /*
             * screenshot infomation
             */
            String screenShotPath = mBratetixContent.getScreenShotPath();
            log.d("screenShotPath - " + screenShotPath);

            // The size segment sits between the last two dots, for example "thumb.160x90x100.jpg"
            // gives "160x90x100". With no dot at all, both indexes are -1 and the check fails.
            int index1 = screenShotPath.lastIndexOf('.');
            int index2 = screenShotPath.lastIndexOf('.', index1 - 1);
            // A segment that is not three x-separated integers, such as a plain image name, also
            // skips the screenshot setup.
            if (index2 < index1 && screenShotPath.substring(index2 + 1, index1).matches("\\d+x\\d+x\\d+")) {
                String str = screenShotPath.substring(index2 + 1, index1);
                Scanner s = new Scanner(str);

                s.useDelimiter("x");

                // The segment is read as tile width, tile height and tile count, for example 160,
                // 90 and 100.
                mScreenShotWidth = s.nextInt();
                mScreenShotHeight = s.nextInt();
                mScreenShotCount = s.nextInt();
                // The duration is divided by the tile count and then by 1000 to give seconds per
                // tile.
                mScreenShotInterval = (mBratetixContent.getDuration() / mScreenShotCount) / 1000f;
                s.close();

				/*
                 * decoder
				 */
                try {
                    mScreenShot = BitmapRegionDecoder.newInstance(screenShotPath, true);
                    if (mScreenShot != null) {
                        log.d(String.format("ScreenShot width %d height %d",
                                mScreenShot.getWidth(), mScreenShot.getHeight()));

                        mScreenShotOption = new BitmapFactory.Options();
                    } else {
                        log.e("ScreenShot null");
                    }

                } catch (Exception e) {
                    log.e("ScreenShot Exception");
                    log.e(log.getStackTraceString(e));
                } catch (OutOfMemoryError e) {
                    log.e("ScreenShot OutOfMemoryError");
                    log.e(log.getStackTraceString(e));
                }

                log.d(String.format("ScreenShot w %d h %d count %d duration %d",
                        mScreenShotWidth, mScreenShotHeight, mScreenShotCount, mBratetixContent.getDuration()));
            }

            // setupPlayer runs only after the content details load, so a content without details
            // keeps default settings.
            setupPlayer();
        }
    }
    // endregion

    private Handler mHandler = new Handler();
    /**
     * Runs on the handler's thread and reschedules itself only while isInPlaybackState holds.
     * onPlay(false) and releasePlayer remove it explicitly.
     */
    private final Runnable mProgressChecker = new Runnable() {
        public void run() {
            if (isInPlaybackState()) {
                int pos = mMediaPlayer.getCurrentPosition();

				/*
                 * 0.8초 후에 0을 설정하고 바로 1로 설정한다면,
				 * 0이 보여지지 않을 수 있으므로 딜레이를 준다.
				 */
                if (!mDragging)
                    mVideoControllerView.setSeekBarProgress(pos);

                // Aligns the next tick to the next whole second. For example, position 12345
                // schedules the next run 655 ms later, near 13000.
                mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
                log.d("mProgressChecker pos - " + pos);
            }
        }
    };

    /**
     * playAt is in milliseconds and shown as whole seconds. Both buttons start playback and differ
     * only in the start position, playAt or 0.
     */
    private void showResumeDialog(final int playAt) {
        String title = mContext.getString(R.string.bratetix_resume_dialog_title);
        String content = String.format(mContext.getString(R.string.bratetix_resume_dialog_msg), formattingTime(playAt / 1000));
        String positive = mContext.getString(R.string.bratetix_resume_dialog_ok);
        String negative = mContext.getString(R.string.bratetix_resume_dialog_cancel);

        showAlertDialog(mContext, title, content, positive, negative, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                seekToExact(playAt);
                onPlay(true);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                seekToExact(0);
                onPlay(true);
            }
        });

    }

    /**
     * 플레이어를 구성
     */
    private void setupPlayer() {
        // Only runs once the state is PREPARED or later. This sets the seek-bar range in the
        // player's duration units, copies the music-stream volume and content mute flag, and
        // applies the saved rate.
        if (!isInPlaybackState())
            return;

        mVideoControllerView.setSeekBarMax(mMediaPlayer.getDuration());

		/*
         * 볼륨 조절
		 */
        mMediaPlayer.setVolumeLevel(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        onMute(mBratetixContent.getMute());

        initPlayingRate();
    }

    /**
     * Seeks immediately only when the activity is not paused and the player is ready, then clears
     * any pending seek. Otherwise it stores msec for the next surface-change reattach.
     */
    private void seekTo(int msec) {
        if (!isPaused && isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mVideoControllerView.setSeekBarProgress(msec);
            mSeekWhenPrepared = 0;
        } else
            mSeekWhenPrepared = msec;
    }

    /**
     * Same rule as seekTo, but it calls the player's seekToExact.
     */
    private void seekToExact(int msec) {
        if (!isPaused && isInPlaybackState()) {
            mMediaPlayer.seekToExact(msec);
            mVideoControllerView.setSeekBarProgress(msec);
            mSeekWhenPrepared = 0;
        } else
            mSeekWhenPrepared = msec;
    }

    // region 재생, 일시정지, 볼륨 조절
    @Override
    public void onPlay() {
        // Toggles playback: any state other than PLAYING plays, including PAUSED and
        // PLAYBACK_COMPLETED.
        onPlay(mCurrentState != STATE_PLAYING);
    }

    /**
     * Ignored, with the button left unchanged, while the activity is paused or the player is not
     * ready. Playing starts the progress ticks, and pausing removes them.
     */
    private void onPlay(boolean isPlay) {
        if (!isPaused && isInPlaybackState()) {
            if (isPlay) {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
                mHandler.post(mProgressChecker);
            } else {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
                mHandler.removeCallbacks(mProgressChecker);
            }

            mVideoControllerView.setPlayPauseActivated(isPlay);
        }
    }

    @Override
    public void onMute(boolean isMute) {
        // Mute needs a ready player. Calls made earlier, such as from setVolumeControl before
        // preparation, change nothing.
        if (!isInPlaybackState())
            return;

        mMediaPlayer.setMute(isMute);
        // 컨트롤러 변경
        mVideoControllerView.setMuteActivated(isMute);
    }
    // endregion

    // region 화면 회전, 화면 전체화면 변경

    /**
     * 화면 회전 잠금 상태값 초기 설정
     */
    private void initScreenRotateLock() {
        // Requests free rotation and shows the lock as off.
        unlockScreenOrientation();
        mVideoControllerView.setRotationLockActivated(false);
    }

    @Override
    public void onScreenRotateLock(boolean isLock) {
        // Locks to the current orientation or releases it, but only once playback is ready.
        if (!isInPlaybackState())
            return;

        if (isLock)
            lockScreenOrientation();
        else
            unlockScreenOrientation();

        mVideoControllerView.setRotationLockActivated(isLock);
    }

    /**
     * 현재 방향 고정
     */
    private void lockScreenOrientation() {
        // The display rotation picks normal or reverse, and the configuration picks portrait or
        // landscape. For example, a landscape configuration at ROTATION_270 requests
        // REVERSE_LANDSCAPE.
        int configOrient = mContext.getResources().getConfiguration().orientation;

        int windowOrient = mContext.getWindowManager().getDefaultDisplay().getOrientation();
        if (windowOrient == Surface.ROTATION_0 || windowOrient == Surface.ROTATION_90) {
            if (configOrient == Configuration.ORIENTATION_PORTRAIT)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (configOrient == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (windowOrient == Surface.ROTATION_180 || windowOrient == Surface.ROTATION_270) {
            if (configOrient == Configuration.ORIENTATION_PORTRAIT)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else if (configOrient == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * 자유 방향으로 회전
     * {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}: 현재 방향에서 가장 최적방향 사용
     */
    private void unlockScreenOrientation() {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void initScreenRotate() {
        // A saved landscape preference requests landscape, or reverse landscape when the display
        // is at ROTATION_270. Any other saved value requests portrait.
        if (PlayerPropertyManager.getInstance(mContext).getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (mContext.getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_270)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onScreenRotate() {
        if (!isInPlaybackState())
            return;

        // Steps the orientation: ROTATION_0 goes to reverse landscape, ROTATION_90 to portrait,
        // and ROTATION_270 to landscape. ROTATION_180 requests nothing.
        int windowOrient = mContext.getWindowManager().getDefaultDisplay().getOrientation();
        if (windowOrient == Surface.ROTATION_0)
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else if (windowOrient == Surface.ROTATION_90)
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (windowOrient == Surface.ROTATION_270)
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void initFullScreen() {
        if (mVideoView == null)
            return;

        // 전체화면으로
        mVideoView.updateVideoSize(0);
        // Size mode 0 is the one onFullScreen uses for full screen, so the button starts active.
        mVideoControllerView.setFullScreenActivated(true);
    }

    @Override
    public void onFullScreen(boolean isScreenfull) {
        if (!isInPlaybackState())
            return;

        if (mVideoView == null)
            return;

        // Full screen uses size mode 0 and the other choice uses size mode 3. The controller's
        // button follows the requested mode.
        if (isScreenfull) {
            mVideoView.updateVideoSize(0);
        } else {
            mVideoView.updateVideoSize(3);
        }

        mVideoControllerView.setFullScreenActivated(isScreenfull);
    }
    // endregion

    // region 재생 속도 조절
    private void initPlayingRate() {
        // Called from setupPlayer, so the saved rate is applied once the player is prepared.
        setPlayingRate(PlayerPropertyManager.getInstance(mContext).getPlayRate());
    }

    /**
     * mPlayingRate and the rate label change only when a ready player accepted the rate. An early
     * call leaves them as they were.
     */
    private void setPlayingRate(float playingRate) {
        if (!isInPlaybackState())
            return;

        mMediaPlayer.setPlayingRate(playingRate);
        mVideoControllerView.setTextRate(String.format(mContext.getString(R.string.bratetix_playing_rate), playingRate));

        mPlayingRate = playingRate;
    }

    @Override
    public void onPlayingRate(boolean isFaster) {
        if (!isInPlaybackState())
            return;

        // Rounds to two decimals to absorb float drift. For example, 1.0999999 becomes 110 and
        // then 1.1, and one step faster gives about 1.2.
        float rate = (float) Math.round(mPlayingRate * 100) / 100; // 소수점 2째짜리 자리에서 반올림

        // Each step adds or removes 0.1 only while the rounded rate is below 4.0 or above 0.5.
        // From 3.9 a faster step reaches 4.0, and a further step stays there.
        if (isFaster) {
            if (rate < 4.0f)
                rate += 0.1f;
        } else {
            if (rate > 0.5f)
                rate -= 0.1f;
        }

        setPlayingRate(rate);
    }
    // endregion

    /*
     * Video control
     */
    public void toggleControlView() {
        mVideoControllerView.toggleControlView();
    }

    public boolean isLoading() {
        return mVideoControllerView.isLoading();
    }

    public boolean canMoveVideoScreen() {
        if (mVideoView != null)
            return mVideoView.canMoveVideoScreen();
        else
            return false;
    }

    public void moveVideoFrame(float x, float y) {
        if (mVideoView != null)
            mVideoView.moveVideoFrame(x, y);
    }

    /*
     * Seek Related
     */
    public void setSeekLabel(int unit, boolean show) {
        // unit is an offset from the anchor, not from the last call. For example, anchor 30000
        // with unit -10000 labels 20000, and the result is clamped to the range 0 to duration.
        if (!isInPlaybackState())
            return;

        // The first call of a gesture captures the current position. Later calls reuse it until
        // the seek commits.
        if (mSeekScreenShotTimeMs < 0)
            mSeekScreenShotTimeMs = mMediaPlayer.getCurrentPosition();

        int seekTimeMs = mSeekScreenShotTimeMs + unit;
        if (seekTimeMs < 0)
            seekTimeMs = 0;
        else if (seekTimeMs > mMediaPlayer.getDuration())
            seekTimeMs = mMediaPlayer.getDuration();

        // With show false the seek commits and the anchor resets. With show true only the label
        // updates, so the label can move freely before release.
        if (show == false) {
            seekToExact(seekTimeMs);
            mSeekScreenShotTimeMs = -1;
        } else
            mVideoControllerView.setSeekLabel(seekTimeMs, unit);
    }

    /*
     * Volume
     */
    public void setVolumeControl(boolean isUp) {
        // Steps the system music volume by one unit without system UI, clears mute, and shows the
        // new stream level.
        if (isUp)
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        else
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);

        onMute(false);

        mVideoControllerView.setVolumeLabel(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /*
     * Screen Brightness
     * 이 수치는 0.0(어두움) ~ 1.0(밝음) 까지의 수치를 넣어서 설정할 수 있다. 예를들어 0.5는 전체 밝기의 50%의 밝기를 의미한다.
     */
    public void setBrightnessControl(boolean isUp) {
        // Moves by 24 and clamps to 15 to 255. For example, from 100 going down, 76 is applied to
        // the window.
        int brightness = isUp ? mBrightness + BRIGHTNESS_UNIT
                : mBrightness - BRIGHTNESS_UNIT;

        brightness = (brightness > BRIGHTNESS_MAX) ? BRIGHTNESS_MAX : brightness;
        brightness = (brightness < BRIGHTNESS_MIN) ? BRIGHTNESS_MIN : brightness;

        setBrightness(brightness);

        // The label shows the step index and the stored value snaps to 24*index+15. For the 76
        // example the label is 3 and the stored value is 87, so the next step starts from 87.
        int value = brightness / BRIGHTNESS_UNIT;
        brightness = value * BRIGHTNESS_UNIT + 15;
        mVideoControllerView.setBrightnessLabel(value);

        mBrightness = brightness;

        /*
         * 설정에 저장 여부 가져오기
         */
        PlayerPropertyManager playerPropertyManager = PlayerPropertyManager.getInstance(mContext);
        // Persists only when the preference allows it, so otherwise the next session starts from
        // the previously saved value.
        if (playerPropertyManager.isSaveBrightness())
            playerPropertyManager.setScreenBrightness(mBrightness);
    }

    private void initBrightness() {
        // Applies the saved brightness to this window at construction.
        mBrightness = PlayerPropertyManager.getInstance(mContext).getScreenBrightness();
        setBrightness(mBrightness);
    }

    private void setBrightness(int brightness) {
        Window window = mContext.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Converts the 15 to 255 scale to the window's 0 to 1 fraction, for example 231 gives
        // about 0.906.
        layoutParams.screenBrightness = (float) brightness / BRIGHTNESS_MAX;
        window.setAttributes(layoutParams);
    }

    private void initVolumeSeek() {
        // The seek-bar range matches the music stream's maximum, so progress values map directly
        // to stream volume.
        mVideoControllerView.setMaxVolumeSeek(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVideoControllerView.setCurrentVolumeSeek(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void setVolumeSeek(int volume) {
        // Sets the music stream without system UI and clears mute so the change is audible.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        onMute(false);
    }

    // region bookmarks
    @Override
    public void onPlaySkipPrev() {
        // Commits immediately 10 s back from the current position, clamped at 0.
        setSeekLabel(-10000, false);
    }

    @Override
    public void onPlaySkipNext() {
        // Commits immediately 10 s forward, clamped at the duration.
        setSeekLabel(10000, false);
    }

    public void setVisibilityTimeView(int visibility) {
        mVideoControllerView.setVisibilityTimeView(visibility);
    }

    /**
     * The 3 s offset is added before converting to seconds. For example, with a 6.0 s interval,
     * time 65000 gives 68 s and index round(11.33) = 11, which is column 1 and row 1.
     */
    private Bitmap getScreenShotBitmap(int nTime) {
        /*
		 * 넓이 한 줄에 이미지 10개, 높이 n*변경된 이미지
		 */
        // 대략 3초 이후를 캡쳐 화면으로
        int realTime = (nTime + 3000) / 1000;
        int index = Math.round(realTime / mScreenShotInterval);
        // An index past the last tile is capped to the final tile.
        if (index >= mScreenShotCount)
            index = mScreenShotCount - 1;

        if (mScreenShot != null) {
            try {
                // Tiles are laid out ten per row, so the index splits into a column (index % 10)
                // and a row (index / 10), each scaled by the tile size.
                int index_col = index % 10;
                int index_row = index / 10;

                int x = index_col * mScreenShotWidth;
                int y = index_row * mScreenShotHeight;

                Rect dst = new Rect(x, y, x + mScreenShotWidth, y + mScreenShotHeight);

                Bitmap tempBitmap = mScreenShot.decodeRegion(dst, new BitmapFactory.Options());

                return tempBitmap;
            } catch (Exception e) {
                // A failed region decode is only logged with the full index calculation. The
                // method then falls through to return null.
                log.e(String.format("BookmarkAdapter interval %f nTime %d count %d index %d col %d row %d x %d y %d w %d h %d",
                        mScreenShotInterval, nTime, mScreenShotCount, index, index % 10, index / 10,
                        (index % 10) * mScreenShotWidth, (index / 10) * mScreenShotHeight, mScreenShotWidth, mScreenShotHeight));
            }
        }

        return null;
    }

    @Override
    public void onShowBookmarkView(boolean isShown) {
        if (!isInPlaybackState())
            return;

        mVideoControllerView.showBookmarkView(isShown);
    }

    @Override
    public void onBookmarkAdd() {
        if (!isInPlaybackState())
            return;

        if (mVideoControllerView.isBookLoading()) {
            showToast(mContext, mContext.getString(R.string.toast_bratetix_bookmark_setup_ing));
            return;
        }

        // Adding stops at 1000 user-level bookmarks, as counted by the adapter.
        if (mBookmarkAdapter.getUserLevelCount() >= 1000) {
            showToast(mContext, String.format(mContext.getString(R.string.toast_bratetix_bookmark_add_err_max), 1000));
            return;
        }

        int nCurTime = mMediaPlayer.getCurrentPosition();
        // Truncates to whole seconds for the duplicate check, for example 12345 becomes 12000.
        nCurTime = (nCurTime / 1000) * 1000;

        // A bookmark at that second is selected and reported instead of being added again. The
        // adapter returns -1 when none matches.
        int nIndex = mBookmarkAdapter.getItemWithTime(nCurTime);
        if (nIndex != -1) {
            mVideoControllerView.setBookmarkSelected(nIndex);
            showToast(mContext, String.format(mContext.getString(R.string.toast_bratetix_bookmark_add_err_already),
                    formattingTime(nCurTime / 1000)));
        } else {
            mVideoControllerView.startBookLoading();

            try {
                // The unrounded position is sent. The result arrives in onBookmarkUpdated, which
                // stops the loading state. A thrown IllegalStateException stops it here instead.
                mMediaPlayer.updateBratetixBookmark(mMediaPlayer.getCurrentPosition(), null);
            } catch (IllegalStateException e) {
                mVideoControllerView.stopBookLoading();

                showToast(mContext, mContext.getString(R.string.toast_bratetix_bookmark_add_failed));
                log.e(log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onBookmarkDelete(boolean isMode) {
        if (!isInPlaybackState())
            return;

        // Switches the adapter's rows between normal and delete mode.
        mBookmarkAdapter.updateDeleteMode(isMode);
    }
    // endregion

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.d("keyCode, event.getRepeatCount() - " + keyCode + ", " + event.getRepeatCount());

        // Volume keys are handled on every press, including repeats.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                setVolumeControl(true);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                setVolumeControl(false);
                return true;
            }
        }

        // Held-down media keys are consumed without acting, so holding play/pause does not toggle
        // repeatedly.
        if (event.getRepeatCount() > 0)
            return isMediaKey(keyCode);
        else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    // Play and pause are set explicitly. Headset hook and play/pause
                    // toggle the current state.
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        if (mCurrentState != STATE_PLAYING)
                            onPlay(true);
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        if (mCurrentState == STATE_PLAYING)
                            onPlay(false);
                    } else {
                        // Headset hook and play/pause toggle through onPlay(), so a completed
                        // video starts again.
                        onPlay();
                    }

                    return true;
                }
                // Previous and next are consumed with no action.
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    /**
     * Lists the media keys whose repeats onKeyDown consumes without acting.
     */
    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    /**
     * Stops only when playing, then releases and clears the player. Later calls return early
     * because mMediaPlayer is null.
     */
    public void releasePlayer() {
        if (mMediaPlayer == null)
            return;

        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();

        mMediaPlayer.release();
        mMediaPlayer = null;

        // Drops pending progress ticks and clears the handler reference.
        if (mHandler != null && mProgressChecker != null) {
            mHandler.removeCallbacks(mProgressChecker);
            mHandler = null;
        }
    }

    /**
     * Clears the pause flag only after a matching onPause. The controller is shown, or its hide
     * timer restarted if already shown.
     */
    public void onResume() {
        if (isPaused) {
            if (!mVideoControllerView.isSelectedControlLayer()) {
                toggleControlView();
            } else {
                mVideoControllerView.startControllerHiding();
            }

            isPaused = false;
        }
    }

    /**
     * The pause must happen before isPaused is set, because onPlay ignores calls once the flag is
     * true. Afterwards, seeks queue until resume.
     */
    public void onPause() {
        if (mCurrentState == STATE_PLAYING) {
            onPlay(false);
        }

        isPaused = true;
    }

    /**
     * Tears down the controller first, then releases the player.
     */
    public void onDestroy() {
        mVideoControllerView.onDestroy();
        releasePlayer();
    }

    /**
     * Forwards the hint to the controller and releases the player, as onDestroy does.
     */
    public void onUserLeaveHint() {
        mVideoControllerView.onUserLeaveHint();
        releasePlayer();
    }

    //region BRATETIX LISTENER
    private OnItemClickListener mBookmarkItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Tapping a row seeks to that bookmark's time. This follows seekToExact's rule, so
            // while paused it only queues.
            final BratetixBookmark bratetixBookmark = mBookmarkAdapter.getItem(position).getBookmark();
            if (bratetixBookmark != null) {
                seekToExact(bratetixBookmark.getTime());
            }
        }
    };

    private OnItemClickListener mBookmarkDeleteLisener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // Deletion goes through the player. onBookmarkDeleted removes the row and stops the
            // loading state on success.
            final BratetixBookmark bratetixBookmark = mBookmarkAdapter.getItem(position).getBookmark();
            if (bratetixBookmark != null) {
                mVideoControllerView.startBookLoading();

                try {
                    mMediaPlayer.deleteBratetixBookmark(bratetixBookmark.getTime());
                } catch (IllegalStateException e) {
                    mVideoControllerView.stopBookLoading();

                    showToast(mContext, mContext.getString(R.string.toast_bratetix_bookmark_delete_failed));
                    log.e(log.getStackTraceString(e));
                }
            }
        }
    };

    // region VideoWindowListener
    private VideoWindowListener mVideoWindowListener = new VideoWindowListener() {
        @Override
        public void onVideoSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            log.i("onVideoSurfaceChanged");

			// Acts once per surface recreation, because mFirstSurfaceChanged is set only by
			// onVideoSurfaceDestroyed.
			if (mFirstSurfaceChanged) {
				mFirstSurfaceChanged = false;

				if (mMediaPlayer != null) {
					// A recreated surface with both video dimensions 0 is reported through the
					// error listener with extra -1000.
					if (mVideoView != null &&
							mVideoView.getVideoWidth() == 0 &&
							mVideoView.getVideoHeight() == 0) {
						// Surface recreated without a known video size: treat as an error
						VideoPlayer.this.mErrorListener.onError(mMediaPlayer, 1, -1000);
					} else if (mSeekWhenPrepared != 0) {
						// A seek queued while seeking was blocked is applied on the new surface.
						VideoPlayer.this.seekTo(mSeekWhenPrepared);
					} else {
						// Otherwise it seeks to the current position on the new surface.
						VideoPlayer.this.seekTo(mMediaPlayer.getCurrentPosition());
					}
				}
			}
        }

        @Override
        public void onVideoSurfaceCreated(SurfaceHolder holder) {
            log.i("onVideoSurfaceCreated");
            // The first creation in IDLE opens the video. Later creations reattach the display to
            // the existing player.
            mVideoSurfaceReady = true;

            if (mCurrentState == STATE_IDLE)
                openVideo();
            else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(holder);
                }
            }
        }

        @Override
        public void onVideoSurfaceDestroyed(SurfaceHolder holder) {
            log.i("onVideoSurfaceDestroyed");
            // Marks the surface unusable for openVideo and arms the one-time seek in
            // onVideoSurfaceChanged.
            mVideoSurfaceReady = false;
			mFirstSurfaceChanged = true;

            if (mMediaPlayer != null) {
                mMediaPlayer.destroyDisplay();
            }
        }
    }; // endregion

    // region OnSeekBarChangeListener
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Calls the player directly rather than seekTo, so the drop position is used whenever
            // the player is ready, even while the activity is paused.
            if (isInPlaybackState())
                mMediaPlayer.seekTo(seekBar.getProgress());

            mDragging = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Suppresses progress-checker updates for the length of the drag.
            mDragging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromuser) {

            // The time label needs the player's duration, so changes before preparation are
            // ignored.
            if (!isInPlaybackState()) {
                return;
            }

            mVideoControllerView.setCurrentTime(progress, mMediaPlayer.getDuration());

            if (fromuser) {
                // Only user moves restart the controller's hide timer; programmatic progress from
                // the checker does not.
                mVideoControllerView.startControllerHiding();
            }
        }
    }; // endregion

    // region OnVolumeSeekBarChangeListener
    private SeekBar.OnSeekBarChangeListener mOnVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromuser) {

            // The label follows every change. Only user changes set the stream volume and restart
            // the hide timer.
            mVideoControllerView.setTextVolume(progress);

            if (fromuser) {
                setVolumeSeek(progress);
                mVideoControllerView.startControllerHiding();
            }
        }
    }; // endregion

    // region OnVideoSizeChangedListener
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int width, final int height) {
            // Rounds both dimensions up to a multiple of 4 before sizing the view, for example
            // 1078 becomes 1080.
            final int videoWidth = ALIGN(mediaPlayer.getVideoWidth(), 4); // width
            final int videoHeight = ALIGN(mediaPlayer.getVideoHeight(), 4); // height
            mVideoView.videoSizeChanged(videoWidth, videoHeight);

            log.d("onVideoSizeChanged videoWidth, videoHeight - " + videoWidth + ", " + videoHeight);
        }
    }; // endregion

    // region OnCompletionListener
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Order matters. The pause runs while the state is still PLAYING and ready, and
            // COMPLETED is set afterwards, so the next toggle plays from 0.
            seekToExact(0);
            onPlay(false);

            mCurrentState = STATE_PLAYBACK_COMPLETED;
        }
    };
    // endregion

    // region OnErrorListener
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only the first error is handled. Later ones are swallowed by returning true.
            if (mCurrentState == STATE_ERROR) {
                return true;
            }

            log.d("framework_err: " + what);
            log.d("impl_err: " + extra);

            String strMessage = null;

            String title = mContext.getString(R.string.bratetix_error_dialog_title);

            // Unauthorized and media content unknown errors do not show the error code.
            if (what != -8643 && what != -8644) {
                // For other errors the extra code is appended to the title, for example " (0)" for
                // an open failure.
                title += " (" + extra + ")";
            }

            // For -8643 the SDK message for extra fills the template; for -8644 the raw extra
            // number does.
            if (what == -8643) {
                strMessage = String.format(ErrorCodes.getInstance(mContext).getErrorString(what),
                        mMediaPlayer.getErrorString(extra));
            } else if (what == -8644) {
                strMessage = String.format(ErrorCodes.getInstance(mContext).getErrorString(what),
                        extra);
            } else {
                // Extra -8655 has its own app string. Otherwise the player's text is used, falling
                // back to the ErrorCodes table when the player returns null or is gone.
                if (extra == -8655) {
                    strMessage = mContext.getString(R.string.dialog_error_impl_err_8655);
                } else {
                    if (mMediaPlayer != null) {
                        strMessage = mMediaPlayer.getErrorString(extra);
                    }

                    if (strMessage == null) {
                        strMessage = ErrorCodes.getInstance(mContext).getErrorString(extra);
                    }
                }
            }

            // OK finishes the activity, so an error always ends this screen once the user
            // acknowledges it.
            showAlertDialog(mContext, title, strMessage, mContext.getString(R.string.common_ok), null, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mContext.finish();
                }
            }, null);

            // Releases the player right away. The error state then keeps isInPlaybackState false.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mCurrentState = STATE_ERROR;
            return true;
        }
    }; // endregion

    // region OnInfoListener
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public void onCodecInitFail(MediaPlayer mediaplayer, String reason) {
        }

        @Override
        public void onBufferingStart(MediaPlayer mp) {
            // Buffering reuses the main loading indicator, which onBufferingEnd hides again.
            mVideoControllerView.startLoading();
        }

        @Override
        public void onBufferingEnd(MediaPlayer mp) {
            mVideoControllerView.stopLoading();
        }

        @Override
        public void onDownloadRate(MediaPlayer mp, int percent) {
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            // Returns false for every info event, with no handling.
            return false;
        }

        @Override
        public void onFrameDrop(MediaPlayer mp) {

        }

        @Override
        public void onDetectBandwidthList(MediaPlayer mp, List<BandwidthItem> bandwidthItems) {

        }

        @Override
        public void onChangedBandwidth(MediaPlayer mp, BandwidthItem bandwidthItem) {

        }
    }; // endregion

    // region BratetixPlayerBookmarkListener
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener = new BratetixPlayerBookmarkListener() {
        // Each call rebuilds the list from scratch, attaching a screenshot tile as thumbnail when
        // one decodes. post enables or disables the add button.
        @Override
        public void onBookmark(List<BratetixBookmark> arrayList, boolean post) {
            log.d("onBookmark");
            mVideoControllerView.stopBookLoading();
            // The whole list is delivered each time, so it replaces the rows shown.
            mBookmarkAdapter.clear();

            // An empty or null list shows a count of zero and leaves the adapter empty.
            if (arrayList == null || arrayList.size() == 0) {
                mVideoControllerView.setBookmarkCount(0);
            } else {

                ArrayList<BookmarkData> arBookmarks = new ArrayList<>();
                for (BratetixBookmark bookmark : arrayList) {
                    BookmarkData bookmarkData = new BookmarkData();
                    Bitmap bitmap = getScreenShotBitmap(bookmark.getTime());
                    if (bitmap != null) {
                        bookmark.setThumbnail(bitmap);
                    }

                    bookmarkData.setBookmark(bookmark);
                    arBookmarks.add(bookmarkData);
                }

                mBookmarkAdapter.addAll(arBookmarks);
                mVideoControllerView.setBookmarkCount(arBookmarks.size());
            }

            // 북마크 쓰기 버튼 활성/비활성
            mVideoControllerView.setBookmarkWritable(post);
        }

        @Override
        public void onGetBookmarkError(int errorState) {
            log.d("onGetBookmarkError");
            // On failure the default bookmark view is shown with the error state, and adding is
            // disabled.
            mVideoControllerView.stopBookLoading();
            mVideoControllerView.showBookmarkDefault(true, errorState);
            mVideoControllerView.setBookmarkWritable(false);
        }

        @Override
        public void onBookmarkDeleted(int nPosition, boolean bSuccess) {
            log.d("onBookmarkDeleted");
            mVideoControllerView.stopBookLoading();
            if (bSuccess) {
                // The callback reports seconds, while adapter times are milliseconds, so 12
                // becomes 12000 for the lookup.
                int nItemPos = mBookmarkAdapter.getItemWithTime(nPosition * 1000);
                if (nItemPos != -1) {
                    mBookmarkAdapter.remove(nItemPos);
                    mVideoControllerView.setBookmarkCount(mBookmarkAdapter.getItemCount());
                }
            } else {
                showToast(mContext, mContext.getString(R.string.toast_bratetix_bookmark_delete_failed));
            }
        }

        @Override
        public void onBookmarkUpdated(int nTime, boolean bSuccess) {
            log.d("onBookmarkUpdated");
            mVideoControllerView.stopBookLoading();
            if (bSuccess) {
                // Seconds from the callback are converted to milliseconds for adapter lookup and
                // display.
                final int time = nTime * 1000;
                int nItemPos = mBookmarkAdapter.getItemWithTime(time);
                // A time not yet listed gets a new user bookmark at level 0 with the user-level
                // label and a thumbnail when available.
                if (nItemPos == -1) {
                    BookmarkData bookmarkdata = new BookmarkData();
                    BratetixBookmark bookmark = new BratetixBookmark();
                    bookmark.setLevel(0);
                    bookmark.setLabel(mContext.getString(R.string.bratetix_bookmark_user_level));
                    bookmark.setTime(time);

                    Bitmap bitmap = getScreenShotBitmap(time);
                    if (bitmap != null) {
                        bookmark.setThumbnail(bitmap);
                    }

                    bookmarkdata.setBookmark(bookmark);

                    // Inserts at the adapter's position for this time rather than appending.
                    nItemPos = mBookmarkAdapter.getAddIndex(time);
                    mBookmarkAdapter.add(nItemPos, bookmarkdata);
                    mVideoControllerView.setBookmarkCount(mBookmarkAdapter.getItemCount());
                }

                // The new or existing row is selected either way. The toast appears only when the
                // bookmark panel is not the selected layer.
                mVideoControllerView.setBookmarkSelected(nItemPos);
                if (!mVideoControllerView.isSelectedBookmarklLayer()) {
                    showToast(mContext, String.format(mContext.getString(R.string.toast_bratetix_bookmark_add), formattingTime(time / 1000)));
                }

            } else {
                showToast(mContext, mContext.getString(R.string.toast_bratetix_bookmark_add_failed));
            }
        }
    };
    // endregion

    // region BratetixPlayerLMSListener
    private BratetixPlayerLMSListener mBratetixPlayerLMSListener = new BratetixPlayerLMSListener() {
        @Override
        public void onLMS(String lmsUrl, String postParameter) {
            // LMS requests are only logged here.
            log.i(String.format("onLMS request '%s' response '%s", lmsUrl, postParameter));
        }
    };
    // endregion

    // region BratetixPlayerDRMListener
    private BratetixPlayerDRMListener mBratetixPlayerDRMListener = new BratetixPlayerDRMListener() {
        @Override
        public void onDRM(String drmUrl, String postParameter) {
            // DRM requests and DRM info are only logged here.
            log.i(String.format("onDRM request '%s' response '%s'", drmUrl, postParameter));
        }

        @Override
        public void onDRMInfo(BratetixContent bratetixContent, int eInfoCode) {
            log.i(String.format("onDRMInfo index %d nInfoCode %d message %s",
                    bratetixContent.getUriIndex(), eInfoCode, bratetixContent.getServiceProviderMessage()));
        }
    };
    // endregion

    // region Bratetix callback while Device monitors changes in external display
    private MediaPlayer.OnExternalDisplayDetectListener mOnExternalDisplayDetectListener =
            new MediaPlayer.OnExternalDisplayDetectListener() {
                @Override
                public void onExternalDisplayDetect(int externalDisplayType, boolean connected) {
                    // Reacts only to a newly connected display when the content disallows TV
                    // output.
                    if (connected && mBratetixContent.getDisableTvOut()) {
                        String message = "";
                        // Type 1 (HDMI) and type 2 (Wi-Fi display) get their own messages. Any
                        // other type keeps the empty message.
                        if (externalDisplayType == 1) // HDMI
                            message = mContext.getString(R.string.toast_bratetix_restart_after_remove_hdmi);
                        else if (externalDisplayType == 2) // Wi-Fi display
                            message = mContext.getString(R.string.toast_bratetix_restart_off_wifi_display);

                        showToast(mContext, message);
                    }
                }
            }; // endregion

    //endregion BRATETIX LISTENER

    private int ALIGN(int x, int a) {
        // Rounds x up to a multiple of a, where a must be a power of two. For example, ALIGN(1078,
        // 4) = 1081 & ~3 = 1080.
        return (((x) + (a) - 1) & ~((a) - 1));
    }
}
