/*
 * Wraps the platform media player and drives a local media server that feeds it, talks to, and
 * reports state to. Commands go to the server as Parcel requests through invoke(), and the server
 * sends events back as messages to EventHandler, which forwards them to the SDK listeners. Media
 * plays either straight from a URI after setMediaInfo(), or from a playlist the server loads and
 * serves over loopback HTTP URLs, one per item index. The call order is setBratetixStorage(),
 * optionally setMediaInfo(), initialize(), a setDataSource call, prepareAsync(), then start().
 * Once prepared, the content info cached from the server sets the play section, which offsets
 * seeks, positions and duration, and a 100 ms runnable reports the playback time to the server.
 */
package com.bratetix.sdk.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single platform player at a time; skip() replaces it with a fresh instance for each
 * later playlist item. Shared state is the play section in mBratetixContent, the playlist cursor
 * (mCurIndex, mTotalListCount) and mSeeking, which the prepare, seek, completion and timer paths
 * all read.
 */
class NativeMediaPlayer extends MediaPlayerBase
{
    private static final String TAG = "NativeMediaPlayer";
    /**
     * setPlayingRate() refuses any rate above this, so 2.0 is accepted and 2.1 returns false.
     */
    private static final float MAX_PLAYBACK_RATE = 2.0f;

    private Context mContext;
    private VideoWindowImpl mVideoWindowImpl;
    private BratetixMediaServer mBratetixMediaServer;
    private int mServerPort;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this object; mPrepareRunnable and mCurrentTimeSender both run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Reassigned by skip(), so code must read the field each time instead of keeping its own
     * reference.
     */
    private android.media.MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Only stored here; it becomes the music stream volume when setMute(false) is called, and
     * stays 0 until setVolumeLevel() is called.
     */
    private int mVolumeLevel;
    /**
     * Set in onPrepared to the section length when a play section exists, otherwise to the
     * platform duration; it is 0 before preparation.
     */
    private int mDuration;
    /**
     * Filled by getContentInfo_l() after preparation; until then its section end is whatever the
     * default is, and the section offsets only apply when the end is above 0.
     */
    private BratetixContent mBratetixContent;

    /**
     * A non-null value makes prepareAsync() go through mPrepareRunnable; release() clears it.
     */
    private String mUri;
    /**
     * Number of playlist items; set to 1 in direct mode or to the server's loadPlayList() result
     * in proxy mode.
     */
    private int mTotalListCount;
    /**
     * Index of the item now playing; it is used as the path segment of the loopback URL, and
     * skip() advances it.
     */
    private int mCurIndex;
    /**
     * Set only by setMediaInfo(); when true the server is started without proxying and mUri is
     * given to the platform player as is.
     */
    private boolean mNoProxy;
    private String mMediaInfo;
    /**
     * True between seekTo() and the seek-complete callback; while it is set the timer stops
     * pushing the current time to the server.
     */
    private boolean mSeeking;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnTimedTextDetectListener mOnTimedTextDetectListener;
    private OnTimedTextListener mOnTimedTextListener;
    private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;
    private EventHandler mEventHandler;
    /**
     * Kept so that skip() can attach the replacement player to the same display.
     */
    private SurfaceHolder mSurfaceHolder;

    private BratetixStorage mBratetixStorage;

    /**
     * Uses the caller's looper for server events if the calling thread has one, otherwise the main
     * looper. The native listeners are attached before any data source is set, so no callback is
     * missed.
     */
    protected NativeMediaPlayer(Context context, VideoWindowImpl videoWindow, int serverPort)
    {
        super(context);

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mContext = context;
        mVideoWindowImpl = videoWindow;
        mServerPort = serverPort;

        mMediaPlayer = new android.media.MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mNativePreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mNativeVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mNativeCompletionListener);
        mMediaPlayer.setOnErrorListener(mNativeErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mNativeBufferingUpdateListener);
        mMediaPlayer.setOnInfoListener(mNativeInfoListener);
        mMediaPlayer.setOnSeekCompleteListener(mNativeSeekCompleteListener);

        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        mBratetixContent = new BratetixContent();
    }

    /**
     * Runs the server's messages, and the error messages this class posts itself, on the chosen
     * looper. Its own mMediaPlayer field hides the outer one, so every listener here receives the
     * NativeMediaPlayer wrapper rather than the platform player.
     */
    private class EventHandler extends Handler
    {
        private NativeMediaPlayer mMediaPlayer;

        public EventHandler(NativeMediaPlayer mp, Looper looper)
        {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));

            switch (msg.what) {
                // For info messages arg1 chooses the kind: the three bookmark kinds go to the
                // bookmark listener and every other code goes to the info listener.
                case MEDIA_INFO:
                    switch (msg.arg1) {
                        case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                        case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                        case MEDIA_INFO_BOOKMARK_INFO_DELETED:
                            if (mBratetixPlayerBookmarkListener != null) {
                                switch (msg.arg1) {
                                    case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                                        // arg2 equal to 1 means a bookmark was added. An empty
                                        // list with no addition is not reported, so the listener
                                        // never sees an empty, unchanged list.
                                        boolean isAdded = (msg.arg2 == 1) ? true : false;
                                        // A synchronous invoke to the server. If it fails, the
                                        // RuntimeException from invoke() propagates out of
                                        // handleMessage.
                                        List<BratetixBookmark> bratetixBookmarkList = getBratetixBookmark();
                                        if (!bratetixBookmarkList.isEmpty() || isAdded) {
                                            mBratetixPlayerBookmarkListener.onBookmark(bratetixBookmarkList, isAdded);
                                        }
                                        break;
                                    case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                                        // low 27 bits carry the position, bit 27 carries the flag
                                        int position = 0x7ffffff & msg.arg2;
                                        // For example, arg2 = 0x8000000 + 90000 gives position
                                        // 90000 with isLinear true, and arg2 = 90000 gives
                                        // position 90000 with isLinear false.
                                        boolean isLinear = ((msg.arg2 & 0x8000000) == 0x8000000) ? true : false;

                                        mBratetixPlayerBookmarkListener.onBookmarkUpdated(position, isLinear);
                                        break;
                                    case MEDIA_INFO_BOOKMARK_INFO_DELETED:
                                        // Reuses the locals declared in the UPDATED case, which is
                                        // allowed because the switch cases share one scope.
                                        position = 0x7ffffff & msg.arg2;
                                        isLinear = ((msg.arg2 & 0x8000000) == 0x8000000) ? true : false;

                                        mBratetixPlayerBookmarkListener.onBookmarkDeleted(position, isLinear);
                                        break;
                                }
                            }
                            break;
                        default:
                            if (mOnInfoListener != null) {
                                switch (msg.arg1) {
                                    // Server buffering start and end get their own callbacks; any
                                    // other info code is passed unchanged to onInfo.
                                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                        Log.w(TAG, "mediaplayer buffering start");
                                        mOnInfoListener.onBufferingStart(mMediaPlayer);
                                        break;
                                    case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                        Log.w(TAG, "mediaplayer buffering end");
                                        mOnInfoListener.onBufferingEnd(mMediaPlayer);
                                        break;
                                    default:
                                        mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                                }
                            }
                            break;
                    }
                    break;

                case MEDIA_INFO_TIMED_TEXT_DETECTED:
                    if (mOnTimedTextDetectListener != null) {
                        mOnTimedTextDetectListener.onTimedTextDetect(mMediaPlayer, msg.arg1);
                    }

                    break;

                // A null payload is passed on as null text. A Parcel is decoded and recycled
                // before the callback, so the listener never holds it. Payloads of any other type
                // are dropped.
                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener == null) {
                        break;
                    }

                    if (msg.obj == null) {
                        mOnTimedTextListener.onTimedText(mMediaPlayer, null);
                    } else if (msg.obj instanceof Parcel) {
                        Parcel parcel = (Parcel) msg.obj;
                        String text = getTextInParcel(parcel);
                        parcel.recycle();

                        mOnTimedTextListener.onTimedText(mMediaPlayer, text);
                    }

                    break;

                // When there is no error listener, or it returns false, the completion listener is
                // called so the client still sees playback end.
                case MEDIA_ERROR:
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    boolean error_was_handled = false;

                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                    }

                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Reads the parcel from its start. The first int is a key: a global setting yields null. A
     * local setting must be followed by a start-time tag and value, a text-struct tag, the
     * encoding name bytes and the text bytes. Any mismatched tag, an empty parcel, empty text or
     * an unknown encoding returns null.
     */
    private String getTextInParcel(Parcel reply) {
        reply.setDataPosition(0);

        if (reply.dataAvail() == 0) {
            return null;
        }

        String text = null;

        int c = reply.readInt();

        if (c != KEY_LOCAL_SETTING) {
            switch (c) {
                case KEY_GLOBAL_SETTING:
                    break;
                default:
                    Log.d(TAG, "Invalid timed text key found: " + c);
                    return null;
            }
        } else {
            if (reply.readInt() != KEY_START_TIME) {
                return null;
            }

            // The start time value is read only to move past it to the next tag.
            reply.readInt();

            if (reply.readInt() != KEY_STRUCT_TEXT) {
                return null;
            }

            byte[] bEncodingType = reply.createByteArray();
            byte[] bytes = reply.createByteArray();
            if (bytes != null && bytes.length != 0) {
                try {
                    // The encoding name is turned into a String with the platform default charset
                    // and then used as the charset for the text bytes.
                    text = new String(bytes, new String(bEncodingType));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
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
     * Must come before initialize(), because initialize() reads mNoProxy to start the server and
     * forwards mMediaInfo only when it is non-null.
     */
    protected void setMediaInfo(String mediaInfo) {
        mNoProxy = true;
        mMediaInfo = mediaInfo;
    }

    @Override
    protected void initialize() {
        // setBratetixStorage() must already have been called, or the storage call below fails on
        // null. The order matters: the server exists, is started and has storage before any
        // invoke() is sent.
        mBratetixMediaServer = new BratetixMediaServer(mContext, mEventHandler, mServerPort);
        // Proxy mode is on unless setMediaInfo() switched it off.
        mBratetixMediaServer.start(!mNoProxy);
        mBratetixMediaServer.setStorageManager(mBratetixStorage.getNativeInstance());

        if (mNoProxy && mMediaInfo != null) {
            mBratetixMediaServer.setMediaInfo(mMediaInfo);
        }

        // One request and one reply parcel are reused for three commands. Each request is
        // rewritten from position 0, and invoke() rewinds both parcels.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_DEVICE_GUID);
            request.writeString(Utils.getPlayerId(mContext));
            request.writeString(Utils.getPlayerIdMd5(mContext));
            request.writeString(Utils.getPlayerIdSha1(mContext));
            // If any invoke fails it throws, the catch below logs it, and the commands after it
            // are skipped.
            invoke(request, reply);

            // The storage path is the app's own directory under external storage, built from the
            // package name.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + mContext.getPackageName();

            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_STORAGE_PATH);
            request.writeString(path);
            invoke(request, reply);

            //set user agent string
            request.setDataPosition(0);
            request.writeInt(INVOKE_ID_SET_USER_AGENT);
            request.writeString(mUserAgent);
            invoke(request, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder is remembered so that skip() can give the same display to the next player.
        mSurfaceHolder = holder;
        mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    @TargetApi(16)
    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    /**
     * Only forgets the holder so that skip() no longer attaches it; the current player's display
     * is not changed.
     */
    @Override
    public void destroyDisplay() {
        mSurfaceHolder = null;
    }

    @Override
    protected void setBratetixStorage(BratetixStorage bratetixStorage) {
        mBratetixStorage = bratetixStorage;
    }

    /**
     * Only records the URL. The data source is applied later by mPrepareRunnable, which
     * prepareAsync() picks because mUri is no longer null.
     */
    @Override
    public void setDataSourceByUrl(String strUrl, String param) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mUri = strUrl;
    }

    @Override
    public void setDataSourceByKey(String mckKey, String param) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        ArrayList<BratetixContent> contents = mBratetixStorage.getDownloadContentList();

        int index = -1;

        for (BratetixContent content : contents) {
            Log.d(TAG, String.format("setDataSourceByKey in mck '%s' list mck '%s' index %d",
                    mckKey, content.getMediaContentKey(), content.getUriIndex()));

            if (content.getMediaContentKey().equals(mckKey)) {
                index = content.getUriIndex();
                break;
            }
        }

        contents.clear();

        String bookmarkUrl = String.format("http://127.0.0.1:%d/%d?type=%d",
                mServerPort, index, BratetixMediaServer.MEDIA_TYPE_DOWNLOAD);

        // mUri is not set here, so prepareAsync() prepares the platform player directly, as long
        // as setDataSourceByUrl() was not called before.
        mMediaPlayer.setDataSource(bookmarkUrl);
    }

    /**
     * Runs on mHandler. In direct mode the playlist is one item played from mUri. In proxy mode
     * the server loads the playlist and item 0 is played through its loopback URL. A count of 0 or
     * less is posted as MEDIA_ERROR with that count as the extra code; for example a result of -3
     * reaches onError with MEDIA_ERROR_UNKNOWN and -3.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        public void run() {
            if (mUri != null) {
                if (mNoProxy) {
                    mTotalListCount = 1;
                    mCurIndex = 0;
                    try {
                        mMediaPlayer.setDataSource(mUri);
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Goes through EventHandler, so onError and possibly onCompletion run on
                        // the handler's looper. In direct mode only IOException is caught here.
                        Message m = mEventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                        mEventHandler.sendMessage(m);
                    }
                } else {
                    mTotalListCount = mBratetixMediaServer.loadPlayList(mUri);

                    if (mTotalListCount > 0) {
                        mCurIndex = 0;

                        String strUrl = String.format("http://127.0.0.1:%d/%d?type=%d",
                                mServerPort, mCurIndex, BratetixMediaServer.MEDIA_TYPE_STREAM);

                        try {
                            mMediaPlayer.setDataSource(strUrl);
                            mMediaPlayer.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Reported as in direct mode.
                            Message m = mEventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                            mEventHandler.sendMessage(m);
                        }
                    } else {
                        Message m = mEventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, mTotalListCount);
                        mEventHandler.sendMessage(m);
                    }
                }
            }
        }
    };


    /**
     * Both paths end in mNativePreparedListener. The posted path sets the data source on a later
     * turn of the looper, not inside this call.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mUri == null) {
            mMediaPlayer.prepareAsync();
        } else {
            mHandler.post(mPrepareRunnable);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        mMediaPlayer.start();
        mHandler.removeCallbacks(mCurrentTimeSender);
        mHandler.post(mCurrentTimeSender);
        mBratetixMediaServer.setState(BratetixMediaServer.STATE_PLAY);
    }

    @Override
    public void stop() throws IllegalStateException {
        // Stops the time reports; start() restarts them.
        mMediaPlayer.stop();
        mHandler.removeCallbacks(mCurrentTimeSender);
        mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
    }

    @Override
    public void pause() throws IllegalStateException {
        // The server is told about the pause before the platform player pauses. The timer keeps
        // running while paused and keeps reporting the unchanged position.
        mBratetixMediaServer.setState(BratetixMediaServer.STATE_PAUSE);
        mMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean state) {
        mMediaPlayer.setScreenOnWhilePlaying(state);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getPlayAt() {
        return mBratetixMediaServer.getPlayAt();
    }

    @Override
    public String getErrorString(int errorCode) {
        return mBratetixMediaServer.getErrorString();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * The argument is relative to the play section when one exists. With a section of 60000–120000
     * ms, seekTo(5000) seeks the platform player to 65000. The timer stops here and onSeekComplete
     * restarts it.
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mSeeking = true;
        if (mBratetixContent.getPlaySectionEnd() > 0) {
            msec += mBratetixContent.getPlaySectionStart();
        }

        mMediaPlayer.seekTo(msec);
        mHandler.removeCallbacks(mCurrentTimeSender);
    }

    @Override
    public void seekToExact(int msec) throws IllegalStateException {
        seekTo(msec);
    }

    /**
     * The reverse of seekTo's offset: with section start 60000, a platform position of 62000 gives
     * 2000, and 59000 gives -1000, which is clamped to 0.
     */
    @Override
    public int getCurrentPosition() {
        int position = mMediaPlayer.getCurrentPosition();
        if (mBratetixContent.getPlaySectionEnd() > 0) {
            position -= mBratetixContent.getPlaySectionStart();
        }

        return position < 0 ? 0 : position;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    /**
     * Stops the timer before releasing the player so the runnable cannot query a released player,
     * then stops the server and drops the listeners and the URI.
     */
    @Override
    public void release() {
        mHandler.removeCallbacks(mCurrentTimeSender);
        mMediaPlayer.release();
        mBratetixMediaServer.stop();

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
        release();
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolumeLevel(int level) {
        mVolumeLevel = level;
    }

    /**
     * Changes the device's music stream volume, with flags 0 so no volume UI is shown. Unmuting
     * sets the stored level, which is 0 if setVolumeLevel() was never called.
     */
    @Override
    public void setMute(boolean mute) {
        if (mute) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel, 0);
        }
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    /**
     * This player exposes no track list; every call throws.
     */
    @Override
    public MediaPlayerBase.TrackInfo[] getTrackInfo() throws IllegalStateException {
        throw new UnsupportedOperationException();
    }

    /**
     * The reply is an int success flag followed by XML bytes. It never returns null: a failed
     * reply or a null parse result gives an empty list. A failed invoke throws after the parcels
     * are recycled.
     */
    private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List<BratetixBookmark> bratetixBookmarkList = null;

        try {
            request.writeInt(INVOKE_ID_GET_BOOKMARK_INFO);
            invoke(request, reply);
            boolean isSuccess = (reply.readInt() == 1) ? true : false;

            if (isSuccess) {
                byte[] encodedXml = reply.createByteArray();
                // The XML bytes are decoded with the platform default charset.
                bratetixBookmarkList = BratetixBookmark.getBookmarkInfo(new String(encodedXml));
            }
        } finally {
            request.recycle();
            reply.recycle();
        }

        if (bratetixBookmarkList == null) {
            bratetixBookmarkList = new ArrayList<>();
        }

        return bratetixBookmarkList;
    }

    @Override
    public void updateBratetixBookmark(int pos, String mediaContentKey) throws IllegalStateException {
        Log.d(TAG, "updateBookmarkInfo");
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_UPDATE_BOOKMARK_INFO);
            // The server takes whole seconds; integer division rounds down, so 65999 ms becomes
            // 65.
            request.writeInt(pos / 1000);
            request.writeString(mediaContentKey);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    @Override
    public void deleteBratetixBookmark(int pos) throws IllegalStateException {
        Log.d(TAG, "deleteBookmarkInfo");
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_DELETE_BOOKMARK_INFO);
            // Same seconds conversion as updateBratetixBookmark, so a delete matches only positions
            // in the same whole second.
            request.writeInt(pos / 1000);
            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Fills mBratetixContent from the server. The reads must follow the exact order in which the
     * server writes its fields; one extra or missing read shifts every field after it. Any
     * exception is only logged and leaves the fields filled so far.
     */
    private void getContentInfo_l() {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_GET_CONTENT_INFO);
            invoke(request, reply);
            // Anything but 1 counts as failure and leaves mBratetixContent as it was.
            boolean isSuccess = (reply.readInt() == 1) ? true : false;

            if (isSuccess) {
                String company = new String(reply.createByteArray());
                String course = new String(reply.createByteArray());
                String subCourse = new String(reply.createByteArray());
                String teacher = new String(reply.createByteArray());
                String thumbnailPath = new String(reply.createByteArray());
                String screenShotPath = new String(reply.createByteArray());
                String mediaContentKeyMD5 = new String(reply.createByteArray());
                String mediaContentKey = new String(reply.createByteArray());
                String uploadKey = new String(reply.createByteArray());
                String synopsis = new String(reply.createByteArray());
                int playtime = reply.readInt();
                int duration = reply.readInt();
                int downloadPercent = reply.readInt();
                int vmCheck = reply.readInt();
                String mediaUrl = new String(reply.createByteArray());
                int playSectionStart = reply.readInt();
                int playSectionEnd = reply.readInt();
                int disablePlayRate = reply.readInt();
                int xmlSeekableEnd = reply.readInt();
                String captionStyle = new String(reply.createByteArray());
                int forceNScreen = reply.readInt();
                int mute = reply.readInt();
                int disableTvOut = reply.readInt();
                int intro = reply.readInt();
                int seekable = reply.readInt();
                int skipSec = reply.readInt();
                int isLive = reply.readInt();
                int isVr = reply.readInt();
                int hasWaterMark = reply.readInt();
                int isThumbnailEnable = reply.readInt();
                int isThumbnailDownloadSync = reply.readInt();
                String videoWaterMarkCode = new String(reply.createByteArray());
                int videoWaterMarkAlpha = reply.readInt();
                int videoWaterMarkFontSize = reply.readInt();
                int videoWaterMarkFontColor = reply.readInt();
                int videoWaterMarkShowTime = reply.readInt();
                int videoWaterMarkHideTime = reply.readInt();
                int videoWaterMarkSpace = reply.readInt();
                int videoWaterMarkRandom = reply.readInt();
                String skinString = new String(reply.createByteArray());

                // All values are read into locals before any setter runs, so an exception while
                // reading them changes nothing; only a failure in the subtitle loop below leaves a
                // partial update.
                mBratetixContent.setCompany(company);
                mBratetixContent.setCourse(course);
                mBratetixContent.setSubCourse(subCourse);
                mBratetixContent.setTeacher(teacher);
                mBratetixContent.setScreenShotPath(screenShotPath);
                mBratetixContent.setThumbnailPath(thumbnailPath);
                mBratetixContent.setMediaContentKey(mediaContentKey);
                mBratetixContent.setMediaContentKeyMD5(mediaContentKeyMD5);
                mBratetixContent.setUploadFileKey(uploadKey);
                mBratetixContent.setSynopsis(synopsis);

                mBratetixContent.setPlaytime(playtime);
                mBratetixContent.setDuration(duration);
                mBratetixContent.setDownloadPercent(downloadPercent);
                // Int flags become booleans by equality with 1, so a value such as 2 is stored as
                // false.
                mBratetixContent.setVmCheck(vmCheck == 1);
                mBratetixContent.setMediaUrl(mediaUrl);
                mBratetixContent.setPlaySectionStart(playSectionStart);
                mBratetixContent.setPlaySectionEnd(playSectionEnd);
                mBratetixContent.setDisablePlayRate(disablePlayRate == 1);
                mBratetixContent.setSeekableEnd(xmlSeekableEnd);
                mBratetixContent.setCaptionStyle(captionStyle);
                mBratetixContent.setForceNScreen(forceNScreen == 1);
                mBratetixContent.setMute(mute == 1);
                mBratetixContent.setDisableTvOut(disableTvOut == 1);
                mBratetixContent.setIntro(intro == 1);
                mBratetixContent.setSeekable(seekable == 1);
                mBratetixContent.setSkipSec(skipSec);
                mBratetixContent.setLive(isLive == 1);
                mBratetixContent.setVr(isVr == 1);

                mBratetixContent.setHasWaterMark(hasWaterMark == 1);
                mBratetixContent.setThumbnailEnable(isThumbnailEnable == 1);
                mBratetixContent.setThumbnailThread(isThumbnailDownloadSync == 1);
                mBratetixContent.setVideoWaterMarkCode(videoWaterMarkCode);
                mBratetixContent.setVideoWaterMarkAlpha(videoWaterMarkAlpha);
                mBratetixContent.setVideoWaterMarkFontSize(videoWaterMarkFontSize);
                mBratetixContent.setVideoWaterMarkFontColor(videoWaterMarkFontColor);
                mBratetixContent.setVideoWaterMarkShowTime(videoWaterMarkShowTime);
                mBratetixContent.setVideoWaterMarkHideTime(videoWaterMarkHideTime);
                mBratetixContent.setVideoWaterMarkSpace(videoWaterMarkSpace);
                mBratetixContent.setVideoWaterMarkRandom(videoWaterMarkRandom == 1);
                mBratetixContent.setSkinString(skinString);

                // Subtitles are appended to mBratetixContent. Each read adds entries rather than
                // replacing them.
                int size = reply.readInt();
                // Each entry is three byte arrays in the order name, URL, language code; a size of
                // 0 or less reads nothing more.
                for (int i = 0; i < size; i++) {
                    String subtitleName = new String(reply.createByteArray());
                    String subtitleUrl = new String(reply.createByteArray());
                    String languageCode = new String(reply.createByteArray());

                    mBratetixContent.addSubtitleInfo(subtitleName, subtitleUrl, languageCode);
                }
            } else {
                Log.e(TAG, "get ContentInfo error!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * Copies the content info cached at the last preparation into the caller's object and always
     * returns true. Before preparation it copies the defaults.
     */
    @Override
    public boolean getBratetixContent(BratetixContent bratetixContent) throws IllegalStateException {
        bratetixContent.setCompany(mBratetixContent.getCompany());
        bratetixContent.setCourse(mBratetixContent.getCourse());
        bratetixContent.setSubCourse(mBratetixContent.getSubCourse());
        bratetixContent.setTeacher(mBratetixContent.getTeachar());
        bratetixContent.setScreenShotPath(mBratetixContent.getScreenShotPath());
        bratetixContent.setThumbnailPath(mBratetixContent.getThumbnailPath());
        bratetixContent.setMediaContentKey(mBratetixContent.getMediaContentKey());
        bratetixContent.setMediaContentKeyMD5(mBratetixContent.getMediaContentKeyMD5());
        bratetixContent.setUploadFileKey(mBratetixContent.getUploadFileKey());
        bratetixContent.setSynopsis(mBratetixContent.getSynopsis());

        bratetixContent.setPlaytime(mBratetixContent.getPlaytime());
        bratetixContent.setDuration(mBratetixContent.getDuration());
        bratetixContent.setDownloadPercent(mBratetixContent.getDownloadPercent());
        bratetixContent.setVmCheck(mBratetixContent.isVmCheck());
        bratetixContent.setMediaUrl(mBratetixContent.getMediaUrl());
        bratetixContent.setPlaySectionStart(mBratetixContent.getPlaySectionStart());
        bratetixContent.setPlaySectionEnd(mBratetixContent.getPlaySectionEnd());
        bratetixContent.setDisablePlayRate(mBratetixContent.getDisablePlayRate());
        bratetixContent.setSeekableEnd(mBratetixContent.getSeekableEnd());
        bratetixContent.setCaptionStyle(mBratetixContent.getCaptionStyle());
        bratetixContent.setForceNScreen(mBratetixContent.getForceNScreen());
        bratetixContent.setMute(mBratetixContent.getMute());
        bratetixContent.setDisableTvOut(mBratetixContent.getDisableTvOut());

        bratetixContent.setIntro(mBratetixContent.isIntro());
        bratetixContent.setSeekable(mBratetixContent.getSeekable());
        bratetixContent.setSkipSec(mBratetixContent.getSkipSec());
        bratetixContent.setLive(mBratetixContent.isLive());
        bratetixContent.setVr(mBratetixContent.isVr());

        bratetixContent.setHasWaterMark(mBratetixContent.getHasWaterMark());
        bratetixContent.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
        bratetixContent.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
        bratetixContent.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
        bratetixContent.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
        bratetixContent.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
        bratetixContent.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
        bratetixContent.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
        bratetixContent.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
        bratetixContent.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
        bratetixContent.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());
        bratetixContent.setSkinString(mBratetixContent.getSkinString());

        // Subtitles are appended, so filling the same target twice duplicates its entries.
        for (BratetixContent.SubtitleInfo subtitleInfo : mBratetixContent.getSubtitleInfo()) {
            bratetixContent.addSubtitleInfo(subtitleInfo.name, subtitleInfo.url, subtitleInfo.languageCode);
        }

        return true;
    }

    /**
     * Sent without a reply parcel; invoke() accepts null and throws a RuntimeException if the
     * server refuses the path.
     */
    @Override
    public void addTimedTextSource(String path) throws IOException, IllegalArgumentException, IllegalStateException,
            RuntimeException {
        Parcel request = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_ADD_EXTERNAL_SOURCE);
            request.writeString(path);
            invoke(request, null);
        } finally {
            request.recycle();
        }
    }

    /**
     * The context is not used; the URI's string form is sent as the path.
     */
    @Override
    public void addTimedTextSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            IllegalStateException {
        addTimedTextSource(uri.toString());
    }

    /**
     * Fire-and-forget like addTimedTextSource; the server interprets the index.
     */
    @Override
    public void selectTrack(int index) throws IllegalStateException {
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
     * Below API 23 it returns false and changes nothing.
     */
    @Override
    public boolean setPlayingRate(float rate) throws IllegalStateException {
        //playback rate control needs SDK version 23 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rate > MAX_PLAYBACK_RATE) {
                return false;
            }

            // Starts from the player's current parameters so only the speed changes.
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            params.setSpeed(rate);
            mMediaPlayer.setPlaybackParams(params);

            return true;
        }
        return false;
    }

    /**
     * Moves to the next playlist item by releasing the current player and building a new one; on
     * the last item it does nothing. With 3 items and mCurIndex 1 it plays index 2; at index 2 the
     * check 3 < 3 fails.
     */
    @Override
    public void skip() {
        if (mCurIndex + 1 < mTotalListCount) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mHandler.removeCallbacks(mCurrentTimeSender);
                // The server sees STOP for the old item before the next one is prepared.
                mBratetixMediaServer.setState(BratetixMediaServer.STATE_STOP);
            }

            // A new instance has no listeners, so every native callback must be attached again, or
            // the next item's prepare and completion events would be lost.
            mMediaPlayer = new android.media.MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mNativePreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mNativeVideoSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mNativeCompletionListener);
            mMediaPlayer.setOnErrorListener(mNativeErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mNativeBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mNativeInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mNativeSeekCompleteListener);

            // Only the stored SurfaceHolder is reattached.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }

            mCurIndex++;

            String strUrl = String.format("http://127.0.0.1:%d/%d?type=%d",
                    mServerPort, mCurIndex, BratetixMediaServer.MEDIA_TYPE_STREAM);

            try {
                mMediaPlayer.setDataSource(strUrl);

                //reset the playing rate to 1.0(normal) for the next item
                setPlayingRate(1.0f);

                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // The old player is gone, so the failure is reported as an error event.
                Message m = mEventHandler.obtainMessage(MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                mEventHandler.sendMessage(m);
            }
        }
    }

    /**
     * Every 100 ms it checks the raw platform position against the section end. For example, with
     * end 120000 and position 120050 it fires completion and stops rescheduling. Otherwise it
     * reports the raw, not section-relative, position to the server unless a seek is pending, then
     * schedules itself again.
     */
    private Runnable mCurrentTimeSender = new Runnable() {
        public void run() {
            int endTime = mBratetixContent.getPlaySectionEnd();
            if (endTime > 0 && mMediaPlayer.getCurrentPosition() > endTime) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(NativeMediaPlayer.this);
                }
            } else {
                if (!mSeeking) {
                    mBratetixMediaServer.setCurrentTime(mMediaPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(mCurrentTimeSender, CHECK_CURRENT_TIME_INTERVAL);
            }
        }
    };

    /**
     * Delay in milliseconds between the timer's runs.
     */
    private final int CHECK_CURRENT_TIME_INTERVAL = 100;

    /**
     * Content info must be fetched first, because its play section decides the duration and the
     * starting seek.
     */
    android.media.MediaPlayer.OnPreparedListener mNativePreparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        public void onPrepared(android.media.MediaPlayer mp) {
            getContentInfo_l();
            mBratetixMediaServer.setState(BratetixMediaServer.STATE_INIT);

            if (mBratetixContent.getPlaySectionEnd() > 0) {
                // For example, section 60000–120000 gives a duration of 60000, and seekTo(0) below
                // moves playback to 60000.
                mDuration = mBratetixContent.getPlaySectionEnd() - mBratetixContent.getPlaySectionStart();
                // A section starting at 0 needs no seek, since playback already begins there.
                if (mBratetixContent.getPlaySectionStart() > 0) {
                    seekTo(0);
                }
            } else {
                mDuration = mp.getDuration();
            }

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(NativeMediaPlayer.this);
            }

            Parcel request = Parcel.obtain();

            try {
                // Asks the server to check bookmarks now that the content is known; its answers
                // arrive later as bookmark info messages on EventHandler. A failed invoke throws
                // out of this callback.
                request.writeInt(INVOKE_ID_CHECK_BOOKMARK_INFO);
                invoke(request, null);
            } finally {
                request.recycle();
            }
        }
    };

    android.media.MediaPlayer.OnVideoSizeChangedListener mNativeVideoSizeChangedListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(NativeMediaPlayer.this, width, height);
            }
        }
    };

    /**
     * The final position is reported first. With items left the next one starts and the client is
     * not told; only the last item stops the timer and notifies completion.
     */
    android.media.MediaPlayer.OnCompletionListener mNativeCompletionListener = new android.media.MediaPlayer.OnCompletionListener() {
        public void onCompletion(android.media.MediaPlayer mp) {
            mBratetixMediaServer.setCurrentTime(mMediaPlayer.getCurrentPosition());
            if (mCurIndex + 1 < mTotalListCount) {
                skip();
            } else {
                mHandler.removeCallbacks(mCurrentTimeSender);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(NativeMediaPlayer.this);
                }
            }
        }
    };

    /**
     * While playlist items remain, an error moves on to the next item and returns false. On the
     * last item the SDK error listener decides the return value, and without one it returns false.
     */
    android.media.MediaPlayer.OnErrorListener mNativeErrorListener = new android.media.MediaPlayer.OnErrorListener() {
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            if (mCurIndex + 1 < mTotalListCount) {
                skip();
            } else {
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError(NativeMediaPlayer.this, what, extra);
                }
            }
            return false;
        }
    };

    android.media.MediaPlayer.OnBufferingUpdateListener mNativeBufferingUpdateListener = new android.media.MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(NativeMediaPlayer.this, percent);
            }
        }
    };

    /**
     * Native info codes, including buffering start and end, all go to onInfo; the dedicated
     * buffering callbacks are only reached through server messages in EventHandler.
     */
    android.media.MediaPlayer.OnInfoListener mNativeInfoListener = new android.media.MediaPlayer.OnInfoListener() {
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(NativeMediaPlayer.this, what, extra);
            }

            return false;
        }
    };


    /**
     * Reports the raw landing position to the server and restarts the timer after one interval.
     * mSeeking is cleared last, so the restarted timer reports again.
     */
    android.media.MediaPlayer.OnSeekCompleteListener mNativeSeekCompleteListener = new android.media.MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(android.media.MediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(NativeMediaPlayer.this);
            }

            mBratetixMediaServer.setSeekedTime(mMediaPlayer.getCurrentPosition());
            mHandler.removeCallbacks(mCurrentTimeSender);
            mHandler.postDelayed(mCurrentTimeSender, CHECK_CURRENT_TIME_INTERVAL);

            mSeeking = false;
        }
    };

    /**
     * Rewinds the request so the server reads from the start, and rewinds the reply so the caller
     * reads from the start. Any non-zero result throws, for example "failure code: -1". The reply
     * may be null for commands that need no answer.
     */
    public void invoke(Parcel request, Parcel reply) {
        request.setDataPosition(0);

        int result = mBratetixMediaServer.invoke(request, reply);

        if (reply != null) {
            reply.setDataPosition(0);
        }

        if ( result != 0 ) {
            throw new RuntimeException("failure code: " + result);
        }
    }

    /**
     * Uses the same API 23 check as setPlayingRate(), so it answers true exactly when that method
     * can change the speed.
     */
    @Override
    public boolean supportPlaybackrateControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag is sent as an int, 1 or 0, after the command id.
     */
    @Override
    public void setLmsOffDownloadContent(boolean on) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT);

            if (on) {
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
     * Same encoding as setLmsOffDownloadContent: the command id, then 1 or 0.
     */
    @Override
    public void setNotifyLastReport(boolean notify) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_SET_NOTIFY_LAST_REPORT);

            if (notify) {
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
     * Sent as a report command with the capture-process subtype, followed by the key and value
     * strings in that order.
     */
    @Override
    protected void reportCaptureProcess(String key, String value) {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            request.writeInt(INVOKE_ID_REPORT);
            request.writeInt(REPORT_CAPTURE_PROCESS_DETECT);

            request.writeString(key);
            request.writeString(value);

            invoke(request, reply);
        } finally {
            request.recycle();
            reply.recycle();
        }

    }

    @Override
    public void setAudioDelay(int delay) {

    }

    @Override
    public int getPlayerType() {
        return Utils.PLAYER_TYPE_NATIVE;
    }

    @Override
    public String getPlayerName() {
        return "NativeMediaPlayer";
    }

    @Override
    public String getVersion() {
        return "2020.11.02_r1";
    }

    @Override
    public String getVideoCodecName() {
        return "Unknown";
    }

    @Override
    public void setVideoRending(boolean video) {

    }

    /**
     * This player does not apply a network timeout, so it returns false.
     */
    @Override
    public boolean setNetworkTimeout(int networkTimeout) {
        return false;
    }

    /**
     * The player does not track cached media, so it reports 0.
     */
    @Override
    public int getCachedDuration() {
        return 0;
    }

    /**
     * This player does not take a buffering ratio, so it returns false.
     */
    @Override
    public boolean setBufferingRatio(int bufferingRatio) {
        return false;
    }
}
