package com.bratetix.sdk.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Utils;
import com.welmelix.widevinelibrary.WelmelixDrmException;
import com.welmelix.widevinelibrary.WelmelixWVMSDK;
import com.welmelix.widevinelibrary.WelmelixWVMSDKFactory;
import com.welmelix.widevinelibrary.UnAuthorizedDeviceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class ExoMediaPlayer extends MediaPlayerBase {

    private static final String TAG = "ExoMediaPlayer";

    /**
     * Report subtypes written right after INVOKE_ID_REPORT in a request parcel: the capture
     * subtype is followed by two strings (process and package name), the buffering subtype by one
     * float holding seconds.
     */
    private static final int REPORT_CAPTURE_PROCESS_DETECT  = 1;
    private static final int REPORT_INITIAL_BUFFERING_TIME  = 2;

    /**
     * Inclusive bounds checked by setPlayingRate; a rate outside 0.5 to 2.0 is refused and the
     * current speed stays as it was.
     */
    private static final float MIN_PLAYBACK_RATE = 0.5f;
    private static final float MAX_PLAYBACK_RATE = 2.0f;

    /**
     * Created in initialize and set to null by release; every parcel request goes through its
     * invoke, and the player callbacks below keep its state, current time and seeked time up to
     * date.
     */
    private BratetixMediaServer mBratetixMediaServer;
    /**
     * Replaced by a new instance on each prepareAsync_l and released by skip and release, so most
     * methods check it for null before use.
     */
    private SimpleExoPlayer mExoPlayer;
    /**
     * Only one of mSurface and mSurfaceHolder is non-null at a time; whichever is set is attached
     * to each newly built player in prepareAsync_l.
     */
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;

    private Uri mUri;
    private DefaultDataSourceFactory mMediaDataSourceFactory;
    private DefaultTrackSelector mTrackSelector;
    private DefaultTrackSelector.Parameters mTrackSelectorParameters;
    private LoadControl mLoadControl;
    /**
     * Latest selections from onTracksChanged; setBandwidth scans them to find the video renderer
     * before changing bitrate limits.
     */
    private TrackSelectionArray mTrackSelections;
    private WelmelixWVMSDK mWVMAgent;

    /**
     * Video qualities of the current stream, cleared, rebuilt and sorted ascending on every track
     * change; onDownstreamFormatChanged matches items by bitrate and setBandwidth matches them by
     * name.
     */
    private List<BandwidthItem> mBandwidthItemList = new LinkedList<>();;
    /**
     * True while the track selector picks bitrates on its own; only then are initial and adaptive
     * format changes reported as onChangedBandwidth.
     */
    private boolean mAutoTrackSelection = true;
    /**
     * Bitrate of the last downstream format that matched a list item; setBandwidth uses it to
     * report the current quality when switching back to automatic.
     */
    private int mCurrentBitrate;

    /**
     * The screen is kept on only while both flags are true and a SurfaceHolder is set; start sets
     * mStayAwake, while pause and stop clear it.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private AudioManager mAudioManager;
    private int mVolumeLevel;

    /**
     * Set when a stall begins after preparation and cleared when the player is ready again, so one
     * stall produces at most one start notice and one end notice.
     */
    private boolean mIsBuffering;
    private boolean mLooping;
    /**
     * True from a seek request until the seek discontinuity arrives; while set, the time sender
     * does not report positions to the server.
     */
    private boolean mSeeking;

    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnTimedTextDetectListener mOnTimedTextDetectListener;
    private OnTimedTextListener mOnTimedTextListener;

    /**
     * Live baseline in ms: the period-relative position captured at preparation, subtracted by
     * getCurrentPosition so live playback counts up from 0. mRollOverTime accumulates whenever the
     * position falls below the baseline.
     */
    private long mSyncCurrentTime;
    private long mRollOverTime;

    /**
     * True for content served by the local server; setMediaInfo clears it for external content
     * described by JSON, which switches on retries, DRM lookup and single-item playback.
     */
    private boolean mIsBratetixVod = true;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Duration reported to callers: the play section length when a section end is set, otherwise
     * the player duration read at preparation.
     */
    private int mDuration;
    /**
     * True from prepareAsync_l until the first READY has finished the prepared work; while set,
     * buffering is not reported and errors are not retried.
     */
    private boolean mPreparing;
    /**
     * Content key from setDataSourceByKey, null for URL sources; it decides whether
     * mPrepareRunnable loads a playlist from the server.
     */
    private String mMCK;
    private String mMediaInfo;
    private BratetixStorage mBratetixStorage;
    private BratetixContent mBratetixContent;
    private int mServerPort;
    /**
     * Index of the playlist item being played; with mTotalListCount items, skip advances while
     * mCurIndex + 1 < mTotalListCount. Example with 3 items: indices 0, 1 and 2 play in turn, and
     * the end of index 2 sends completion.
     */
    private int mCurIndex;
    private int mTotalListCount;
    /**
     * Seconds. Sent to the server in initialize and also bounds the retry window for external
     * sources: with 5, retries continue for 5000 ms after the first error.
     */
    private int mNetworkTimeout = 5;
    /**
     * Wall-clock ms of the first error in the current run of errors, 0 when there is none; each
     * READY resets it.
     */
    private long mReceiveErrorTime;
    /**
     * Wall-clock ms when prepareAsync_l started, used for the initial buffering time reported when
     * READY first arrives.
     */
    private long mConnectRequestTime;
    private Context mContext;

    /**
     * Retries the failed load; posted one second after a retryable error in onPlayerStateChanged.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            mExoPlayer.retry();
        }
    };

    /**
     * Posted with a 500 ms delay when a stall starts; if the player is ready again within that
     * time the callback is removed, so short stalls never reach onBufferingStart.
     */
    private Runnable mSendBufferingStart = new Runnable() {
        @Override
        public void run() {
            if (mOnInfoListener != null) {
                mOnInfoListener.onBufferingStart(ExoMediaPlayer.this);
            }
        }
    };

    /**
     * Central state machine of this class: turns ExoPlayer state changes into SDK listener
     * callbacks, server state changes and playlist steps.
     */
    private Player.EventListener mPlayerEventListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d("PlayerEvent", "onLoadingChanged");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d("PlayerEvent", "onShuffleModeEnabledChanged");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d("PlayerEvent", "onPositionDiscontinuity");
            // Only seek discontinuities are handled: they end the seek that seekTo or seekToExact
            // started, store the position reached on the server, restart time reporting and
            // restore PREVIOUS_SYNC after an exact seek.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                mBratetixMediaServer.setSeekedTime(getCurrentPosition());
                mSeeking = false;
                startCurrentTimeSender();
                mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(ExoMediaPlayer.this);
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Only the last window of the timeline is inspected, and only for logging.
            if (timeline != null && timeline.getWindowCount() > 0) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(timeline.getWindowCount() - 1, window);
                Log.d("PlayerEvent", String.format("onTimelineChanged isDynamic %b durationUs %d", window.isDynamic, window.durationUs));
            }
        }

        // Called whenever the selected tracks change; the quality list is rebuilt from scratch
        // each time, so stale items from an earlier item or stream never remain.
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(TAG, "onTracksChanged");

            // Only the first selected group whose first format is video is scanned; each of its
            // formats becomes an item named by height, or by bitrate in units of 1024 when the
            // height is unknown. Example: height 720 gives "720P", while bitrate 2048000 without a
            // height gives "2000Kbps".
            mTrackSelections = trackSelections;
            mBandwidthItemList.clear();
            for(int i = 0; i < mTrackSelections.length; i++) {
                if (mTrackSelections.get(i) != null) {
                    String mimeType = mTrackSelections.get(i).getTrackGroup().getFormat(0).sampleMimeType;
                    if (mimeType.startsWith("video")) {
                        for(int j = 0; j < trackSelections.get(i).getTrackGroup().length; j++) {
                            Format fmt = trackSelections.get(i).getTrackGroup().getFormat(j);
                            String bandwidthName = fmt.height > 0 ? fmt.height + "P" : fmt.bitrate / 1024 + "Kbps";
                            mBandwidthItemList.add(new BandwidthItem(fmt.bitrate, bandwidthName));
                        }
                        break;
                    }
                }
            }

            // Orders items by the digits in their names, so "360P" comes before "720P" and
            // "1080P"; names built from height and from bitrate are compared by their bare numbers
            // alike.
            Collections.sort(mBandwidthItemList, new Comparator<BandwidthItem>() {
                @Override
                public int compare(BandwidthItem b1, BandwidthItem b2) {
                    String name1 = b1.getBandwidthName().replaceAll("[^0-9]", "");
                    String name2 = b2.getBandwidthName().replaceAll("[^0-9]", "");

                    int value1 = Integer.parseInt(name1);
                    int value2 = Integer.parseInt(name2);

                    if (value1 > value2) {
                        return 1;
                    } else if (value1 < value2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // A single quality offers no choice, so the list is reported only when it holds two or
            // more items.
            if (mOnInfoListener != null && mBandwidthItemList.size() > 1) {
                mOnInfoListener.onDetectBandwidthList(ExoMediaPlayer.this, mBandwidthItemList);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("PlayerEvent", "onPlayerStateChanged" + " playWhenReady:" + playWhenReady + " playbackState:" + playbackState);

            // Errors are read from the player on every state change instead of in onPlayerError,
            // which only logs; when an error is present, none of the state handling further down
            // runs.
            ExoPlaybackException playbackError = null;
            if (mExoPlayer != null) {
                playbackError = mExoPlayer.getPlaybackError();
            }
            if (playbackError != null) {
                Log.d("PlayerEvent", "onPlayerStateChanged >>> Error Type " + playbackError.type + " cause " + playbackError.getCause());
                // Starts at -1000 and is replaced by the server's own code when it has one,
                // otherwise by a code chosen from the ExoPlayer error type and cause; renderer
                // errors with other causes and other error types keep -1000. Example: an HTTP 404
                // from a non-live source gives -8000 - 404 = -8404.
                int errorCode = -1000;

                if (mBratetixMediaServer != null && mBratetixMediaServer.getErrorCode() != 0) {
                    errorCode = mBratetixMediaServer.getErrorCode();
                } else {
                    if (playbackError.type == ExoPlaybackException.TYPE_SOURCE) {
                        if (mBratetixContent != null && mBratetixContent.isLive()) {
                            errorCode = -3012;
                        } else {
                            if (playbackError.getCause() instanceof FileDataSource.FileDataSourceException) {
                                errorCode = -8638;
                            } else if (playbackError.getCause() instanceof DrmSession.DrmSessionException) {
                                // DRM Related Error
                                errorCode = -7000;
                            } else if (playbackError.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                                // HTTP status is folded into the error code
                                errorCode = -8000 - ((HttpDataSource.InvalidResponseCodeException) playbackError.getCause()).responseCode;
                            } else {
                                errorCode = MEDIA_ERROR_MALFORMED;
                            }
                        }
                    } else if (playbackError.type == ExoPlaybackException.TYPE_RENDERER) {
                        if (playbackError.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException) {
                            errorCode = MEDIA_ERROR_UNSUPPORTED;
                        } else {
                            if (playbackError.getCause() instanceof DrmSession.DrmSessionException) {
                                // DRM Related Error
                                errorCode = -7000;
                            } else if (playbackError.getCause() instanceof MediaCodec.CryptoException) {
                                // DRM Related Error
                                errorCode = -7001;
                            } else {
                                //unexpected error with decoder
                            }
                        }
                    }
                }

                // Only the first error of a run sets the time, so the retry window counts from
                // that error and not from the latest one.
                if (mReceiveErrorTime == 0) {
                    mReceiveErrorTime = System.currentTimeMillis();
                }

                // non-Bratetix sources retry recoverable errors until the network timeout elapses
                if (!mIsBratetixVod && !mPreparing
                        && errorCode != -8643
                        && errorCode != -8644
                        && errorCode != -8683
                        && errorCode != -7000) {

                    // Example: with mNetworkTimeout 5, each error within 5000 ms of the first
                    // posts another retry one second later; once 5000 ms have passed, the error
                    // falls through and is reported.
                    if (System.currentTimeMillis() - mReceiveErrorTime < mNetworkTimeout * 1000) {
                        // The retry is posted, not run inline, because this callback runs inside
                        // the player's own listener dispatch. release removes it.
                        mHandler.postDelayed(mRetryRunnable, 1000);
                        return;
                    }
                }

                // Server content, errors during preparation, the excluded codes and errors past
                // the retry window all end here.
                mBratetixMediaServer.setState(BratetixMediaServer.STATE_ERROR);
                // handled starts true, so with a listener set the codes -8643, -8644 and -8683
                // skip both onError and onCompletion; with no error listener at all, completion is
                // sent instead.
                boolean handled = true;
                if (mOnErrorListener != null) {
                    if (errorCode != -8643
                            && errorCode != -8644
                            && errorCode != -8683) {
                        handled = mOnErrorListener.onError(ExoMediaPlayer.this, MEDIA_ERROR_UNKNOWN, errorCode);
                    }
                } else {
                    handled = false;
                }

                if (mOnCompletionListener != null && !handled) {
                    mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                }
                return;
            }

            // Reached only when no playback error is present.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                {
                    // Buffering during preparation is the initial load and is not reported; a
                    // stall counts only while playback is requested.
                    if (!mPreparing) {
                        if (playWhenReady && !mIsBuffering) {
                            Log.d("PlayerEvent", "onBufferingStart.");
                            mIsBuffering = true;
                            mHandler.postDelayed(mSendBufferingStart, 500);
                        }
                    }
                    break;
                }
                case Player.STATE_READY:
                {
                    // A successful READY ends any run of errors, so a later error opens a fresh
                    // retry window.
                    mReceiveErrorTime = 0;

                    if (mPreparing) {
                        Log.d("PlayerEvent", "onPrepared.");
                        // Seconds since prepareAsync_l as a float, e.g. 1500 ms gives 1.5.
                        final float initBufferTime = (System.currentTimeMillis() - mConnectRequestTime) / 1000.0f;
                        // The report goes to the server on its own thread, so this callback does
                        // not wait for the server's reply.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Parcel request = Parcel.obtain();
                                Parcel reply = Parcel.obtain();
                                try {
                                    request.writeInt(INVOKE_ID_REPORT);
                                    request.writeInt(REPORT_INITIAL_BUFFERING_TIME);
                                    request.writeFloat(initBufferTime);

                                    invoke(request, reply);
                                } finally {
                                    request.recycle();
                                    reply.recycle();
                                }
                            }
                        }).start();

                        // Content info is needed for sections and live timing; if it cannot be
                        // read, the method returns with mPreparing still true, so the next READY
                        // runs this branch again.
                        getBratetixContent_l();

                        if (mBratetixContent == null) {
                            return;
                        }

                        mBratetixMediaServer.setState(BratetixMediaServer.STATE_INIT);

                        // Example: a section from 60000 to 180000 ms gives a duration of 120000,
                        // and seekToExact(0) adds the start so playback moves to 60000.
                        if (mBratetixContent.getPlaySectionEnd() > 0) {
                            mDuration = mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart();
                            if (mBratetixContent.getPlaySectionStart() > 0) {
                                seekToExact(0);
                            }
                        } else {
                            mDuration = (int) mExoPlayer.getDuration();
                        }

                        // The live baseline subtracts the same period offset that
                        // getCurrentPosition subtracts, so the first live position reported is 0.
                        if (mBratetixContent.isLive()) {
                            mSyncCurrentTime = mExoPlayer.getCurrentPosition();
                            Timeline timeline = mExoPlayer.getCurrentTimeline();
                            if (!timeline.isEmpty()) {
                                mSyncCurrentTime -= timeline.getPeriod(mExoPlayer.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
                            }
                        }

                        // Time reporting starts only here because the sender reads
                        // mBratetixContent, which has just been set.
                        startCurrentTimeSender();

                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(ExoMediaPlayer.this);
                        }

                        // Asks the server to check bookmark info after onPrepared; no reply parcel
                        // is passed, so nothing is read back here.
                        Parcel request = Parcel.obtain();
                        try {
                            request.writeInt(INVOKE_ID_CHECK_BOOKMARK_INFO);
                            invoke(request, null);
                        } finally {
                            request.recycle();
                        }

                        // Cleared last, so buffering and errors raised while the prepared
                        // callbacks run are still treated as preparation.
                        mPreparing = false;
                    } else {
                        // A stall ends when the player is ready again, also when it was paused
                        // meanwhile (a seek to the start on completion pauses it).
                        if (mIsBuffering) {
                            Log.d("PlayerEvent", "onBufferingEnd.");
                            mIsBuffering = false;
                            mHandler.removeCallbacks(mSendBufferingStart);
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onBufferingEnd(ExoMediaPlayer.this);
                            }
                        }
                    }
                    break;
                }
                case Player.STATE_ENDED:
                {
                    // An end reached while paused is ignored.
                    if (playWhenReady) {
                        Log.d("PlayerEvent", String.format("onCompletion.(%d/%d)", mCurIndex, mTotalListCount));
                        // Looping seeks back to the section start; otherwise the final position
                        // goes to the server, and then either the next playlist item is prepared
                        // or, after the last item, completion is sent.
                        if (mLooping) {
                            seekTo(0);
                        } else {
                            mBratetixMediaServer.setCurrentTime(getCurrentPosition());

                            if (mCurIndex + 1 < mTotalListCount) {
                                skip();
                            } else {
                                if (mOnCompletionListener != null) {
                                    mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d("PlayerEvent", "onPlayerError:" + error);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d("PlayerEvent", "onRepeatModeChanged");
        }
    };

    private MediaSourceEventListener mMediaSourceEventListener = new MediaSourceEventListener() {
        @Override
        public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        }

        @Override
        public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        }

        @Override
        public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        }

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        }

        // Matches the new format's bitrate against the quality list; a format whose bitrate
        // matches no item changes nothing.
        @Override
        public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            if (mOnInfoListener == null) {
                return;
            }

            for (BandwidthItem item: mBandwidthItemList) {
                if (item.getBandwidth() == mediaLoadData.trackFormat.bitrate) {

                    Log.d(TAG, String.format("onDownstreamFormatChanged type %d auto %b reason %d bitrate (%s, %d)",
                            mediaLoadData.trackType, mAutoTrackSelection, mediaLoadData.trackSelectionReason,
                            item.getBandwidthName(), item.getBandwidth()));

                    mCurrentBitrate = mediaLoadData.trackFormat.bitrate;
                    // Manual selection suppresses the report, and so do formats chosen for reasons
                    // other than initial or adaptive selection.
                    if (mAutoTrackSelection &&
                            (mediaLoadData.trackSelectionReason == C.SELECTION_REASON_INITIAL || mediaLoadData.trackSelectionReason == C.SELECTION_REASON_ADAPTIVE)) {
                        mOnInfoListener.onChangedBandwidth(ExoMediaPlayer.this, item);
                    }
                    break;

                }
            }
        }
    };

    /**
     * Stores the size for getVideoWidth and getVideoHeight before forwarding it, so the getters
     * match the last reported size.
     */
    private VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d(TAG, "onVideoSizeChanged width:" + width + " height:" + height + " degrees" + unappliedRotationDegrees + " ratio:" + pixelWidthHeightRatio);
            mVideoWidth = width;
            mVideoHeight = height;
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(ExoMediaPlayer.this, mVideoWidth, mVideoHeight);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(TAG, "onRenderedFirstFrame");
        }
    };

    /**
     * Each cue with text is forwarded as its own call; cues without text, such as bitmap cues, are
     * skipped, and an empty list forwards nothing.
     */
    private TextOutput mTextOutputListener = new TextOutput() {
        @Override
        public void onCues(List<Cue> cues) {
            if (mOnTimedTextListener != null) {
                for (Cue cue: cues) {
                    if (cue.text != null) {
                        mOnTimedTextListener.onTimedText(ExoMediaPlayer.this, cue.text.toString());
                    }
                }
            }
        }
    };

    /**
     * Receives server messages on the looper chosen in the constructor and routes them to
     * bookmark, info, error and timed text listeners; once release has set mExoPlayer to null,
     * every message is dropped.
     */
    private class EventHandler extends Handler {
        private ExoMediaPlayer mExoMediaPlayer;

        public EventHandler(ExoMediaPlayer mp, Looper looper) {
            super(looper);
            mExoMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));
            if (mExoPlayer == null) {
                Log.w(TAG, "handleMessage ignore. maybe release player");
                return;
            }

            switch (msg.what) {
                case MEDIA_INFO:
                    switch (msg.arg1) {
                        case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                        case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                        case MEDIA_INFO_BOOKMARK_INFO_DELETED:
                            if (mBratetixPlayerBookmarkListener != null) {
                                switch (msg.arg1) {
                                    case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                                        // A non-negative arg2 means bookmarks were found, with 1
                                        // passed on as true; a negative arg2 is passed on as the
                                        // error.
                                        if (msg.arg2 >= 0) {
                                            mBratetixPlayerBookmarkListener.onBookmark(getBratetixBookmark(), msg.arg2 == 1);
                                        } else {
                                            mBratetixPlayerBookmarkListener.onGetBookmarkError(msg.arg2);
                                        }
                                        break;
                                    case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                                        // arg2 packs a position in its low 27 bits and a flag in
                                        // bit 27. Example: 0x0800003C gives position 60 with the
                                        // flag set, and 0x0000003C gives 60 without it.
                                        int updatePosition = msg.arg2 & 0x07FFFFFF;
                                        boolean isUpdated = (msg.arg2 & 0x08000000) == 0x08000000;
                                        mBratetixPlayerBookmarkListener.onBookmarkUpdated(updatePosition, isUpdated);
                                        break;
                                    case MEDIA_INFO_BOOKMARK_INFO_DELETED:
                                        int deletePosition = msg.arg2 & 0x07FFFFFF;
                                        boolean isDeleted = (msg.arg2 & 0x08000000) == 0x08000000;
                                        mBratetixPlayerBookmarkListener.onBookmarkDeleted(deletePosition, isDeleted);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            break;
                        default:
                            // Server buffering messages use the same delayed start runnable as
                            // player stalls, so an end message within 500 ms cancels the start
                            // notice.
                            if (mOnInfoListener != null) {
                                switch (msg.arg1) {
                                    case MEDIA_INFO_BUFFERING_START:
                                    {
                                        Log.w(TAG, "mediaplayer buffering start");
                                        mHandler.postDelayed(mSendBufferingStart, 500);
                                        break;
                                    }
                                    case MEDIA_INFO_BUFFERING_END:
                                        Log.w(TAG, "mediaplayer buffering end");
                                        mHandler.removeCallbacks(mSendBufferingStart);
                                        mOnInfoListener.onBufferingEnd(mExoMediaPlayer);
                                        break;
                                    default:
                                        mOnInfoListener.onInfo(mExoMediaPlayer, msg.arg1, msg.arg2);
                                        break;
                                }
                            }
                            break;
                    }

                    break;
                case MEDIA_ERROR:
                {
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // With no listener, or when the listener returns false, the error ends
                    // playback through onCompletion.
                    boolean handled = false;

                    if (mOnErrorListener != null) {
                        handled = mOnErrorListener.onError(mExoMediaPlayer, msg.arg1, msg.arg2);
                    }

                    if (mOnCompletionListener != null && !handled) {
                        mOnCompletionListener.onCompletion(mExoMediaPlayer);
                    }

                    break;
                }
                case MEDIA_TIMED_TEXT:
                {
                    if (mOnTimedTextListener == null) {
                        return;
                    }

                    // A null object clears the text by passing null, a Parcel is parsed and then
                    // recycled here, and any other object is ignored.
                    String timedText = null;
                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mExoMediaPlayer, timedText);

                    } else if (msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel)msg.obj;
                        timedText = getTextInParcel(parcel);
                        parcel.recycle();
                        mOnTimedTextListener.onTimedText(mExoMediaPlayer, timedText);
                    }

                    break;
                }
                case MEDIA_INFO_TIMED_TEXT_DETECTED:
                {
                    if (mOnTimedTextDetectListener != null) {
                        mOnTimedTextDetectListener.onTimedTextDetect(mExoMediaPlayer, msg.arg1);
                    }
                    break;
                }
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    /**
     * Created while the object is being built, so it posts to the constructing thread's looper;
     * prepare, retries, buffering notices, time reporting and media-source events all run through
     * it.
     */
    private Handler mHandler = new Handler();

    private EventHandler mEventHandler;

    /**
     * Once started, runs every 500 ms, reporting the position to the server and watching for the
     * play section end; it reads mBratetixContent, which must be set first.
     */
    private Runnable mCurrentTimeSender = new Runnable() {
        private final int CHECK_CURRENT_TIME_INTERVAL = 500;

        @Override
        public void run() {
            int curPos = getCurrentPosition();
            // Example: a section from 60000 to 180000 gives a limit of 120000, so position 120001
            // ends it. After the end is handled the runnable is not posted again; in the looping
            // case seekTo(0) restarts it through the seek discontinuity.
            if (mBratetixContent.getPlaySectionEnd() > 0 && curPos > mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart()) {
                if (mLooping) {
                    mBratetixMediaServer.setCurrentTime(curPos);
                    seekTo(0);
                } else {
                    if (mCurIndex + 1 < mTotalListCount) {
                        skip();
                    } else {
                        mExoPlayer.setPlayWhenReady(false);
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(ExoMediaPlayer.this);
                        }
                    }
                }

                return;
            }

            // Positions are not reported during a seek; seekTo already sent the position from
            // before the seek.
            if (!mSeeking) {
                Log.d(TAG, "Sender CurrentPosition " + curPos);
                mBratetixMediaServer.setCurrentTime(curPos);
            }

            mHandler.postDelayed(mCurrentTimeSender, CHECK_CURRENT_TIME_INTERVAL);
        }
    };


    /**
     * Runs on mHandler after prepareAsync, fixing the playlist index and URI before building the
     * player.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            // External content is a single item played from its own URI.
            if (mIsBratetixVod == false) {
                mTotalListCount = 1;
                mCurIndex = 0;
                prepareAsync_l();
            } else {
                if (mMCK == null) {
                    if (mBratetixMediaServer == null) {
                        return;
                    }

                    mTotalListCount = mBratetixMediaServer.loadPlayList(mUri.toString());
                    if (mTotalListCount > 0) {
                        mCurIndex = 0;

                        mUri = Uri.parse(String.format("http://127.0.0.1:%d/%d?type=%d",
                                mServerPort, mCurIndex, BratetixMediaServer.MEDIA_TYPE_STREAM));
                        prepareAsync_l();
                    } else {
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(ExoMediaPlayer.this, MEDIA_ERROR_UNKNOWN, mTotalListCount);
                        }
                    }
                } else {
                    // A key source already got its URI in setDataSourceByKey and plays without
                    // loading a playlist.
                    prepareAsync_l();
                }
            }
        }
    };

    /**
     * The event handler uses the calling thread's looper when it has one, otherwise the main
     * looper.
     */
    protected ExoMediaPlayer(Context context, VideoWindowImpl videoWindow, int port) {
        super(context);
        Log.setLogLevel(3);

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mContext = context;
        mServerPort = port;

        // One data source factory and one track selector are shared by every player built later,
        // so bitrate limits from setBandwidth also apply after skip.
        mMediaDataSourceFactory = new DefaultDataSourceFactory(mContext, mUserAgent);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
        mTrackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        mTrackSelector.setParameters(mTrackSelectorParameters);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HDMI_PLUGGED");
        filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        filter.addAction("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED");

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The DRM agent requires API 21; on failure it stays null, and DRM content then fails in
        // prepareAsync_l with -1015.
        if (Build.VERSION.SDK_INT >= 21 ) {
            try {
                mWVMAgent = WelmelixWVMSDKFactory.getInstance(mContext);
            } catch (WelmelixDrmException e) {
                e.printStackTrace();
            } catch (UnAuthorizedDeviceException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads an int key; for a local setting it expects KEY_START_TIME, the start time (skipped),
     * KEY_STRUCT_TEXT, a byte array naming the charset, then the text bytes. A global setting, an
     * unknown key, a mismatch or empty text all give null.
     */
    private String getTextInParcel(Parcel parcel) {
        String result = null;

        parcel.setDataPosition(0);
        int dataLength = parcel.dataAvail();

        if (dataLength == 0) {
            return result;
        }

        int key = parcel.readInt();
        if (key == KEY_LOCAL_SETTING) {
            if (parcel.readInt() != KEY_START_TIME) {
                return result;
            }

            parcel.readInt();

            if (parcel.readInt() != KEY_STRUCT_TEXT) {
                return result;
            }

            byte[] byteCharset = parcel.createByteArray();
            byte[] byteText = parcel.createByteArray();
            if (byteText != null && byteText.length != 0) {
                try {
                    // The text bytes are decoded with the charset named by the first array; an
                    // unknown charset name leaves the result null.
                    result = new String(byteText, new String(byteCharset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (key == KEY_GLOBAL_SETTING) {

        } else {
            Log.d(TAG, "Invalid timed text key found: " + key);
        }

        return result;
    }

    @Override
    protected void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    protected void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    protected void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    protected void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    protected void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    protected void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    protected void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    protected void setOnTimedTextDetectListener(OnTimedTextDetectListener listener) {
        mOnTimedTextDetectListener = listener;
    }

    @Override
    protected void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener) {
        mBratetixPlayerBookmarkListener = listener;
    }

    /**
     * Removing before posting keeps at most one copy of the runnable queued, so repeated starts do
     * not double the reporting rate.
     */
    private void startCurrentTimeSender() {
        Log.d(TAG, "startCurrentTimeSender");
        mHandler.removeCallbacks(mCurrentTimeSender);
        mHandler.post(mCurrentTimeSender);

    }

    private void stopCurrentTimeSender() {
        Log.d(TAG, "stopCurrentTimeSender");
        mHandler.removeCallbacks(mCurrentTimeSender);

    }

    /**
     * Must come before initialize, which reads both fields to choose the server mode and to load
     * content info.
     */
    protected void setMediaInfo(String mediaInfo) {
        mIsBratetixVod = false;
        mMediaInfo = mediaInfo;

    }

    /**
     * Sends the device ids, storage path, user agent and network timeout to the server, reusing
     * one request parcel that is rewound before each write.
     */
    @Override
    protected void initialize() {
        // The server is created with the event handler, so its callbacks arrive through
        // handleMessage. mBratetixStorage must be set before this call.
        mBratetixMediaServer = new BratetixMediaServer(mContext, mEventHandler, mServerPort);
        mBratetixMediaServer.start(mIsBratetixVod);
        mBratetixMediaServer.setStorageManager(mBratetixStorage.getNativeInstance());

        // For external content the JSON is passed to the server first, so that content info can be
        // read from it straight away.
        if (mIsBratetixVod == false && mMediaInfo != null) {
            mBratetixMediaServer.setMediaInfo(mMediaInfo);

            getBratetixContent_l();
        }

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // player id
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_DEVICE_GUID);
            request.writeString(Utils.getPlayerId(mContext));
            request.writeString(Utils.getPlayerIdMd5(mContext));
            request.writeString(Utils.getPlayerIdSha1(mContext));
            invoke(request, reply);

            // storage path
            String path = Utils.getStoragePath(mContext);
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_STORAGE_PATH);
            request.writeString(path);
            invoke(request, reply);

            // user agent
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_USER_AGENT);
            request.writeString(mUserAgent);
            invoke(request, reply);

            // network timeout
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_PREPERENCE);
            request.writeInt(PREFERENCE_NETWORK_TIMEOUT);
            request.writeInt(mNetworkTimeout);
            invoke(request, reply);
        } catch (RuntimeException e) {
            // invoke catches its own failures; this catch covers exceptions thrown while the
            // values are gathered, and such a failure skips the settings that follow it.
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Choosing a holder drops any Surface; the holder is also what setScreenOnWhilePlaying acts
     * on.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        Log.d(TAG, "setDisplay");
        mSurface = null;
        mSurfaceHolder = sh;
        if (mExoPlayer != null) {
            mExoPlayer.setVideoSurfaceHolder(mSurfaceHolder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
        if (mExoPlayer != null) {
            mExoPlayer.setVideoSurface(mSurface);
        }
    }

    /**
     * Detaches video output from the current player but keeps the stored holder or surface, which
     * prepareAsync_l attaches again to the next player it builds.
     */
    @Override
    public void destroyDisplay() {
        Log.d(TAG, "destroyDisplay");
        mExoPlayer.clearVideoSurface();
    }

    @Override
    protected void setBratetixStorage(BratetixStorage bratetixStorage) {
        mBratetixStorage = bratetixStorage;
    }

    /**
     * Clears the key, so mPrepareRunnable treats the path as a playlist URL for server content or
     * as a direct URI for external content.
     */
    @Override
    public void setDataSourceByUrl(String path, String uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSourceByUrl:" + path);
        mUri = Uri.parse(path);
        mMCK = null;
    }

    @Override
    public void setDataSourceByKey(String mck, String contentPath) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSourceByKey:" + mck);
        mMCK = mck;

        int uriIndex = -1;

        // Downloads are searched by media content key.
        ArrayList<BratetixContent> tempList = mBratetixStorage.getDownloadContentList();
        BratetixContent selected = null;

        // The first download whose key matches is used. With no match, no source is set and the
        // failure is thrown.
        for (BratetixContent item : tempList) {
            if (item.getMediaContentKey().equals(mck)) {
                selected = item;
                uriIndex = item.getUriIndex();
                Log.d(TAG, "setDataSourceByKey : " + selected.toString());
                break;
            }
        }

        if (selected == null) {
            throw new IOException("No downloaded content " + mck);
        }

        // Server-format downloads play through the loopback server by their index with the
        // download type; other downloads play straight from their local URL.
        try {
            if (selected.getContentType() == BratetixContent.BRATETIX_CONTENT) {
                mUri = Uri.parse(String.format("http://127.0.0.1:%d/%d?type=%d", mServerPort, uriIndex, BratetixMediaServer.MEDIA_TYPE_DOWNLOAD));
            } else {
                mUri = Uri.parse(selected.getLocalMediaUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tempList.clear();
    }

    /**
     * Chooses the source type from an override extension or the URI's last path segment. Example:
     * ".../master.m3u8" gives HLS and ".mpd" gives DASH, while a loopback URL such as /0?type=...
     * has the last segment "0" and is played as a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, DrmSessionManager drmSessionManager) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mMediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mMediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mMediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mMediaDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Only queues the work; the player is built later on mHandler's thread, and release drops the
     * work if it is still queued.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync:" + mUri);

        mHandler.post(mPrepareRunnable);
    }

    /**
     * Builds a new ExoPlayer for mUri, with a DRM session when the media info asks for one; it
     * returns without a player when the URI is null or a check fails, after reporting the failure.
     */
    private void prepareAsync_l() {
        if (mUri == null) {
            return;
        }

        // Preparation and its start time are marked before any check, so both are already set when
        // an early error returns.
        mPreparing = true;
        mConnectRequestTime = System.currentTimeMillis();

        String licenseUrl = null;
        String uploadFileKey = "";
        String keyValue = null;

        // Downloaded external content must be complete (otherwise -8645) and unexpired (otherwise
        // -7000) before it plays.
        if (mIsBratetixVod == false) {
            if (mMCK != null) {
                ArrayList<BratetixContent> list = mBratetixStorage.getDownloadContentList();
                for (BratetixContent item: list) {
                    if (item.getMediaContentKey().equals(mMCK)) {
                        if (!item.isCompleted()) {
                            Log.e(TAG, "Download Not Complete.");
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(ExoMediaPlayer.this,
                                        MEDIA_ERROR_UNKNOWN, -8645);
                            }
                            return;
                        }
                        if (item.isContentExpirated()) {
                            Log.e(TAG, "Content Expired.");
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(ExoMediaPlayer.this, MEDIA_ERROR_UNKNOWN, -7000);
                            }
                            return;
                        }
                    }
                }
            }

            // Reads result.items[mCurIndex]: drm.license_url and custom_header.value when present,
            // and attr.upload_file_key. A JSON error is only logged and keeps whatever was read
            // before it; with no license URL, playback goes ahead without DRM.
            try {
                JSONObject jsonInfo = new JSONObject(mMediaInfo);
                jsonInfo = jsonInfo.getJSONObject("result");
                JSONArray jsonItems = jsonInfo.getJSONArray("items");
                JSONObject jsonItem = jsonItems.getJSONObject(mCurIndex);

                if (jsonItem.has("drm")) {
                    JSONObject jsonDrm = jsonItem.getJSONObject("drm");

                    if (jsonDrm.has("license_url")) {
                        licenseUrl = jsonDrm.getString("license_url");

                        // the header key must be present, only its value is passed on
                        jsonDrm.getJSONObject("custom_header").getString("key");
                        keyValue = jsonDrm.getJSONObject("custom_header").getString("value");
                    }
                }

                JSONObject jsonAttr = jsonItem.getJSONObject("attr");
                uploadFileKey = jsonAttr.getString("upload_file_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DrmSessionManager drmSessionManager = null;

        if (licenseUrl != null) {
            // DRM requires API 21 or newer; older devices get -1015 and no player is built.
            if (Build.VERSION.SDK_INT < 21) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ExoMediaPlayer.this,
                            MEDIA_ERROR_UNKNOWN, -1015);
                }

                Log.e(TAG, "DRM Content -- UnSupportedDevice.");
                return;
            }

            try {
                // The session manager comes from the token-based DRM library and is handed to the
                // media source below. Without a license URL it stays null and playback is clear.
                // Without the DRM agent (the device check failed) the device is unsupported.
                if (mWVMAgent == null) throw new WelmelixDrmException("Widevine DRM is not available.");
                drmSessionManager = mWVMAgent.createDrmSessionManagerByToken(
                        C.WIDEVINE_UUID,
                        licenseUrl, mUri,
                        "",
                        uploadFileKey,
                        keyValue, false);
            } catch (WelmelixDrmException e) {
                e.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ExoMediaPlayer.this,
                            MEDIA_ERROR_UNKNOWN, -1015);
                }

                Log.e(TAG, "DRM Error.");
                return;
            }
        }

        // With extension mode ON, extension renderers are added alongside the built-in decoders.
        DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(mContext)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        MediaSource mediaSource = buildMediaSource(mUri, "", drmSessionManager);
        // Media-source events are delivered on mHandler; only format changes are acted on.
        mediaSource.addEventListener(mHandler, mMediaSourceEventListener);

        // Buffer sizes in ms: at least 6000 and at most 12000 are kept buffered; playback starts
        // once 2500 are buffered and resumes after a stall once 5000 are.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setBufferDurationsMs(6000, 12000, 2500, 5000);
        mLoadControl = builder.createDefaultLoadControl();

        // Each prepare builds a new player that shares the track selector; the surface and
        // listeners attached here are the ones release and skip later detach.
        mExoPlayer = new SimpleExoPlayer.Builder(mContext, renderFactory).setTrackSelector(mTrackSelector).setLoadControl(mLoadControl).build();
        if (mSurfaceHolder != null) {
            mExoPlayer.setVideoSurfaceHolder(mSurfaceHolder);
        } else if (mSurface != null) {
            mExoPlayer.setVideoSurface(mSurface);
        }
        mExoPlayer.addListener(mPlayerEventListener);
        mExoPlayer.addVideoListener(mVideoListener);
        mExoPlayer.addTextOutput(mTextOutputListener);

        // Preparation runs asynchronously; its end shows up as the first READY in
        // onPlayerStateChanged.
        mExoPlayer.prepare(mediaSource);
        Log.d(TAG, "prepareAsync_l success.");
    }

    /**
     * Requests playback, which begins once the player is ready; the server is told the play state
     * even when no player exists yet.
     */
    @Override
    public void start() throws IllegalStateException {
        Log.d(TAG, "start");
        stayAwake(true);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }

        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_PLAY);
        }
    }

    /**
     * The ExoPlayer instance stays after stop; the server is told the stop state and the screen
     * may turn off.
     */
    @Override
    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.stop();
        }

        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause");
        stayAwake(false);
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }

        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_PAUSE);
        }
    }

    /**
     * Only a SurfaceHolder can keep the screen on; with a plain Surface the flag is stored but has
     * no effect.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }

    }

    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    @Override
    public int getVideoWidth() {
        Log.d(TAG, "getVideoWidth:" + mVideoWidth);
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        Log.d(TAG, "getVideoHeight:" + mVideoHeight);
        return mVideoHeight;
    }

    /**
     * The value comes from the server; 0 before initialize and after release.
     */
    @Override
    public int getPlayAt() {
        if (mBratetixMediaServer == null) {
            return 0;
        } else {
            Log.d (TAG, "getPlayAt:" +  mBratetixMediaServer.getPlayAt());
            return mBratetixMediaServer.getPlayAt();
        }
    }

    @Override
    public String getErrorString(int what) {
        String error = "";
        if (mBratetixMediaServer != null) {
            error = mBratetixMediaServer.getErrorString();
        }

        Log.d(TAG, "getErrorString:" + error);
        return error;
    }

    /**
     * Reports the play request rather than actual progress, so it is true during buffering and
     * before preparation ends as well.
     */
    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (mExoPlayer == null) {
            playing = false;
        } else {
            Log.d(TAG, "isPlaying:" + mExoPlayer.getPlayWhenReady());
            playing = mExoPlayer.getPlayWhenReady();
        }
        return playing;
    }

    /**
     * Positions are section-relative: with a section start of 60000, seekTo(30000) seeks to 90000.
     * PREVIOUS_SYNC lets playback land on the sync point at or before the target. mBratetixContent
     * must be set.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        Log.d(TAG, "seekTo:" + msec);
        if (mExoPlayer != null) {
            // mSeeking and the stopped sender keep in-between positions from reaching the server
            // until the seek discontinuity restarts reporting.
            mSeeking = true;

            mBratetixMediaServer.setCurrentTime(getCurrentPosition());

            stopCurrentTimeSender();

            if (mBratetixContent.getPlaySectionEnd() > 0) {
                msec = msec + mBratetixContent.getPlaySectionStart();
            }

            mExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            mExoPlayer.seekTo(msec);
        }
    }

    /**
     * Same steps as seekTo but lands on the exact position; onPositionDiscontinuity switches back
     * to PREVIOUS_SYNC afterwards.
     */
    @Override
    public void seekToExact(int msec) throws IllegalStateException {
        Log.d(TAG, "seekToExact:" + msec);
        if (mExoPlayer != null) {
            mSeeking = true;

            mBratetixMediaServer.setCurrentTime(getCurrentPosition());

            stopCurrentTimeSender();

            if (mBratetixContent.getPlaySectionEnd() > 0) {
                msec = msec + mBratetixContent.getPlaySectionStart();
            }

            mExoPlayer.setSeekParameters(SeekParameters.EXACT);
            mExoPlayer.seekTo(msec);
        }
    }

    /**
     * Maps the player position to the caller's time line: minus the live baseline for live
     * content, minus the section start for sections, never below 0, and truncated to int.
     */
    @Override
    public int getCurrentPosition() {
        if (mExoPlayer == null) {
            return 0;
        }

        long position = mExoPlayer.getCurrentPosition();

        if (mBratetixContent != null) {
            if (mBratetixContent.isLive()) {
                Timeline timeline = mExoPlayer.getCurrentTimeline();
                if (!timeline.isEmpty()) {
                    // The window offset is removed so the position counts from the period start,
                    // the same way the baseline was captured.
                    position -= timeline.getPeriod(mExoPlayer.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs();
                }
                if (position < mSyncCurrentTime) {
                    mRollOverTime += Long.MAX_VALUE - mSyncCurrentTime;
                    mSyncCurrentTime = 0;
                }
                // Example: position 125000 with baseline 120000 and no roll-over gives 5000.
                position = position - mSyncCurrentTime - mRollOverTime;
            } else {
                // Example: a section start of 60000 with player position 90000 gives 30000.
                if (mBratetixContent.getPlaySectionEnd() > 0) {
                    position = position - mBratetixContent.getPlaySectionStart();
                }
            }
        }

        if (position < 0) {
            position = 0;
        }

        Log.d(TAG, String.format("getCurrentPosition %d --> %d", mExoPlayer.getCurrentPosition(), position));
        return (int)position;
    }

    @Override
    public int getDuration() {
        Log.d(TAG, "getDuration:" + mDuration);
        return mDuration;
    }

    /**
     * Queued prepare and retry work is dropped first, then the sender stops, then the player and
     * server go away; listeners are cleared last, so callbacks that are already queued find them
     * null.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");
        // A prepare or a retry still queued is dropped, so no player is built or used after
        // release.
        mHandler.removeCallbacks(mPrepareRunnable);
        mHandler.removeCallbacks(mRetryRunnable);

        stopCurrentTimeSender();
        if (mExoPlayer != null) {
            mExoPlayer.removeListener(mPlayerEventListener);
            mExoPlayer.removeVideoListener(mVideoListener);
            mExoPlayer.release();
            // EventHandler and the null checks in later calls rely on this null to ignore work
            // after release.
            mExoPlayer = null;
        }

        if (mBratetixMediaServer != null) {
            mBratetixMediaServer.stop();
        }
        mBratetixMediaServer = null;

        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnTimedTextListener = null;

        mUri = null;
    }

    @Override
    public void releaseWhenFinishing() {
        Log.d(TAG, "releaseWhenFinishing");
        release();
    }

    @Override
    public void setLooping(boolean looping) {
        Log.d(TAG, "setLooping:" + looping);
        mLooping = looping;
    }

    @Override
    public void setVolumeLevel(int level) {
        Log.d(TAG, "setVolumeLevel:" + level);
        mVolumeLevel = level;
    }

    /**
     * Acts on the device's music stream through AudioManager, so it affects more than this player;
     * API 23 and later use adjustStreamVolume, older versions setStreamMute.
     */
    @Override
    public void setMute(boolean mute) {
        Log.d(TAG, "setMute:" + mute);

        if (mute) {
            if (Build.VERSION.SDK_INT >= 23) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    /**
     * The name is matched case-insensitively against the quality list; an unknown name, or an item
     * whose bitrate is 0, selects automatic.
     */
    @Override
    public void setBandwidth(String bandwidthName) {
        Log.d(TAG, "setBandwidth " + bandwidthName);

        int bandwidth = 0;
        for (BandwidthItem item : mBandwidthItemList) {
            if(item.getBandwidthName().equalsIgnoreCase(bandwidthName)) {
                bandwidth = item.getBandwidth();
                break;
            }
        }

        // On returning to automatic the current quality is reported at once, because adaptive
        // changes are reported only when they happen.
        mAutoTrackSelection = bandwidth == 0 ? true : false;
        if (mAutoTrackSelection && mOnInfoListener != null) {
            for (BandwidthItem item : mBandwidthItemList) {
                if (item.getBandwidth() == mCurrentBitrate) {
                    mOnInfoListener.onChangedBandwidth(ExoMediaPlayer.this, item);
                    break;
                }
            }
        }

        // Example: "720P" with bitrate 2500000 sets both minimum and maximum to 2500000, leaving
        // one choice; automatic sets 0 to Integer.MAX_VALUE. The limits stay on the shared
        // selector and apply to later players too.
        for (int i = 0; i < mTrackSelections.length; ++i) {
            String mimeType = mTrackSelections.get(i).getTrackGroup().getFormat(0).sampleMimeType;
            if (mimeType.startsWith("video")) {
                // The video bitrate is pinned to the raw bitrate, with 0 meaning adaptive.
                mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                        .setMinVideoBitrate(bandwidth).setMaxVideoBitrate(bandwidth == 0 ? Integer.MAX_VALUE : bandwidth));
                break;
            }
        }
    }

    @Override
    public boolean isLooping() {
        Log.d(TAG, "isLooping:" + mLooping);
        return mLooping;
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        Log.d(TAG, "getTrackInfo");
        return null;
    }

    /**
     * Reply layout: an int 1 when bookmarks exist, then a byte array of bookmark text parsed by
     * BratetixBookmark.getBookmarkInfo; any other answer gives an empty list, so callers never
     * receive null.
     */
    private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
        Log.d(TAG, "getBratetixBookmark");
        ArrayList<BratetixBookmark> bookmarkInfo = null;

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_GET_BOOKMARK_INFO);

            invoke(request, reply);

            if (reply.readInt() == 1) {
                String bookmarkString = new String(reply.createByteArray());
                bookmarkInfo = BratetixBookmark.getBookmarkInfo(bookmarkString);
            }
        } finally {
            request.recycle();
            reply.recycle();
        }

        if (bookmarkInfo == null) {
            bookmarkInfo = new ArrayList<>();
        }

        return bookmarkInfo;
    }

    /**
     * The position is sent in whole seconds by integer division, e.g. 90500 ms becomes 90.
     */
    @Override
    public void updateBratetixBookmark(int msec, String describe) throws IllegalStateException {
        Log.d(TAG, "updateBookmarkInfo");

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_UPDATE_BOOKMARK_INFO);
            request.writeInt(msec / 1000);
            request.writeString(describe);

            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Same truncation as the update call: 59999 ms becomes 59.
     */
    @Override
    public void deleteBratetixBookmark(int msec) throws IllegalStateException {
        Log.d(TAG, "deleteBratetixBookmark:" + msec);

        Log.d(TAG, "deleteBookmarkInfo");

        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_DELETE_BOOKMARK_INFO);
            request.writeInt(msec / 1000);

            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Fills a new BratetixContent from the server reply, which must be read in exactly the
     * server's order: flag 1 first, strings as byte arrays, flags as ints where 1 means true, then
     * a subtitle count and its entries. An answer other than 1 keeps the previous value, and any
     * exception leaves it null.
     */
    private void getBratetixContent_l() {
        // BratetixContent
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_GET_CONTENT_INFO);
            invoke(request, reply);
            if (reply.readInt() == 1) {
                mBratetixContent = new BratetixContent();

                // The content type follows the player mode, not the reply.
                if (mIsBratetixVod) {
                    mBratetixContent.setContentType(BratetixContent.BRATETIX_CONTENT);
                } else {
                    mBratetixContent.setContentType(BratetixContent.EXT_DRM_CONTENT);
                }

                String company = new String(reply.createByteArray());
                String course = new String(reply.createByteArray());
                String subCourse = new String(reply.createByteArray());
                String teacher = new String(reply.createByteArray());
                String thumbnailPath = new String(reply.createByteArray());
                String screenShotPath = new String(reply.createByteArray());
                String mediaContentKeyMD5 = new String(reply.createByteArray());
                String mediaContentKey = new String(reply.createByteArray());
                String uploadFileKey = new String(reply.createByteArray());
                String synopsis = new String(reply.createByteArray());
                int playtime = reply.readInt();
                int duration = reply.readInt();
                int downloadPercent = reply.readInt();
                int vmCheck = reply.readInt();
                String mediaUrl = new String(reply.createByteArray());
                int playSectionStart = reply.readInt();
                int playSectionEnd = reply.readInt();
                int disablePlayRate = reply.readInt();
                int seekableEnd = reply.readInt();
                String captionStyle = new String(reply.createByteArray());
                int forceNScreen = reply.readInt();
                int mute = reply.readInt();
                int disableTvOut = reply.readInt();
                int intro = reply.readInt();
                int seekable = reply.readInt();
                int skipSec = reply.readInt();
                int live = reply.readInt();
                int vr = reply.readInt();
                int hasWaterMark = reply.readInt();
                int thumbnailEnable = reply.readInt();
                int thumbnailThread = reply.readInt();

                String videoWaterMarkCode = new String(reply.createByteArray());
                int videoWaterMarkAlpha = reply.readInt();
                int videoWaterMarkFontSize = reply.readInt();
                int videoWaterMarkFontColor = reply.readInt();
                int videoWaterMarkShowTime = reply.readInt();
                int videoWaterMarkHideTime = reply.readInt();
                int videoWaterMarkSpace = reply.readInt();
                int videoWaterMarkRandom = reply.readInt();

                String skinString = new String(reply.createByteArray());

                mBratetixContent.setCompany(company);
                mBratetixContent.setCourse(course);
                mBratetixContent.setSubCourse(subCourse);
                mBratetixContent.setTeacher(teacher);
                mBratetixContent.setScreenShotPath(screenShotPath);
                mBratetixContent.setThumbnailPath(thumbnailPath);
                mBratetixContent.setMediaContentKey(mediaContentKey);
                mBratetixContent.setMediaContentKeyMD5(mediaContentKeyMD5);
                mBratetixContent.setUploadFileKey(uploadFileKey);
                mBratetixContent.setSynopsis(synopsis);
                mBratetixContent.setPlaytime(playtime);
                mBratetixContent.setDuration(duration);
                mBratetixContent.setDownloadPercent(downloadPercent);
                mBratetixContent.setVmCheck(vmCheck == 1 ? true : false);
                mBratetixContent.setMediaUrl(mediaUrl);
                mBratetixContent.setPlaySectionStart(playSectionStart);
                mBratetixContent.setPlaySectionEnd(playSectionEnd);
                mBratetixContent.setDisablePlayRate(disablePlayRate == 1 ? true : false);
                mBratetixContent.setSeekableEnd(seekableEnd);
                mBratetixContent.setCaptionStyle(captionStyle);
                mBratetixContent.setForceNScreen(forceNScreen == 1 ? true : false);
                mBratetixContent.setMute(mute == 1 ? true : false);
                mBratetixContent.setDisableTvOut(disableTvOut == 1 ? true : false);
                mBratetixContent.setIntro(intro == 1 ? true : false);
                mBratetixContent.setSeekable(seekable == 1 ? true : false);
                mBratetixContent.setSkipSec(skipSec);
                mBratetixContent.setLive(live == 1 ? true : false);
                mBratetixContent.setVr(vr == 1 ? true : false);
                mBratetixContent.setHasWaterMark(hasWaterMark == 1 ? true : false);
                mBratetixContent.setThumbnailEnable(thumbnailEnable == 1 ? true : false);
                mBratetixContent.setThumbnailThread(thumbnailThread == 1 ? true : false);

                mBratetixContent.setVideoWaterMarkCode(videoWaterMarkCode);
                mBratetixContent.setVideoWaterMarkAlpha(videoWaterMarkAlpha);
                mBratetixContent.setVideoWaterMarkFontSize(videoWaterMarkFontSize);
                mBratetixContent.setVideoWaterMarkFontColor(videoWaterMarkFontColor);
                mBratetixContent.setVideoWaterMarkShowTime(videoWaterMarkShowTime);
                mBratetixContent.setVideoWaterMarkHideTime(videoWaterMarkHideTime);
                mBratetixContent.setVideoWaterMarkSpace(videoWaterMarkSpace);
                mBratetixContent.setVideoWaterMarkRandom(videoWaterMarkRandom == 1 ? true : false);

                mBratetixContent.setSkinString(skinString);

                // Subtitles come last: a count, then for each one a name, a URL and a code byte
                // array.
                int subtitleCount = reply.readInt();
                for (int i = 0; i < subtitleCount; i++) {
                    String name = new String(reply.createByteArray());
                    String url = new String(reply.createByteArray());
                    String code = new String(reply.createByteArray());

                    mBratetixContent.addSubtitleInfo(name, url, code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBratetixContent = null;
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Copies field by field into the caller's object; before content info has been read it returns
     * false and leaves dst untouched. The subtitles in dst are replaced, not appended.
     */
    @Override
    public boolean getBratetixContent(BratetixContent dst) {
        if (mBratetixContent == null) {
            return false;
        }

        dst.setCompany(mBratetixContent.getCompany());
        dst.setCourse(mBratetixContent.getCourse());
        dst.setSubCourse(mBratetixContent.getSubCourse());
        dst.setTeacher(mBratetixContent.getTeachar());
        dst.setScreenShotPath(mBratetixContent.getScreenShotPath());
        dst.setThumbnailPath(mBratetixContent.getThumbnailPath());
        dst.setMediaContentKey(mBratetixContent.getMediaContentKey());
        dst.setMediaContentKeyMD5(mBratetixContent.getMediaContentKeyMD5());
        dst.setUploadFileKey(mBratetixContent.getUploadFileKey());
        dst.setSynopsis(mBratetixContent.getSynopsis());
        dst.setPlaytime(mBratetixContent.getPlaytime());
        dst.setDuration(mBratetixContent.getDuration());
        dst.setDownloadPercent(mBratetixContent.getDownloadPercent());
        dst.setVmCheck(mBratetixContent.isVmCheck());
        dst.setMediaUrl(mBratetixContent.getMediaUrl());
        dst.setPlaySectionStart(mBratetixContent.getPlaySectionStart());
        dst.setPlaySectionEnd(mBratetixContent.getPlaySectionEnd());
        dst.setDisablePlayRate(mBratetixContent.getDisablePlayRate());
        dst.setSeekableEnd(mBratetixContent.getSeekableEnd());
        dst.setCaptionStyle(mBratetixContent.getCaptionStyle());
        dst.setForceNScreen(mBratetixContent.getForceNScreen());
        dst.setMute(mBratetixContent.getMute());
        dst.setDisableTvOut(mBratetixContent.getDisableTvOut());
        dst.setIntro(mBratetixContent.isIntro());
        dst.setSeekable(mBratetixContent.getSeekable());
        dst.setSkipSec(mBratetixContent.getSkipSec());
        dst.setLive(mBratetixContent.isLive());
        dst.setVr(mBratetixContent.isVr());
        dst.setHasWaterMark(mBratetixContent.getHasWaterMark());
        dst.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
        dst.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
        dst.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
        dst.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
        dst.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
        dst.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
        dst.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
        dst.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
        dst.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
        dst.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());
        dst.setSkinString(mBratetixContent.getSkinString());
        dst.getSubtitleInfo().clear();
        for (BratetixContent.SubtitleInfo item : mBratetixContent.getSubtitleInfo()) {
            dst.addSubtitleInfo(item.name, item.url, item.languageCode);
        }

        return true;
    }

    @Override
    public void addTimedTextSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException {
        Log.d(TAG, "addTimedTextSource");
        Parcel request = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_ADD_EXTERNAL_SOURCE);
            request.writeString(path);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    @Override
    public void addTimedTextSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        Log.d(TAG, "addTimedTextSource");
        addTimedTextSource(uri.toString());
    }

    /**
     * Selection is forwarded to the server by index; ExoPlayer's track selector is not involved.
     */
    @Override
    public void selectTrack(int index) throws IllegalStateException {
        Log.d(TAG, "selectTrack:" + index);

        Parcel request = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_SELECT_TRACK);
            request.writeInt(index);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {
        Log.d(TAG, "deselectTrack:" + index);

        Parcel request = Parcel.obtain();
        try {
            request.writeInt(INVOKE_ID_DESELECT_TRACK);
            request.writeInt(index);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    /**
     * Bounds are inclusive: 0.5 and 2.0 are accepted, 2.5 is refused with false. A prepared player
     * must exist.
     */
    @Override
    public boolean setPlayingRate(float fRate) throws IllegalStateException {
        Log.d(TAG, "setPlayingRate:" + fRate);
        boolean result = false;
        if (fRate < MIN_PLAYBACK_RATE || fRate > MAX_PLAYBACK_RATE) {
            result = false;
        } else {
            result = true;
            mExoPlayer.setPlaybackParameters(new PlaybackParameters(fRate));
        }

        return result;


    }

    /**
     * Codec string of the current video format, or "No Video" when no video format is selected.
     */
    @Override
    public String getVideoCodecName() {
        Log.d(TAG, "getVideoCodecName");

        Format format = mExoPlayer.getVideoFormat();
        if (format == null) {
            return "No Video";
        }

        return format.codecs;
    }

    /**
     * Buffered position in player ms, not shifted by the section start or live baseline the way
     * getCurrentPosition is.
     */
    @Override
    public int getCachedDuration() {
        Log.d(TAG, "getCachedDuration:" + mExoPlayer.getBufferedPosition());
        return (int)mExoPlayer.getBufferedPosition();
    }

    /**
     * Tears down the current player and prepares the next playlist item on a new one, using the
     * same loopback URL form as mPrepareRunnable; on the last item it does nothing.
     */
    @Override
    public void skip(){
        Log.d(TAG, "skip");

        if (mCurIndex + 1 < mTotalListCount) {
            if (mExoPlayer != null) {
                stopCurrentTimeSender();
                mExoPlayer.removeListener(mPlayerEventListener);
                mExoPlayer.removeVideoListener(mVideoListener);
                mExoPlayer.release();
                mExoPlayer = null;
                // The server is told the old item stopped before the index moves on.
                mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
            }

            mCurIndex = mCurIndex + 1;
            mUri = Uri.parse(String.format("http://127.0.0.1:%d/%d?type=%d",
                    mServerPort, mCurIndex, BratetixMediaServer.MEDIA_TYPE_STREAM));
            prepareAsync_l();
        }
    }

    /**
     * Seconds; the retry window uses the new value at once, while the server receives the value
     * only in initialize.
     */
    @Override
    public boolean setNetworkTimeout(int timeoutSec)
    {
        Log.d(TAG, "setNetworkTimeout");
        mNetworkTimeout = timeoutSec;

        return true;
    }

    /**
     * The buffering ratio cannot be changed here; the call always returns false.
     */
    @Override
    public boolean setBufferingRatio(int percent)
    {
        Log.d(TAG, "setBufferingRatio");

        return false;
    }

    /**
     * Shared by every parcel request: rewinds the request so the server reads it from the start,
     * rewinds the reply so callers read it from the start, and turns a nonzero result into an
     * exception that is only logged. Callers therefore get no failure signal and judge success by
     * the reply contents.
     */
    public void invoke(Parcel request, Parcel reply) {
        try {
            request.setDataPosition(0);
            int result = mBratetixMediaServer.invoke(request, reply);
            if (reply != null) {
                reply.setDataPosition(0);
            }
            if (result != 0) {
                throw new RuntimeException("failure code: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoRending(boolean rendering) {
        // Has Not Support
        Log.d(TAG, "setVideoRending");
    }

    /**
     * Sends the flag to the server as 1 for true and 0 for false.
     */
    @Override
    public void setLmsOffDownloadContent(boolean appUsed) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT);
            if (appUsed) {
                request.writeInt(1);
            } else {
                request.writeInt(0);
            }

            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * The flag goes to the server as 1 or 0, as in setLmsOffDownloadContent.
     */
    @Override
    public void setNotifyLastReport(boolean sync) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_SET_NOTIFY_LAST_REPORT);
            if (sync) {
                request.writeInt(1);
            } else {
                request.writeInt(0);
            }

            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setAudioDelay(int msec) {
        // ExoPlayer 2.14.2 has no audio delay.
    }

    /**
     * Report request: INVOKE_ID_REPORT, the capture subtype, then the process and package names,
     * in the order the server reads them.
     */
    @Override
    protected void reportCaptureProcess(final String processName, final String packageName) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_REPORT);
            request.writeInt(REPORT_CAPTURE_PROCESS_DETECT);
            request.writeString(processName);
            request.writeString(packageName);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public String getPlayerName() {
        return "ExoMediaPlayer";
    }

    @Override
    public int getPlayerType() {
        return Utils.PLAYER_TYPE_EXO;
    }

    @Override
    public String getVersion() {
        return "2020.11.02_r1";
    }

    @Override
    public boolean supportPlaybackrateControl() {
        return true;
    }
}
