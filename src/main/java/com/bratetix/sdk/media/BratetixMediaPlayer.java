/*
 * Wraps a native media engine behind a player API. Most operations either call a dedicated native
 * method with the handle in mNativeContext, or write a command word and its arguments into a
 * Parcel and send it through invoke, which throws when the engine returns a nonzero status.
 * initialize must load the libraries and set up the native side before anything else, and setting
 * a data source also pushes paths, user agent, codec and timeout preferences. The engine reports
 * back through postEventFromNative, which queues messages to EventHandler on the looper chosen at
 * construction. That handler updates cached state (codec name, download rate, bandwidth, content
 * metadata) and then calls the registered listeners.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.CpuInfo;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class BratetixMediaPlayer extends MediaPlayerBase {
	private static final String TAG = BratetixMediaPlayer.class.getSimpleName();
	private static final String VERSION_CODE_KEY = "version_code";
	/**
	 * These three codec bit flags are not read anywhere below; the codec choice sent to the engine
	 * in setPreference is a plain 1 or 0.
	 */
	private static final int kHardwareCodecsOnly = 1 << 4;
	private static final int kPreferSoftwareCodecs = 1 << 0;
	private static final int kSoftwareCodecsOnly = 1 << 3;
	/**
	 * Sent to the engine as PREFERENCE_MAX_PLAY_RATE each time a data source is set.
	 */
	private static final int MAX_PLAYBACK_RATE = 10; // playback rate maximum

	private Context mContext;
	private AudioManager mAudioManager;
	/**
	 * Receives every native event posted through postEventFromNative; null only when neither the
	 * constructing thread nor the process has a looper.
	 */
	private EventHandler mEventHandler;
	private Handler mHandler;
	private BratetixStorage mStorage;
	/**
	 * Handle passed to every native call; release sets it to 0 so a second release skips the
	 * native teardown.
	 */
	private long mNativeContext;
	private long mNativeSurfaceTexture;
	private int mListenerContext;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnTimedTextDetectListener mOnTimedTextDetectListener;
	private OnTimedTextListener mOnTimedTextListener;
	private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;
	private OnCencDrmListener mOnCencDrmListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	private String mVideoCodecName;
	private SurfaceHolder mSurfaceHolder;
	private VideoWindowImpl mVideoWindowImpl;

	/**
	 * Set in setPreference from the stored decoder type, and used by savePreferenceVideoCodec only
	 * when the engine never reported a codec name.
	 */
	private boolean mHWCodec;

	/**
	 * The screen is kept on only while both this flag and mStayAwake are true, and only when a
	 * SurfaceHolder was given through setDisplay.
	 */
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	private String mLibPath;

	/**
	 * Filled by getBratetixContent_l when the prepared event is handled; null before that or after
	 * a failed parse.
	 */
	private BratetixContent mBratetixContent;
	/**
	 * Last value from a MEDIA_INFO_DOWNLOAD_RATE event; stays 0 until the first such event
	 * arrives.
	 */
	private int mDownloadRate;
	private BandwidthItem mBandwidthItem;
	/**
	 * Only stored by setNetworkTimeout; the engine receives it when setPreference runs during the
	 * next setDataSource call.
	 */
	private int mNetworkTimeout = 5;

	/**
	 * Last volume sent to the engine, starting at 0, so that setVolumeLevel can skip repeat
	 * values.
	 */
	private int mSoftwareVolumeLevel;

	// reports the audio output latency to the native player, then reschedules itself every second
	private Runnable mAudioOutLatencyChecker = new Runnable() {
		@Override
		public void run() {
			// Any failure, including an engine error from invoke, lands in the catch before
			// postDelayed, so the periodic check stops after the first failure.
			try {
				int latency = (Integer) mAudioManager.getClass()
						.getMethod("getOutputLatency", int.class).invoke(mAudioManager, 3);
				Parcel request = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					request.writeInt(INVOKE_ID_SET_AUDIO_OUTPUT_LATENCY);
					request.writeInt(latency);
					invoke(request, reply);
				} finally {
					request.recycle();
					reply.recycle();
				}
				mHandler.postDelayed(mAudioOutLatencyChecker, 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Events are delivered on the looper of the constructing thread if it has one, otherwise on
	 * the main looper; listeners therefore run on that thread.
	 */
	protected BratetixMediaPlayer(Context context, VideoWindowImpl videoWindow){
		super(context);

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		mHandler = new Handler(looper);

		mContext = context;
		mVideoWindowImpl = videoWindow;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

	}

	/**
	 * Libraries are loaded dependencies first, so each later library can resolve symbols from the
	 * earlier ones; moving a load after its dependent would fail at load time. The player library
	 * is picked by API level: for example SDK 16 or 17 loads BratetixMedia_Player_17, SDK 19 loads
	 * _19, and SDK 20 and above load _21.
	 */
	@Override
	protected void initialize() {

		System.loadLibrary("sonic");
		System.loadLibrary("c++_shared");

		System.loadLibrary("json");
		System.loadLibrary("sqlite3");

		System.loadLibrary("crypto");
		System.loadLibrary("ssl");
		System.loadLibrary("curl");
		System.loadLibrary("StorageMgr");
		System.loadLibrary("UniversalCharDetector");

		CpuInfo cpuInfo = CpuInfo.getInstance();
		final String CPU_X86_64 = "x86_64";
		String cpuName = cpuInfo.getCpuName();
		// On an x86_64 CPU the split codec libraries are loaded one by one; on every other CPU a
		// single combined library is loaded instead.
		if( cpuName.toLowerCase().compareTo(CPU_X86_64) == 0){
			System.loadLibrary("avutil");
			System.loadLibrary("avcodec");
			System.loadLibrary("avfilter");
			System.loadLibrary("avformat");
			System.loadLibrary("swresample");
			System.loadLibrary("swscale");
		}else{
			System.loadLibrary("ffmpeg");
		}
		System.loadLibrary("xml2");
		System.loadLibrary("dash");

		String extra;
		if(Build.VERSION.SDK_INT <= 17){
			extra = "_17";
		}else if(Build.VERSION.SDK_INT == 18){
			extra = "_18";
		}else if(Build.VERSION.SDK_INT == 19) {
			extra = "_19";
		} else {
			extra = "_21";
		}

		final String libName = "BratetixMedia_Player" + extra;
		Log.d(TAG, "lib" + libName + ".so load");
		System.loadLibrary(libName);

		// linkage java to native
		native_init(mVideoWindowImpl, new WeakReference<Object>(mVideoWindowImpl));

		// native setup
		native_setup(this);
	}


	//-----------------------------------------------------------------------------------------------------

	//설정 프로퍼티(Path) 지정
	private void setStoragePath(){
		// Sends five settings in a fixed order, reusing one request Parcel by rewinding it before
		// each command. A RuntimeException from any invoke, such as a nonzero engine status, skips
		// the settings after it and is only printed, so setting the data source still goes on.
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try{

			//ffmpeg 라이브러리 설정
			request.setDataPosition(0);
			request.writeInt(INVOKE_ID_SET_PREPERENCE);
			request.writeInt(PREFERENCE_FFMPEG_LIBRARY_PATH);

			CpuInfo cpuInfo = CpuInfo.getInstance();
			// The library path in mLibPath is sent only on CPUs with the neon feature; all others
			// get the fixed file name.
			if( cpuInfo.hasFeature("neon") ){
				request.writeString(mLibPath);
			} else {
				request.writeString("libffmpeg.so");
			}

			invoke(request, reply);


			//player id 설정
			request.setDataPosition(0);
			request.writeInt(INVOKE_ID_SET_DEVICE_GUID);

			request.writeString( Utils.getPlayerId(mContext) );
			request.writeString( Utils.getPlayerIdMd5(mContext) );
			request.writeString( Utils.getPlayerIdSha1(mContext) );

			invoke(request, reply);

			//Path 설정
			String strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName();

			request.setDataPosition(0);
			request.writeInt(INVOKE_ID_SET_STORAGE_PATH);

			request.writeString(strPath);

			invoke(request, reply);

			//useragent 설정
			request.setDataPosition(0);
			request.writeInt(INVOKE_ID_SET_USER_AGENT);

			request.writeString(mUserAgent);

			invoke(request, reply);

			// render type
			request.setDataPosition(0);
			request.writeInt(INVOKE_ID_SET_RENDER_MODE);

			int type = Utils.getRenderType(mContext);

			request.writeInt(type);

			invoke(request, reply);

		}catch(RuntimeException e){
			e.printStackTrace();
		}finally{
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * Returns a fresh pooled Parcel; the caller owns it and must recycle it.
	 */
	public Parcel newRequest(){
		return Parcel.obtain();
	}

	/**
	 * Both Parcels are rewound: the request so the engine reads it from the first command word,
	 * and the reply so the caller can read the answer from the start. Any nonzero status becomes a
	 * RuntimeException, for example status -5 gives "failure code: -5", so callers without their
	 * own catch pass engine failures upward.
	 */
	private void invoke(Parcel request, Parcel reply) {
		// rewind the request
		request.setDataPosition(0);
		int status = native_invoke(mNativeContext, request, reply);
		// rewind the reply for reading
		reply.setDataPosition(0);

		if (status != 0) {
			throw new RuntimeException("failure code: " + status);
		}
	}

	/**
	 * A null holder sends a null surface to the engine. Rendering is switched on after the surface
	 * is attached, and the holder is kept so later screen-on updates can reach it.
	 */
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
		Surface surface;
		if (sh != null) {
			surface = sh.getSurface();
		} else {
			surface = null;
		}
		_setVideoSurface(mNativeContext, surface);

		setVideoRending(true);
		updateSurfaceScreenOn();
	}

	/**
	 * Unlike setDisplay this keeps no holder, so setScreenOnWhilePlaying has no effect for a
	 * surface given here.
	 */
	public void setSurface(Surface surface){
		_setVideoSurface(mNativeContext, surface);

		setVideoRending(true);
	}

	/**
	 * Rendering is switched off before the native surface is destroyed, so the engine does not
	 * draw into a surface that is going away.
	 */
	public void destroyDisplay(){
		setVideoRending(false);
		_destroyVideoSurface(mNativeContext);
	}


	/**
	 * Returns null when the native call throws, so callers must handle a missing version.
	 */
	public String getVersion(){
		String version = null;

		try{
			version = _getVersion(mNativeContext);
		}catch(Exception e){
			e.printStackTrace();
		}

		return version;
	}

	protected void setBratetixStorage(BratetixStorage bratetixStorage){
		mStorage = bratetixStorage;
	}

	/**
	 * A codec whose name starts with "OMX." is recorded as hardware, for example "OMX.x.decoder"
	 * gives HW_CODEC. Any other name, including the empty string set after error -1103, is
	 * recorded as software. With no name at all, the choice from setPreference is kept.
	 */
	private void savePreferenceVideoCodec() {
		if (mVideoCodecName != null) {
			boolean hwcodec = mVideoCodecName.startsWith("OMX.");
			Utils.setDecoderType(mContext, hwcodec ? Utils.DecoderType.HW_CODEC : Utils.DecoderType.SW_CODEC);
		} else {
			Utils.setDecoderType(mContext, mHWCodec ? Utils.DecoderType.HW_CODEC : Utils.DecoderType.SW_CODEC);
		}
	}

	/**
	 * Reads the stored decoder type and sends the codec choice (1 for software, 0 otherwise)
	 * together with the maximum play rate in one command, then the network timeout in a second
	 * one. The stored type is then reset to software, so the next session uses software decoding
	 * unless a rendering-start event records hardware again.
	 */
	private void setPreference() {
		try {
			Utils.DecoderType decoderType = Utils.getDecoderType(mContext);
			mHWCodec = (decoderType == Utils.DecoderType.HW_CODEC);

			boolean softCodec = decoderType == Utils.DecoderType.SW_CODEC;

			Parcel request = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			try {
				request.writeInt(INVOKE_ID_SET_PREPERENCE);
				request.writeInt(PREFERENCE_CODEC_FLAGS);
				request.writeInt(softCodec ? 1 : 0);
				request.writeInt(PREFERENCE_MAX_PLAY_RATE);
				request.writeInt(MAX_PLAYBACK_RATE);
				invoke(request, reply);

				request.setDataPosition(0);
				request.writeInt(INVOKE_ID_SET_PREPERENCE);
				request.writeInt(PREFERENCE_NETWORK_TIMEOUT);
				request.writeInt(mNetworkTimeout);
				invoke(request, reply);
			} finally {
				request.recycle();
				reply.recycle();
			}

			// once over, reset its value.
			Utils.setDecoderType(mContext, Utils.DecoderType.SW_CODEC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------------

	public void setDataSourceByUrl(String url, String deviceKey)
					throws IOException, IllegalArgumentException, SecurityException,
					IllegalStateException{

		// The native data source is set first and its exceptions reach the caller; the settings
		// after it only work once the engine has a source. If mStorage was never set, the
		// storage-manager step fails inside the try and is only printed.
		_setDataSource(mNativeContext, url, deviceKey);
		setStoragePath();
		setPreference();
		try {
			_setStorageManager(mNativeContext, mContext, mStorage.getNativeInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the stored download whose media content key equals the argument; the first match wins.
	 * If there is none, -1 is passed to the engine as the index. mStorage must be set beforehand,
	 * because the list lookup is not guarded.
	 */
	public void setDataSourceByKey(String mediaContentKey, String deviceKey)
					throws IOException, IllegalArgumentException, SecurityException,
					IllegalStateException{

		// from mediaContentKey, it has to found uriIndex.
		// if not found then -1.
		int uriIndex = -1;
		ArrayList<BratetixContent> contentList = mStorage.getDownloadContentList();
		for (BratetixContent k : contentList) {
			Log.d(TAG, String.format("setDataSourceByKey in mck '%s' list mck '%s' index %d", mediaContentKey, k.getMediaContentKey(), k.getUriIndex()));
			if (k.getMediaContentKey().equals(mediaContentKey)) {
				uriIndex = k.getUriIndex();
				break;
			}
		}
		// The list is cleared once the index has been read, since only the index is needed from
		// it.
		contentList.clear();

		_setDataSource(mNativeContext, uriIndex, deviceKey);
		setStoragePath();
		setPreference();
		try {
			_setStorageManager(mNativeContext, mContext, mStorage.getNativeInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepareAsync() throws IllegalStateException {
		_prepareAsync(mNativeContext);
	}

	/**
	 * The screen-on state is updated before the native call, so it changes even if the engine then
	 * throws.
	 */
	public void start() throws IllegalStateException {
		stayAwake(true);
		_start(mNativeContext);
	}

	public void stop() throws IllegalStateException {
		stayAwake(false);
		_stop(mNativeContext);
	}

	public void pause() throws IllegalStateException {
		stayAwake(false);
		_pause(mNativeContext);
	}

	/**
	 * Records whether playback should keep the device awake and applies the result to the current
	 * holder at once.
	 */
	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * Acts only when the flag changes, and warns when it is turned on without a holder from
	 * setDisplay.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			if (screenOn && mSurfaceHolder == null) {
				Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	public int getVideoWidth() {
		return _getVideoWidth(mNativeContext);
	}

	public int getVideoHeight() {
		return _getVideoHeight(mNativeContext);
	}

	public int getPlayAt() {
		return _getPlayAt(mNativeContext);
	}

	public String getErrorString(int errorId) {
		return _getErrorString(mNativeContext, errorId);
	}

	public boolean isPlaying() {
		return _isPlaying(mNativeContext);
	}

	public void seekTo(int msec) throws IllegalStateException {
		_seekTo(mNativeContext, msec);
	}

	public void seekToExact(int msec) throws IllegalStateException {
		_seekToExact(mNativeContext, msec);
	}

	public int getCurrentPosition() {
		return _getCurrentPosition(mNativeContext);
	}

	public int getDuration() {
		return _getDuration(mNativeContext);
	}

	/**
	 * Clears the listeners first, so events already queued on the handler find no listener to
	 * call. The timed-text-detect, bookmark and DRM listeners are not cleared here. The current
	 * content is handed back to storage with its key before the native player is released and
	 * finalized, and the handle is then zeroed so a repeat call skips both.
	 */
	public void release() {
		stayAwake(false);
		updateSurfaceScreenOn();
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;

		mOnTimedTextListener = null;

		if (mStorage != null && mBratetixContent != null) {
			mStorage.getBratetixContent(mBratetixContent, mBratetixContent.getMediaContentKey());
		}

		long native_context = mNativeContext;
		if (native_context != 0) {
			_release(mNativeContext);
			native_finalize(mNativeContext);
		}
		mNativeContext = 0;

	}

	/**
	 * Clears the same listeners as release but leaves the native player and mNativeContext
	 * untouched, so the engine keeps running without callbacks.
	 */
	@Override
	public void releaseWhenFinishing() {
		stayAwake(false);
		updateSurfaceScreenOn();

		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		mOnTimedTextListener = null;
	}

	public void setLooping(boolean enabled) {
		_setLooping(mNativeContext, enabled);
	}

	/**
	 * The cached level changes before the command is sent. If invoke throws, a retry with the same
	 * value is skipped, and because the cache starts at 0, a first call with 0 sends nothing.
	 */
	public void setVolumeLevel(int volume) {

		if (mSoftwareVolumeLevel != volume) {
			mSoftwareVolumeLevel = volume;

			Parcel request = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				request.writeInt(INVOKE_ID_SET_VOLUME);
				request.writeInt(volume);
				invoke(request, reply);
			} finally {
				request.recycle();
				reply.recycle();
			}
		}
	}

	/**
	 * Sends the flag as 1 or 0 on every call; engine errors reach the caller through invoke.
	 */
	public void setMute(boolean mute) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_MUTE);
			request.writeInt(mute ? 1 : 0);
			invoke(request, reply);
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * Bypasses invoke: the request is rewound here by hand, no reply Parcel is passed, and the
	 * engine's status is returned to the caller instead of being thrown.
	 */
	public int saveSnapShot(String filePath) {
		Parcel request = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SAVE_SNAPSHOT);
			request.writeString(filePath);

			request.setDataPosition(0);
			return native_invoke(mNativeContext, request, null);
		} finally {
			request.recycle();
		}
	}

	public boolean isLooping() {
		return _isLooping(mNativeContext);
	}

	/**
	 * Engine failures are swallowed, so a skip that the engine rejects goes unnoticed by the
	 * caller.
	 */
	public void skip() {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SKIP);
			invoke(request, reply);
		} catch (Exception e) {
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	// ----------------------------------------
	// extended

	public boolean setNetworkTimeout(int value) {
		// Always returns true. The value reaches the engine only when the next setDataSource runs
		// setPreference, so it must be set before that call to take effect.
		mNetworkTimeout = value;
		return true;
	}

	/**
	 * Returns false when the command fails, for example on a nonzero engine status, and true
	 * otherwise.
	 */
	public boolean setBufferingRatio(int ratio) {

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_PREPERENCE);
			request.writeInt(PREFERENCE_BUFFERING_RATIO);
			request.writeInt(ratio);

			invoke(request, reply);
		} catch (Exception e) {
			return false;
		} finally {
			request.recycle();
			reply.recycle();
		}
		return true;
	}

	/**
	 * Hands the video-rendering switch to the engine (command 23).
	 */
	public void setVideoRending(boolean video) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Failures are swallowed because setDisplay, setSurface and destroyDisplay call this
			// while changing surfaces.
			request.writeInt(INVOKE_ID_SET_VIDEO_RENDER);
			request.writeInt(video ? 1 : 0);
			invoke(request, reply);
		} catch (Exception e) {
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * Sends the offset unchanged; engine failures are swallowed.
	 */
	public void setLastOffsetTime(int last_offset) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_LAST_OFFSET_TIME);
			request.writeInt(last_offset);

			invoke(request, reply);
		} catch (Exception e) {
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * The bandwidth is sent as a string; engine failures are swallowed.
	 */
	public void setBandwidth(String bandwidth) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_BAND_WIDTH);
			request.writeString(bandwidth);

			invoke(request, reply);
		} catch (Exception e) {
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	public int getDownloadRate() {
		return mDownloadRate;
	}

	/**
	 * Returns 0 until a MEDIA_INFO_CHANGED_BAND_WIDTH event has filled mBandwidthItem.
	 */
	public int getBandwidth() {
		return mBandwidthItem != null ? mBandwidthItem.getBandwidth() : 0;
	}

	public int getCachedDuration() {
		return _getCachedDuration(mNativeContext);
	}

	/**
	 * The typed array is built from the reply before the finally block recycles it, so the
	 * returned objects do not depend on the Parcel.
	 */
	public TrackInfo[] getTrackInfo() throws IllegalStateException {

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Parcel trackInfo = null;
		try {
			request.writeInt(INVOKE_ID_GET_TRACK_INFO);
			invoke(request, reply);
			trackInfo = reply;
			TrackInfo[] infos = trackInfo.createTypedArray(TrackInfo.CREATOR);
			return infos;
		} finally {
			request.recycle();
			reply.recycle();
		}

	}

	/**
	 * The reply starts with a flag, where only 1 means success, followed by the bookmark text as
	 * bytes decoded with the platform charset. Never returns null: on any failure or a flag other
	 * than 1 the result is an empty list.
	 */
	private List<BratetixBookmark> getBratetixBookmark() throws IllegalStateException {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<BratetixBookmark> list = null;

		try {
			request.writeInt(INVOKE_ID_GET_BOOKMARK_INFO);
			invoke(request, reply);

			boolean success = reply.readInt() == 1;
			if (success) {
				String bookmarkInfo = new String(reply.createByteArray());
				list = BratetixBookmark.getBookmarkInfo(bookmarkInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			request.recycle();
			reply.recycle();
		}

		if (list == null) {
			list = new ArrayList<BratetixBookmark>();
		}

		return list;
	}

	/**
	 * The time is taken in milliseconds and sent together with the caller's bookmark text; engine
	 * errors reach the caller.
	 */
	public void updateBratetixBookmark(int sec, String bookmarkInfo) throws IllegalStateException {

		Log.d(TAG, "updateBookmarkInfo");
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			request.writeInt(INVOKE_ID_UPDATE_BOOKMARK_INFO);
			// The time is divided by 1000 before it is sent; for example, 65400 becomes 65. The
			// same division is applied in deleteBratetixBookmark.
			request.writeInt(sec/1000);
			request.writeString(bookmarkInfo);
			invoke(request, reply);

		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	public void deleteBratetixBookmark(int sec) throws IllegalStateException {

		Log.d(TAG, "deleteBookmarkInfo");
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			request.writeInt(INVOKE_ID_DELETE_BOOKMARK_INFO);
			// Integer division drops the remainder, for example 1999 becomes 1, so times within
			// the same second address the same bookmark.
			request.writeInt(sec/1000);
			invoke(request, reply);

		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * Copies every field of the parsed content into the caller's object rather than handing out
	 * the internal one. Returns false before the prepared event has been handled with a prepared
	 * listener set, or after a failed parse.
	 */
	public boolean getBratetixContent(final BratetixContent out) {
		if (mBratetixContent == null)
			return false;

		out.setCompany(mBratetixContent.getCompany());
		out.setCourse(mBratetixContent.getCourse());
		out.setSubCourse(mBratetixContent.getSubCourse());
		out.setTeacher(mBratetixContent.getTeachar());
		out.setScreenShotPath(mBratetixContent.getScreenShotPath());
		out.setThumbnailPath(mBratetixContent.getThumbnailPath());
		out.setMediaContentKey(mBratetixContent.getMediaContentKey());
		out.setMediaContentKeyMD5(mBratetixContent.getMediaContentKeyMD5());
		out.setUploadFileKey(mBratetixContent.getUploadFileKey());
		out.setSynopsis(mBratetixContent.getSynopsis());
		out.setPlaytime(mBratetixContent.getPlaytime());
		out.setDuration(mBratetixContent.getDuration());
		out.setDownloadPercent(mBratetixContent.getDownloadPercent());
		out.setVmCheck(mBratetixContent.isVmCheck());
		out.setMediaUrl(mBratetixContent.getMediaUrl());
		out.setPlaySectionStart(mBratetixContent.getPlaySectionStart());
		out.setPlaySectionEnd(mBratetixContent.getPlaySectionEnd());
		out.setDisablePlayRate(mBratetixContent.getDisablePlayRate());
		out.setSeekableEnd(mBratetixContent.getSeekableEnd());
		out.setCaptionStyle(mBratetixContent.getCaptionStyle());
		out.setForceNScreen(mBratetixContent.getForceNScreen());
		out.setMute(mBratetixContent.getMute());
		out.setDisableTvOut(mBratetixContent.getDisableTvOut());
		out.setIntro(mBratetixContent.isIntro());
		out.setSeekable(mBratetixContent.getSeekable());
		out.setSkipSec(mBratetixContent.getSkipSec());
		out.setLive(mBratetixContent.isLive());
		out.setVr(mBratetixContent.isVr());
		out.setHasWaterMark(mBratetixContent.getHasWaterMark());
		out.setThumbnailEnable(mBratetixContent.isThumbnailEnable());
		// The flag is inverted on copy: the caller's thumbnail-thread flag is true when the stored
		// content does not download thumbnails synchronously.
		out.setThumbnailThread(!mBratetixContent.isThumbnailDownloadSync());
		out.setVideoWaterMarkCode(mBratetixContent.getVideoWaterMarkCode());
		out.setVideoWaterMarkAlpha(mBratetixContent.getVideoWaterMarkAlpha());
		out.setVideoWaterMarkFontSize(mBratetixContent.getVideoWaterMarkFontSize());
		out.setVideoWaterMarkFontColor(mBratetixContent.getVideoWaterMarkFontColor());
		out.setVideoWaterMarkShowTime(mBratetixContent.getVideoWaterMarkShowTime());
		out.setVideoWaterMarkHideTime(mBratetixContent.getVideoWaterMarkHideTime());
		out.setVideoWaterMarkSpace(mBratetixContent.getVideoWaterMarkSpace());
		out.setVideoWaterMarkRandom(mBratetixContent.isVideoWaterMarkRandom());
		out.setSkinString(mBratetixContent.getSkinString());

		// The target's subtitle list is emptied first so that repeated calls do not add duplicate
		// entries.
		out.getSubtitleInfo().clear();
		for (BratetixContent.SubtitleInfo info : mBratetixContent.getSubtitleInfo()) {
			out.addSubtitleInfo(info.name, info.url, info.languageCode);
		}

		return true;
	}

	/**
	 * Called only while handling MEDIA_PREPARED. If the success flag is not 1, the previously
	 * parsed content is left unchanged, but any exception, including a failing invoke before
	 * parsing starts, sets it to null.
	 */
	private void getBratetixContent_l() {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {

			request.writeInt(INVOKE_ID_GET_CONTENT_INFO);
			invoke(request, reply);

			boolean success = reply.readInt() == 1;
			if (!success)
				return;

			// The reply fields must be read in exactly the order the native side wrote them:
			// byte-array strings and ints are interleaved, so a single skipped or reordered read
			// shifts every later field. A failure part-way through resets mBratetixContent to null.
			mBratetixContent = new BratetixContent();
			String company = new String(reply.createByteArray());
			String course = new String(reply.createByteArray());
			String subCourse = new String(reply.createByteArray());
			String teacher = new String(reply.createByteArray());
			String thumbnailPath = new String(reply.createByteArray());
			String screenShotPath = new String(reply.createByteArray());
			String mediaContentKeyMd5 = new String(reply.createByteArray());
			String mediaContentKey = new String(reply.createByteArray());
			String uploadFileKey = new String(reply.createByteArray());
			String synopsis = new String(reply.createByteArray());
			int playtime = reply.readInt() ;
			int duration = reply.readInt() ;
			int downloadPercent = reply.readInt() ;

			boolean virtualCheck = reply.readInt() == 1;
			String mediaUrl = new String(reply.createByteArray());
			int playSectionStart = reply.readInt() ;
			int playSectionEnd = reply.readInt() ;
			boolean disablePlayRate = reply.readInt() == 1;
			int seekableEnd = reply.readInt() ;
			String captionStyle = new String(reply.createByteArray());
			boolean forceNScreen = reply.readInt() == 1;
			boolean mute = reply.readInt() == 1;
			boolean disableTvOut = reply.readInt() == 1;
			boolean isIntro = reply.readInt() == 1;
			boolean seekable = reply.readInt() == 1;
			int skipSec = reply.readInt() ;
			boolean isLive = reply.readInt() == 1;
			boolean isVr = reply.readInt() == 1;
			boolean hasWaterMark = reply.readInt() == 1;
			boolean thumbnailEnable = reply.readInt() == 1;
			boolean thumbnailThread = reply.readInt() == 1;
			String videoWaterMarkCode = new String(reply.createByteArray());
			int videoWaterMarkAlpha = reply.readInt() ;
			int videoWaterMarkFontSize = reply.readInt() ;
			int videoWaterMarkFontColor = reply.readInt() ;
			int videoWaterMarkShowTime = reply.readInt()  ;
			int videoWaterMarkHideTime = reply.readInt()  ;
			int videoWaterMarkSpace = reply.readInt()  ;
			boolean videoWaterMarkRandom = reply.readInt() == 1;

			String skinString = new String(reply.createByteArray());

			// fill in the content
			mBratetixContent.setCompany(company);
			mBratetixContent.setCourse(course);
			mBratetixContent.setSubCourse(subCourse);
			mBratetixContent.setTeacher(teacher);
			mBratetixContent.setScreenShotPath(screenShotPath);
			mBratetixContent.setThumbnailPath(thumbnailPath);
			mBratetixContent.setMediaContentKey(mediaContentKey);
			mBratetixContent.setMediaContentKeyMD5(mediaContentKeyMd5);
			mBratetixContent.setUploadFileKey(uploadFileKey);
			mBratetixContent.setSynopsis(synopsis);
			mBratetixContent.setPlaytime(playtime);
			mBratetixContent.setDuration(duration);
			mBratetixContent.setDownloadPercent(downloadPercent);
			mBratetixContent.setVmCheck(virtualCheck);
			mBratetixContent.setMediaUrl(mediaUrl);
			mBratetixContent.setPlaySectionStart(playSectionStart);
			mBratetixContent.setPlaySectionEnd(playSectionEnd);
			mBratetixContent.setDisablePlayRate(disablePlayRate);
			mBratetixContent.setSeekableEnd(seekableEnd);
			mBratetixContent.setCaptionStyle(captionStyle);
			mBratetixContent.setForceNScreen(forceNScreen);
			mBratetixContent.setMute(mute);
			mBratetixContent.setDisableTvOut(disableTvOut);
			mBratetixContent.setIntro(isIntro);
			mBratetixContent.setSeekable(seekable);
			mBratetixContent.setSkipSec(skipSec);
			mBratetixContent.setLive(isLive);
			mBratetixContent.setVr(isVr);
			mBratetixContent.setHasWaterMark(hasWaterMark);
			mBratetixContent.setThumbnailEnable(thumbnailEnable);
			mBratetixContent.setThumbnailThread(thumbnailThread);
			mBratetixContent.setVideoWaterMarkCode(videoWaterMarkCode);
			mBratetixContent.setVideoWaterMarkAlpha(videoWaterMarkAlpha);
			mBratetixContent.setVideoWaterMarkFontSize(videoWaterMarkFontSize);
			mBratetixContent.setVideoWaterMarkFontColor(videoWaterMarkFontColor);
			mBratetixContent.setVideoWaterMarkShowTime(videoWaterMarkShowTime);
			mBratetixContent.setVideoWaterMarkHideTime(videoWaterMarkHideTime);
			mBratetixContent.setVideoWaterMarkSpace(videoWaterMarkSpace);
			mBratetixContent.setVideoWaterMarkRandom(videoWaterMarkRandom);
			mBratetixContent.setSkinString(skinString);

			// The count is followed by three byte arrays per subtitle, for example a count of 2
			// means six arrays in order name, URL, language code.
			int subtitleCount = reply.readInt();
			for (int i = 0; i < subtitleCount; ++i) {
				String subtitleName = new String(reply.createByteArray());
				String subtitleUrl = new String(reply.createByteArray());
				String subtitleLanguageCode = new String(reply.createByteArray());
				mBratetixContent.addSubtitleInfo(subtitleName, subtitleUrl, subtitleLanguageCode);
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
	 * Sends the path as an external source command; engine errors reach the caller as
	 * RuntimeException.
	 */
	public void addTimedTextSource(String path) throws IOException, IllegalArgumentException,
					IllegalStateException, RuntimeException {
				Parcel request = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					request.writeInt(INVOKE_ID_ADD_EXTERNAL_SOURCE);
					request.writeString(path);

					invoke(request, reply);
				} finally {
					request.recycle();
					reply.recycle();
				}
	}

	/**
	 * Forwards the URI's string form to the path version.
	 */
	public void addTimedTextSource(Context context, Uri uri) throws IOException,
					IllegalArgumentException, IllegalStateException {
		addTimedTextSource(uri.toString());
	}

	public void selectTrack(int index) throws IllegalStateException {
		selectOrDeselectTrack(index, true /* select */);
	}

	public void deselectTrack(int index) throws IllegalStateException {
		selectOrDeselectTrack(index, false /* select */);
	}

	/**
	 * A select sends command word 4 and a deselect sends 5, each followed by the track index;
	 * engine errors reach the caller.
	 */
	private void selectOrDeselectTrack(int index, boolean select) throws IllegalStateException {

		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		int cmd = select ? 4 : 5;

		try {
			request.writeInt(cmd);
			request.writeInt(index);

			invoke(request, reply);

		} finally {
			request.recycle();
			reply.recycle();
		}
	}


	/**
	 * Returns false when the engine rejects the rate, and true otherwise.
	 */
	public boolean setPlayingRate(float rate) throws IllegalStateException {

	    Parcel request = Parcel.obtain();
	    Parcel reply = Parcel.obtain();
	    try {
	        request.writeInt(INVOKE_ID_SET_PLAYING_RATE);
	        request.writeFloat(rate);
	        invoke(request, reply);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    } finally {
	        request.recycle();
	        reply.recycle();
	    }

	    return true;
	}

	/**
	 * Null until a prepared event is handled with a prepared listener set; set to the empty string
	 * by error -1103.
	 */
	@Override
    public String getVideoCodecName() {
        return mVideoCodecName;
	}

	/**
	 * Expects a type key, then for a local setting a start-time key, one int that is skipped, and
	 * a text-struct key. After these come two byte arrays: the charset name and the caption bytes,
	 * the caption being decoded with that charset. An empty parcel, a global setting, a mismatched
	 * key, an empty caption or an unsupported charset name all give null; only unknown type keys
	 * are logged.
	 */
	private String getTextInParcel(Parcel parcel) {
        String text = null;

        parcel.setDataPosition(0);
        if (parcel.dataAvail() == 0) {
            return null;
        }

        int nativeType = parcel.readInt();
        if (nativeType == KEY_LOCAL_SETTING) {
            if (parcel.readInt() == KEY_START_TIME) {
                parcel.readInt();
                if (parcel.readInt() == KEY_STRUCT_TEXT) {
                    byte[] dataCodec = parcel.createByteArray();
                    byte[] dataCaption = parcel.createByteArray();
                    if (dataCaption != null && dataCaption.length != 0){
                            try {
                                text = new String(dataCaption, new String(dataCodec));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                    }
                }
            }
        } else if (nativeType != KEY_GLOBAL_SETTING) {
            Log.d(TAG, "Invalid timed text key found: " + nativeType);
        }
        return text;
    }



	// ------------------------------------------------------------------------------

	private static void postEventFromNative(Object mediaplayer_tr, int what, int arg1, int arg2,
					Object obj) {

		// Called from native code with the object given to native_setup; a null player drops the
		// event.
		BratetixMediaPlayer mp = (BratetixMediaPlayer) mediaplayer_tr;
		if (mp == null) {
			Log.e(TAG, "MediaPlayer is null");
			return;
		}

		Log.d(TAG, String.format("postEventFromNative what %d arg1 %d arg2 %d", what, arg1, arg2));

		// A started-as-next info event starts playback right away on the calling thread, before
		// the event is queued for the listeners.
		if (what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
			mp.start();
		}

		EventHandler eventHandler = mp.mEventHandler;
		if (eventHandler != null) {
			// Queuing the message moves listener calls off the native thread onto the handler's
			// looper thread.
			Message msg = eventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(msg);
		} else {
			Log.w(TAG, "EventHandler is null");
		}
	}

	// ---------------------------------------------------------------------------
	// getterName

	@Override
	public String getPlayerName() {
		return "BratetixMediaPlayer";
	}

	// getterType
	@Override
	public int getPlayerType() {
		return Utils.PLAYER_TYPE_BRATETIX;
	}

	/**
	 * Reports that setPlayingRate is supported by this player.
	 */
	@Override
	public boolean supportPlaybackrateControl() {
		return true;
	}

	/**
	 * Listener setters only store the reference; the listeners are called later from EventHandler
	 * on the handler's thread.
	 */
	@Override
	protected void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	protected void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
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
	public void setBratetixPlayerBookmarkListener(
			BratetixPlayerBookmarkListener bratetixPlayerBookmarkListener) {
		mBratetixPlayerBookmarkListener = bratetixPlayerBookmarkListener;
	}

	@Override
	protected void setOnCencDrmListener(OnCencDrmListener listener) {
		mOnCencDrmListener = listener;
	}

	@Override
	protected void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	protected void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * The flag is sent as 1 or 0; engine errors reach the caller.
	 */
	@Override
	public void setLmsOffDownloadContent(boolean lmsOff) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT);
			if (lmsOff) {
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
	 * The flag is sent as 1 or 0; engine errors reach the caller.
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

	@Override
	public void setAudioDelay(int delay) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_SET_AUDIO_DELAY);
			request.writeInt(delay);
			invoke(request, reply);
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	/**
	 * Sends a report command with a capture-process subtype followed by both strings in order.
	 */
	@Override
	protected void reportCaptureProcess(String first, String second) {
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			request.writeInt(INVOKE_ID_REPORT);
			request.writeInt(REPORT_CAPTURE_PROCESS_DETECT);
			request.writeString(first);
			request.writeString(second);
			invoke(request, reply);
		} finally {
			request.recycle();
			reply.recycle();
		}
	}

	// ------------------------------------------------------------------------------
	// native

	private native void native_init(Object videoWindow,Object viewManager);
	/**
	 * Receives this player, which native code later passes back as the first argument of
	 * postEventFromNative.
	 */
	private native void native_setup(Object mediaplayer_this);
	private native void native_finalize(long nativeContext);


	/**
	 * Returns the engine's status; 0 means success, and invoke turns every other value into an
	 * exception.
	 */
	private native int native_invoke(long nativeContext, Parcel request, Parcel reply);

	private native void _setVideoSurface(long nativeContext, Surface surface);
	private native void _destroyVideoSurface(long nativeContext);
	private native void _setDataSource(long nativeContext, String url, String deviceKey)
					throws IOException, IllegalArgumentException, SecurityException,
					IllegalStateException;
	/**
	 * Used with the index found in setDataSourceByKey, which is -1 when no stored download
	 * matched.
	 */
	private native void _setDataSource(long nativeContext, int uriIndex, String deviceKey)
					throws IOException, IllegalArgumentException, SecurityException,
					IllegalStateException;

	private native void _setStorageManager(long nativeContext, Object context, long memfunc)
					throws IOException,  IllegalArgumentException, SecurityException, IllegalStateException;
	private native String _getVersion(long nativeContext) throws IOException, IllegalArgumentException,SecurityException, IllegalStateException;
	private native void _prepareAsync(long nativeContext) throws IllegalStateException;
	private native void _start(long nativeContext) throws IllegalStateException;
	private native void _stop(long nativeContext) throws IllegalStateException;
	private native void _pause(long nativeContext) throws IllegalStateException;
	private native int _getVideoWidth(long nativeContext);
	private native int _getVideoHeight(long nativeContext);
	private native int _getPlayAt(long nativeContext);
	private native boolean _isPlaying(long nativeContext);
	private native void _seekTo(long nativeContext, int msec) throws IllegalStateException;
	private native void _seekToExact(long nativeContext, int msec) throws IllegalStateException;
	private native void _release(long nativeContext);
	private native int _getCurrentPosition(long nativeContext);
	private native int _getDuration(long nativeContext);
	private native void _setLooping(long nativeContext, boolean looping);
	private native boolean _isLooping(long nativeContext);
	private native String _getErrorString(long nativeContext, int errno);
	private native int _getCachedDuration(long nativeContext);

	// ------------------------------------------------------------------------------


	private class EventHandler extends Handler {
		/**
		 * Outer player passed to listener callbacks as the event source.
		 */
		private BratetixMediaPlayer mMediaPlayer;

		public EventHandler(BratetixMediaPlayer mediaplayer, Looper looper) {
			super(looper);
			mMediaPlayer = mediaplayer;
		}

		/**
		 * Most events read cached fields and listeners of the outer player and run on this
		 * handler's thread. Parcels in msg.obj are rewound before reading because the writer left
		 * them positioned at the end.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_INFO:
				if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
					Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
				}
				switch (msg.arg1) {
                    case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
                    case MEDIA_INFO_BOOKMARK_INFO_DELETED:
                    case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
                        if(mBratetixPlayerBookmarkListener != null) {
                            switch(msg.arg1) {
	                            case MEDIA_INFO_BOOKMARK_INFO_UPDATED:
	                                // Bit 0x08000000 carries the success flag and the low 27 bits
	                                // carry the value, for example 0x0800003C gives success true
	                                // and value 60.
	                                boolean success = (msg.arg2 & 0x08000000) == 0x08000000;
	                                mBratetixPlayerBookmarkListener.onBookmarkUpdated(
	                                        msg.arg2 & 0x7FFFFFF, success);
	                                break;

	                            case MEDIA_INFO_BOOKMARK_INFO_DELETED:
	                                success = (msg.arg2 & 0x08000000) == 0x08000000;
	                                mBratetixPlayerBookmarkListener.onBookmarkDeleted(
	                                        msg.arg2 & 0x7FFFFFF, success);
	                                break;

	                            case MEDIA_INFO_BOOKMARK_INFO_DETECTED:
	                                // A negative value is an error code. Otherwise 1 means a
	                                // bookmark exists, and the list is fetched and reported when
	                                // that flag is set or the list is not empty.
	                                if (msg.arg2 < 0) {
	                                    mBratetixPlayerBookmarkListener.onGetBookmarkError(msg.arg2);
	                                } else {
	                                    boolean hasBookmark = (msg.arg2 == 1);
	                                    List<BratetixBookmark> list = getBratetixBookmark();
	                                    if (hasBookmark || (list != null && !list.isEmpty())) {
	                                        mBratetixPlayerBookmarkListener.onBookmark(list, hasBookmark);
	                                    }
	                                }
	                                break;
                            }
                        }
                        break;

					default:
						// With no info listener set, every event in this branch is dropped,
						// including the codec save, the download-rate and bandwidth state updates,
						// and the DRM proxy error.
						if (mOnInfoListener != null) {
							switch (msg.arg1) {
							case MEDIA_INFO_VIDEO_RENDERING_START:
								// Rendering start only records the codec choice for the next
								// session; onInfo is not called for it.
								savePreferenceVideoCodec();
								break;

							case -1102:
								// The Parcel carries one byte array holding the message passed to
								// onCodecInitFail.
								Parcel parcel = (Parcel) msg.obj;
								parcel.setDataPosition(0);
								mOnInfoListener.onCodecInitFail(new String(parcel.createByteArray()));
								break;

							case MEDIA_INFO_FRAME_DROP:
								Log.w(TAG, "mediaplayer frame drop");
								mOnInfoListener.onFrameDrop(mMediaPlayer);
								break;

							case MEDIA_INFO_DRM_PROXY_ERROR:
								Parcel p = (Parcel) msg.obj;
								p.setDataPosition(0);
								int errorType = p.readInt();
								String message = new String(p.createByteArray());
								// The proxy error is sent to the CENC DRM listener, when one is set.
								if (mOnCencDrmListener != null) {
									mOnCencDrmListener.onProxyError(errorType, message);
								}
								break;

							case MEDIA_INFO_DOWNLOAD_RATE:
								mDownloadRate = msg.arg2;
								mOnInfoListener.onDownloadRate(mMediaPlayer, msg.arg2);
								break;

							case MEDIA_INFO_DETECT_BAND_WIDTH:
								List<BandwidthItem> itemList = new LinkedList<BandwidthItem>();
								Parcel p2 = (Parcel) msg.obj;
								p2.setDataPosition(0);
								// The list is a count followed by pairs of an int and a byte-array
								// string, for example a count of 3 means three such pairs.
								int size = p2.readInt();
								for (int i = 0; i < size; i++) {
									itemList.add(new BandwidthItem(p2.readInt(), new String(p2.createByteArray())));
								}
								mOnInfoListener.onDetectBandwidthList(mMediaPlayer, itemList);
								break;

							case MEDIA_INFO_CHANGED_BAND_WIDTH:
								p2 = (Parcel) msg.obj;
								p2.setDataPosition(0);
								// Kept in mBandwidthItem so that getBandwidth returns it later.
								mBandwidthItem = new BandwidthItem(p2.readInt(), new String(p2.createByteArray()));
								mOnInfoListener.onChangedBandwidth(mMediaPlayer, mBandwidthItem);
								break;

							case MEDIA_INFO_BUFFERING_START:
								Log.w(TAG, "mediaplayer buffering start");
								mOnInfoListener.onBufferingStart(mMediaPlayer);
								break;

							case MEDIA_INFO_BUFFERING_END:
								Log.w(TAG, "mediaplayer buffering end");
								mOnInfoListener.onBufferingEnd(mMediaPlayer);
								break;

							default:
								mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
								break;
							}
						}
						return;
					}

				return;

			case MEDIA_NOP:
				return;
			// Codec name and content metadata are loaded only when a prepared listener is set, and
			// before that listener runs, so it can already query them.
			case MEDIA_PREPARED:
				if (mOnPreparedListener != null) {

					Parcel request = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try {
						request.writeInt(INVOKE_ID_GET_VIDEO_CODEC_NAME);
						invoke(request, reply);

						if (reply.readInt() == 1) {
							mVideoCodecName = new String(reply.createByteArray());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						request.recycle();
						reply.recycle();
					}

					getBratetixContent_l();
					mOnPreparedListener.onPrepared(mMediaPlayer);

				}
				return;

			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				// The screen-on state is released after the completion callback has run.
				stayAwake(false);
				return;

			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
				}
				return;

			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				}
				return;

			case MEDIA_SET_VIDEO_SIZE:
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
				}
				return;

			case MEDIA_INFO_TIMED_TEXT_DETECTED:
				if (mOnTimedTextDetectListener != null) {
					mOnTimedTextDetectListener.onTimedTextDetect(mMediaPlayer, msg.arg1);
				}
				return;

			case MEDIA_ERROR:

				Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				// Error -1103 sets the codec name to empty, so a later save of the codec choice
				// records software.
				if (msg.arg2 == -1103) {
					mVideoCodecName = "";
				}

				boolean error_was_handled = false;
				if (mOnErrorListener != null) {
					error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
				}

				// When the error listener is missing or returns false, the completion listener is
				// called as well.
				if (mOnCompletionListener != null && !error_was_handled) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				stayAwake(false);
				return;

			// State-change events are accepted without any action.
			case MEDIA_STARTED:
			case MEDIA_PAUSED:
			case MEDIA_STOPPED:
			case MEDIA_SKIPPED:
				return;

			case MEDIA_TIMED_TEXT:
				if (mOnTimedTextListener == null)
					return;
				// A null payload is passed on as null text. A Parcel payload is decoded and
				// recycled before the listener runs, and any other payload type is ignored.
				if (msg.obj == null) {
					mOnTimedTextListener.onTimedText(mMediaPlayer, null);
				} else {
					if (msg.obj instanceof Parcel) {
						Parcel parcel = (Parcel) msg.obj;
						String text = getTextInParcel(parcel);
						parcel.recycle();
						mOnTimedTextListener.onTimedText(mMediaPlayer, text);
					}
				}
				return;

			default:
				// Unknown event types are logged and otherwise ignored.
				Log.e(TAG, "Unknown message type " + msg.what);
				return;
			}
		}
	}
}
