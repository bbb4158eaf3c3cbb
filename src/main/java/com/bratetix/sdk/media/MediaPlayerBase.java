package com.bratetix.sdk.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;

import java.io.IOException;
import java.util.List;

/**
 * Defines extend class of MediaPlayer.
 *
 *
 */
public abstract class MediaPlayerBase {
	/**
	 * Unspecified media player error.
	 * @see MediaPlayerBase.OnErrorListener.onError()
	 */
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	/**
	 * Media server died. In this case, the application must release the 
	 * MediaPlayer object and instantiate a new one.
	 * @see MediaPlayerBase.OnErrorListener.onError()
	 */
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	/**
	 * The video is streamed and its container is not valid for progressive
	 * playback i.e the video's index (e.g moov atom) is not at the start of the
	 * file.
	 * @see MediaPlayerBase.OnErrorListener.onError()
	 */
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	/**
	 * File or network related operation errors.
	 */
	public static final int MEDIA_ERROR_IO = -1004;
	/**
	 * Bitstream is not conforming to the related coding standard or file spec.
	 */
	public static final int MEDIA_ERROR_MALFORMED = -1007;
	/**
	 * Bitstream is conforming to the related coding standard or file spec, but
	 * the media framework does not support the feature.
	 */
	public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	/**
	 * Some operation takes too long to complete.
	 */
	public static final int MEDIA_ERROR_TIMED_OUT = -110;

	/** Unspecified media player info.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()  
	 */
	public static final int MEDIA_INFO_UNKNOWN = 1;
	
	/**
	 * The player just pushed the very first video frame for rendering.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	
	/**
	 * A new set of metadata is available.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;
	
	/**
	 * Received the download rate
	 * @see MediaPlayerBase.OnInfoListener.onDownloadRate()
	 * @see #getDownloadRate()
	 */
	public static final int MEDIA_INFO_DOWNLOAD_RATE = 9;
	
	/**
	 * The media cannot be seeked (e.g live stream)
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	
	/**
	 * Started to play the next media file in playlist.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
	
	/**
	 * The audio and video data is over interleaving.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_BAD_INTERLEAVING  = 800;
	
	/**
	 * The video decode thread and the audio render thread is not synchronized to main thread.
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	
	
	/**
	 * Bookmark position was detected on the current playback position.
	 * The application should display the menu asking to confirm whether
	 * to move to the bookmark position.
	 */
	public static final int MEDIA_INFO_BOOKMARK_INFO_DETECTED = 4;
	
	/**
	 * Observed change incoming bookmark information.
	 * The application should call BratetixPlayerBookmark.getBookmarkList()
	 * and update bookmark list.
	 */
	public static final int MEDIA_INFO_BOOKMARK_INFO_UPDATED = 5;
	
	/**
	 * Observed delete incoming bookmark information.
	 * The application should call BratetixPlayerBookmark.getBookmarkList()
	 * and update bookmark list.
	 */
	public static final int MEDIA_INFO_BOOKMARK_INFO_DELETED = 6;
		
	/**
	 * The decoder buffer status was changed
	 * @see MediaPlayerBase.OnInfoListener.onBufferingStart()
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	/**
	 * The decoder buffer status was changed
	 * @see MediaPlayerBase.OnInfoListener.onBufferingEnd()
	 */
	public static final int MEDIA_INFO_BUFFERING_END = 702;	
	/**
	 * The decoder dropped video frame to synchronize audio/video
	 * @see MediaPlayerBase.OnInfoListener.onFrameDrop()
	 */
	public static final int MEDIA_INFO_FRAME_DROP = 704;
	/**
	 * Frame-rate 
	 * @see MediaPlayerBase.OnInfoListener.onInfo()
	 */
	public static final int MEDIA_INFO_FRAME_RATE = 7;
	
	/**
	 * Observed detecting bandwidth list from manifest.
	 * @see MediaPlayerBase.OnInfoListener.onDetectBandwidthList()
	 */
	public static final int MEDIA_INFO_DETECT_BAND_WIDTH = 10;
	
	/**
	 * Observed changed bandwidth.
	 * @see MediaPlayerBase.OnInfoListener.onChangedBandwidth()
	 */
	public static final int MEDIA_INFO_CHANGED_BAND_WIDTH = 11;
	
	/**
	 * Observed DRM error on DRM proxy.
	 */
	public static final int MEDIA_INFO_DRM_PROXY_ERROR = 12;

	/**
	 * Observed error on timed text.
	 * @see MediaPlayerBase.OnInfoListener.onInfo
	 */
	public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	
	/**
	 * The specified video renderer does not support the current frame size
	 */
	public static final int RENDER_2_POWER = 1;
	
	/**
	 * The specified video renderer does not support the current frame size
	 */
	public static final int RENDER_2_MULTIPLE = 2;
	
	/**
	 * The specified video renderer does not support the current frame size
	 */
	public static final int RENDER_4_MULTIPLE = 3;
	
	/**
	 * The specified video renderer does not support the current frame size
	 */
	public static final int RENDER_16_MULTIPLE = 4;
	
	/**
	 * The specified video renderer does not support the current frame size
	 */
	public static final int RENDER_32_MULTIPLE = 5;
	
	/** 
	 * Render the video frame size to reduce the data 
	 * rate of the video output through the render 
	 * @see #setVideoRending(boolean)
	 */
	public static final int RENDER_MODEL		= 0;
	
	
	private static final String TAG = "MediaPlayerBase";
	/**
	 * default user agent
	 */
	protected String	mUserAgent;
	
	
	/**
	 * Carries a track's type and language. Parcel reads in the constructor must follow the exact
	 * order of writeToParcel: the int type first, then the language string.
	 */
	public static class TrackInfo implements Parcelable {
		final int mTrackType;
	    final String mLanguage;

	    public int getTrackType() {
	        return mTrackType;
	    }

	    public String getLanguage() {
	        return mLanguage;
	    }

	    /**
	     * Tracks built this way carry no language, so getLanguage() returns null for them.
	     */
	    TrackInfo(int type) {
	        mTrackType = type;
	        mLanguage = null;
	    }

	    /**
	     * Reads fields in the same order writeToParcel wrote them. Reordering either side shifts
	     * every later field.
	     */
	    TrackInfo(Parcel in) {
	        mTrackType = in.readInt();
	        mLanguage = in.readString();
	    }

	    /** @hide */
	    @Override
	    public int describeContents() {
	        // No special objects such as file descriptors are flattened, so the content mask stays
	        // 0.
	        return 0;
	    }

	    /** @hide */
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // The write order here defines the wire layout read back by TrackInfo(Parcel).
	        dest.writeInt(mTrackType);
	        dest.writeString(mLanguage);
	    }

	    /**
	     * Rebuilds instances and arrays for Parcelable unmarshalling; arrays come back with null
	     * slots.
	     */
	    static final Parcelable.Creator<TrackInfo> CREATOR
	    = new Parcelable.Creator<TrackInfo>() {
	    	/** @hide */
	        @Override
	        public TrackInfo createFromParcel(Parcel in) {
	            return new TrackInfo(in);
	        }

	        /** @hide */
	        @Override
	        public TrackInfo[] newArray(int size) {
	            return new TrackInfo[size];
	        }
	    };

	    /**
	     * Unknown track type.
	     */
	    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;

	    /**
	     * Video track type.
	     */
	    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;

	    /**
	     * Audio track type.
	     */
	    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

	    /**
	     * Timed text track type.
	     */
	    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
	}
	
	public @interface RENDER_MODE {}
	
	
	
	/**
	 * Internal event kinds for player notifications. They form their own numbering, apart from the
	 * public MEDIA_ERROR_* and MEDIA_INFO_* codes, so MEDIA_ERROR here equal to 100 does not mean
	 * MEDIA_ERROR_SERVER_DIED.
	 */
	protected static final int MEDIA_ERROR			= 100;
	protected static final int MEDIA_INFO			= 200;
	/**
	 * Values 0 to 10 are ordinary playback events; 99, 100, 200 and 300 sit apart, so a new event
	 * needs a value not already taken.
	 */
	protected static final int MEDIA_NOP = 0;
	protected static final int MEDIA_PREPARED = 1;
	protected static final int MEDIA_PLAYBACK_COMPLETE = 2;
	protected static final int MEDIA_BUFFERING_UPDATE = 3;
	protected static final int MEDIA_SEEK_COMPLETE = 4;
	protected static final int MEDIA_SET_VIDEO_SIZE = 5;
	protected static final int MEDIA_INFO_TIMED_TEXT_DETECTED = 6;
	protected static final int MEDIA_STARTED = 7;
	protected static final int MEDIA_PAUSED = 8;
	protected static final int MEDIA_STOPPED = 9;
	protected static final int MEDIA_SKIPPED = 10;
	
	/**
	 * send text to application.
	 */
	protected static final int MEDIA_TIMED_TEXT	= 99;
	

	
	/**
	 * send callback data to application.
	 */
	protected static final int MEDIA_CALLBACK	= 300;
	
	/**
	 * Must equal the highest numbered KEY_ value listed below, 17 for KEY_STRUCT_TEXT. Adding a
	 * key past it means raising this too.
	 */
	protected static final int LAST_PUBLIC_KEY = 17;
	protected static final int KEY_DISPLAY_FLAGS = 1;
	protected static final int KEY_STYLE_FLAGS = 2;
	protected static final int KEY_BACKGROUND_COLOR_RGBA	= 3;
	protected static final int KEY_HIGHLIGHT_COLOR_RGBA	= 4;
	protected static final int KEY_SCROLL_DELAY	= 5;
	protected static final int KEY_WRAP_TEXT	= 6;
	protected static final int KEY_START_TIME	= 7;
	protected static final int KEY_STRUCT_BLINKING_TEXT_LIST	= 8;
	protected static final int KEY_STRUCT_FONT_LIST	= 9;
	protected static final int KEY_STRUCT_HIGHLIGHT_LIST	= 10;
	protected static final int KEY_STRUCT_HYPER_TEXT_LIST	= 11;
	protected static final int KEY_STRUCT_KARAOKE_LIST	= 12;
	protected static final int KEY_STRUCT_STYLE_LIST	= 13;
	protected static final int KEY_STRUCT_TEXT_POS = 14;
	protected static final int KEY_STRUCT_JUSTIFICATION	= 15;
	protected static final int KEY_STRUCT_TEXT_ENCODING	= 16;
	protected static final int KEY_STRUCT_TEXT	= 17;
	
	/**
	 * Setting keys start at 101, above the text keys 1 to 17, so both can share one numbering
	 * without clashing.
	 */
	protected static final int KEY_GLOBAL_SETTING	= 101;
	protected static final int KEY_LOCAL_SETTING	= 102;
	
	
	
	/**
	 * Request codes are not declared in numeric order: 20 to 24 appear after 35. Check the whole
	 * list before choosing a new value. 15 is not used here, and the highest in use is 35.
	 */
	protected static final int INVOKE_ID_GET_TRACK_INFO = 1;
	protected static final int INVOKE_ID_ADD_EXTERNAL_SOURCE = 2;
	protected static final int INVOKE_ID_ADD_EXTERNAL_SOURCE_FD = 3;
	protected static final int INVOKE_ID_SELECT_TRACK = 4;
	protected static final int INVOKE_ID_DESELECT_TRACK = 5;
	protected static final int INVOKE_ID_SET_VIDEO_SCALE_MODE = 6;
	protected static final int INVOKE_ID_SET_PLAYING_RATE = 7;

	protected static final int INVOKE_ID_SET_STORAGE_PATH = 8;
	protected static final int INVOKE_ID_SET_DEVICE_GUID	= 9;
	protected static final int INVOKE_ID_GET_CONTENT_INFO = 10;
	
	protected static final int INVOKE_ID_CHECK_BOOKMARK_INFO	= 11;
	protected static final int INVOKE_ID_GET_BOOKMARK_INFO = 12;
	protected static final int INVOKE_ID_UPDATE_BOOKMARK_INFO = 13;
	protected static final int INVOKE_ID_DELETE_BOOKMARK_INFO = 14;
	protected static final int INVOKE_ID_GET_VIDEO_CODEC_NAME = 16;
	protected static final int INVOKE_ID_SET_MUTE	= 17;
	protected static final int INVOKE_ID_SET_PREPERENCE = 18;
	protected static final int INVOKE_ID_SET_USER_AGENT = 19;
	protected static final int INVOKE_ID_SET_LMS_OFF_DOWNLOAD_CONTENT = 25;
	protected static final int INVOKE_ID_SET_NOTIFY_LAST_REPORT = 26;
	protected static final int INVOKE_ID_SET_AUDIO_DELAY = 27;
	protected static final int INVOKE_ID_SET_VOLUME = 28;
	protected static final int INVOKE_ID_SET_AUDIO_OUTPUT_LATENCY = 29;
	protected static final int INVOKE_ID_GET_DOWNLOAD_RATE = 30;
	protected static final int INVOKE_ID_GET_CACHED_LENGTH = 31;
	
	protected static final int INVOKE_ID_SET_CENC_PROXY_URL = 32;
	protected static final int INVOKE_ID_SET_LAST_OFFSET_TIME = 33;
	
	
	/**
	 * 35 is the highest request code in this list.
	 */
	protected static final int INVOKE_ID_SET_SEEK_TYPE = 35;
	
	protected static final int INVOKE_ID_REPORT = 22;
	protected static final int INVOKE_ID_SET_VIDEO_RENDER = 23;
	protected static final int INVOKE_ID_SET_RENDER_MODE = 24;
	
	protected static final int INVOKE_ID_SAVE_SNAPSHOT = 20;

	protected static final int INVOKE_ID_SKIP = 21;

	/**
	 * Set bandwidth directly.
	 */
	protected static final int INVOKE_ID_SET_BAND_WIDTH = 34;
	
	/**
	 * Preference keys.
	 */
	protected static final int PREFERENCE_CODEC_FLAGS = 1;
	/**
	 * Preference keys are a separate numbering from the INVOKE_ID_ codes. Their 1 to 7 overlap
	 * those values on purpose and are told apart by context.
	 */
	protected static final int PREFERENCE_MAX_PLAY_RATE = 2;
	protected static final int PREFERENCE_NETWORK_TIMEOUT = 3;
	protected static final int PREFERENCE_BUFFERING_RATIO = 4;
	protected static final int PREFERENCE_FFMPEG_LIBRARY_PATH = 5;
	protected static final int PREFERENCE_STORAGE_LIBRARY_PATH = 6;
	protected static final int PREFERENCE_RENDER_MODE = 7;
	
	/**
	 * The types of report.
	 */
	protected static final int REPORT_CAPTURE_PROCESS_DETECT = 1;
	
	// FOR EXTERNAL DISPLAY FEATURE
	public static final int EXTERNAL_HDMI_DISPLAY	= 1;
	public static final int EXTERNAL_WIFI_DISPLAY	= 2;
	/**
	 * Connection states rise in order: not connected 0, connecting 1, connected 2.
	 */
	protected static final int DISPLAY_STATE_NOT_CONNECTED = 0;
	protected static final int DISPLAY_STATE_CONNECTING = 1;
	protected static final int DISPLAY_STATE_CONNECTED = 2;

	/**
	 * Intent action sent when an HDMI display is plugged or unplugged. ACTION_HDMI_STATTE names
	 * the extra that holds the state.
	 */
	protected static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
	protected static final String ACTION_HDMI_STATTE = "state";
	protected static final String ACTION_WIFI_DISPLAY_STATUS_CHANGED 
	= "android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED";
	protected static final String EXTRA_WIFI_DISPLAY_STATUS 
	= "android.hardware.display.extra.WIFI_DISPLAY_STATUS";
	
	// for sony xperia series
	protected static final String ACTION_SONY_HDMI_EVENT = "com.sonyericsson.intent.action.HDMI_EVENT";
	protected static final String ACTION_SONY_HDMI_STATE = "com.sonyericsson.intent.extra.HDMI_STATE";
	
	/**
	 * Builds the default user agent once, when the player is constructed.
	 */
	protected MediaPlayerBase(Context context) {
		// Kept when the package lookup fails, so the user agent is always formed.
		String versionName = "unknown";
		
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName can be null. String.format then writes the text "null" in its place.
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing.
		}
		
		// Layout is platform release, package name / version, then a fixed build tag. For example,
		// "BratetixPlayer Android/10 com.example.app/1.2 <tag>".
		mUserAgent = String.format("BratetixPlayer Android/%s %s/%s %s",
				Build.VERSION.RELEASE, context.getPackageName(), versionName,
				"2020.11.02_r1");
	}
	
	abstract protected void initialize();
	
	
	
	/**
	 * Bratetix content information
	 */
	public abstract boolean getBratetixContent(BratetixContent bratetixContent) throws IllegalStateException;
	
	abstract protected void setBratetixStorage(BratetixStorage bratetixStorage);
	
	
	/**
	 * Sets the DataSource.
	 * @param bratetixUrl the BRATETIX url to set.
	 * @param path the path of the media file to set.
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	abstract public void setDataSourceByUrl(String bratetixUrl, String path)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
	
	/**
	 * Open the file by encoded-key
	 * @param key encoded key to set.
	 * @param path the path of directory
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	abstract public void setDataSourceByKey(String key, String path)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
	
	
	/**
	 * Set OnTimedTextDetectListener to get notify of external subtitle existence.
	 * @param listener the callback that will be run
	 */
	protected abstract void setOnTimedTextDetectListener(OnTimedTextDetectListener listener);
	
	/**
	 * Set OnTimedTextListener to receive timed text and images.
	 * @param listener the callback that will be run
	 */
	protected abstract void setOnTimedTextListener(OnTimedTextListener listener);
	
	/**
	 * Adds an external timed text file.
	 * @param pathSubtitle the path of the external timed text file
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws RuntimeException
	 */
	abstract public void addTimedTextSource(String pathSubtitle)
			throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException;
	
	/**
	 * Same as addTimedTextSource(String), but the subtitle is given as a Uri and resolved through
	 * the context.
	 */
	abstract public void addTimedTextSource(Context context, Uri pathSubtitle)
			throws IOException, IllegalArgumentException, IllegalStateException;

	
//	************************************ player control information *******************************************
	
	/**
	 * Set listener for receiving Bookmark message from player.
	 */
	abstract public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener);
	
	
	/**
	 * Prepares the player for playback, asynchronously. After setting the
	 * datasource and the display surface, you need to call prepare().
	 * @throws IllegalStateException
	 */
	abstract public void prepareAsync() throws IllegalStateException;

	/**
	 * Makes sure to call release() method of MediaPlayer, if you do not 
	 * occur error during playing.
	 */
	abstract public void release();
	
	/**
	 * Set flag for free MediaPlayer object after finish playback until 
	 * the application ends.
	 */
	abstract public void releaseWhenFinishing();
	
	
	/**
	 * Sends a report about a detected screen-capture process, as listed under
	 * REPORT_CAPTURE_PROCESS_DETECT.
	 */
	abstract protected void reportCaptureProcess(String name, String param);
	
	/**
	 * Sets the surface to be used as the sink for the video portion of
	 * the media.
	 * @param sh SurfaceHolder object
	 */
	abstract public void setDisplay(SurfaceHolder sh);

	
	/**
	 * Sets the Surface to be used as the source of video/image bitstreams for
	 * the media.
	 * @param surface Surface object
	 * @see Surface
	 */
	abstract public void setSurface(Surface surface);
	
	
	/**
	 * Counterpart to setDisplay/setSurface, for when the video sink goes away.
	 */
	abstract public void destroyDisplay();
	
	/**
	 * This function use internal.
	 * @param listener the callback that will be run
	 */
	abstract protected void setOnPreparedListener(OnPreparedListener listener);
	
	/**
	 * Internal listener setters. Subclasses store the listener and call it on the matching event
	 * kind above.
	 */
	abstract protected void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
	abstract protected void setOnCompletionListener(OnCompletionListener listener);
	abstract protected void setOnInfoListener(OnInfoListener listener);
	abstract protected void setOnErrorListener(OnErrorListener listener);
	/**
	 * Not abstract: players without CENC DRM can ignore it, and the default drops the listener.
	 */
	protected void setOnCencDrmListener(OnCencDrmListener listener){};
	abstract protected void setOnSeekCompleteListener(OnSeekCompleteListener listener);
	abstract protected void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
	
	abstract public int getDuration();
	abstract public int getPlayAt();
	abstract public boolean isPlaying();
	
	abstract public void pause() throws IllegalStateException;
	abstract public void start() throws IllegalStateException;
	abstract public void stop() throws IllegalStateException;
	/**
	 * msec is in milliseconds, like getDuration and getCurrentPosition.
	 */
	abstract public void seekTo(int msec) throws IllegalStateException;

	/**
	 * Unlike seekTo, declares no IllegalStateException.
	 */
	abstract public void seekToExact(int msec);
	

	abstract public int getCurrentPosition();
	
	abstract public void setVolumeLevel(int volume);
	

	abstract public void setScreenOnWhilePlaying(boolean screenOn);
	abstract public void setLooping(boolean looping);
	abstract public boolean isLooping();

	
	/**
	 * 
	 * Returns the track information of the media.
	 *
	 */
	abstract public TrackInfo[] getTrackInfo() throws IllegalStateException;

	
	/**
	 * Selects a track.\n
	 * &nbsp;If a MediaPlayer is in invalid state, it throws an IllegalStateException
	 * &nbsp;exception. \n
	 * You can get the media track information 
	 * @param index the index of the track to be selected. The track index
	 * corresponds to the index in the array obtained from calling 
	 * {@link #getTrackInfo()}.
	 * @see MediaPlayer#getTrackInfo()
	 */
	abstract public void selectTrack(int index) throws IllegalStateException;

	/**
	 * Deselect a track.\n
	 * &nbsp;If a MediaPlayer is in invalid state, it throws an IllegalStateException
	 * &nbsp;exception. \n
	 * @param index the index of the track to be selected. The track index
	 * corresponds to the index in the array obtained from calling 
	 * {@link #getTrackInfo()}.
	 * @see MediaPlayer#getTrackInfo()
	 */
	abstract public void deselectTrack(int index) throws IllegalStateException;	
	

	/**
	 * Update bookmark information to player.
	 * @param id bookmark identifier
	 * @param title title
	 * @throws IllegalStateException
	 */
	abstract public void updateBratetixBookmark(int id, String title)
			throws IllegalStateException;
	

	/**
	 * Deleted bookmark information form player.
	 */
	abstract public void deleteBratetixBookmark(int id)
			throws IllegalStateException;
	
	
	/**
	 * This is getting the version of MediaPlayer library.
	 */
	abstract public String getVersion();
	
	// for control GUI
	abstract public int getVideoHeight();
	abstract public int getVideoWidth();
	
	abstract public String getVideoCodecName();
	abstract public boolean supportPlaybackrateControl();
	abstract public boolean setPlayingRate(float rate) throws IllegalStateException;
	
	/**
	 * Set the flag to turn on or off sound
	 * @param mute
	 */
	abstract public void setMute(boolean mute);
	
	/**
	 * Default reports 0 for players that do not support bandwidth selection.
	 */
	public int getBandwidth(){return 0;}
	/**
	 * The bandwidth is given as a string of bits per second. The default ignores it.
	 */
	public void setBandwidth(String bps){};
	
	/**
	 * Offset is in milliseconds. The default does nothing.
	 */
	public void setLastOffsetTime(int lastTimeInMillisec){};
	
	/**
	 * percent is a percentage. The boolean reports whether the player accepted it.
	 */
	abstract public boolean setBufferingRatio(int percent);
	
	abstract public void setAudioDelay(int delay);
	
	
	abstract public void setLmsOffDownloadContent(boolean option);
	abstract public void setNotifyLastReport(boolean option);
	
	/**
	 * Default 0 for players that never report MEDIA_INFO_DOWNLOAD_RATE.
	 */
	public int getDownloadRate(){return 0;}
	public abstract int getCachedDuration();

	/**
	 * Timeout is in milliseconds. Returns whether it was applied.
	 */
	public abstract boolean setNetworkTimeout(int timeout_millisecond);
	abstract public void skip();
	abstract public void setVideoRending(boolean enabled);
	
	abstract public String getPlayerName();
	abstract public int getPlayerType();
	
	/**
	 * Maps an error offset to text; the meaning of the offset is left to each player.
	 */
	abstract public String getErrorString(int offset);
	
	protected interface OnTimedTextListener {
		void onTimedText(MediaPlayerBase player, String text);
		/**
		 * buf holds image data of width by height pixels.
		 */
		void onTimedImage(MediaPlayerBase player, byte[] buf, int width, int height);
	}
	protected interface OnCompletionListener {
		void onCompletion(MediaPlayerBase player);
	}
	protected interface OnErrorListener {
		/**
		 * Returns a boolean telling the caller whether the error was handled.
		 */
		boolean onError(MediaPlayerBase player, int what, int extra);
	}
	/**
	 * what is EXTERNAL_HDMI_DISPLAY or EXTERNAL_WIFI_DISPLAY; extra is whether it is connected.
	 */
	protected interface OnExternalDisplayDetectListener {
		void onExternalDisplayDetect(int what, boolean extra);
	}
	protected interface OnInfoListener {
		boolean onInfo(MediaPlayerBase mp, int what, int extra);
		void onCodecInitFail(String codecName);
		/**
		 * Rate is in bits per second, delivered with MEDIA_INFO_DOWNLOAD_RATE.
		 */
		void onDownloadRate(MediaPlayerBase player, int bps);
		void onBufferingStart(MediaPlayerBase player);
		void onBufferingEnd(MediaPlayerBase player);
		void onFrameDrop(MediaPlayerBase player);
		
		void onDetectBandwidthList(MediaPlayerBase player, List<BandwidthItem> bandList);
		void onChangedBandwidth(MediaPlayerBase player, BandwidthItem band);
	}
	protected interface OnPreparedListener {
		void onPrepared(MediaPlayerBase player);
	}
	protected interface OnTimedTextDetectListener {
		/**
		 * index identifies the detected external subtitle track.
		 */
		void onTimedTextDetect(MediaPlayerBase player, int index);
	}
	protected interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayerBase player, int width, int height);
	}
	protected interface OnSeekCompleteListener{
		void onSeekComplete(MediaPlayerBase player);
	}
	protected interface OnBufferingUpdateListener{
		/**
		 * percent is a percentage from 0 to 100.
		 */
		void onBufferingUpdate(MediaPlayerBase player, int percent);
	}
	protected interface OnCencDrmListener{
		void onProxyError(int errorCode, String reason);
	}
	
}
