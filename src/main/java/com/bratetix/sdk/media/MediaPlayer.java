package com.bratetix.sdk.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bratetix.sdk.media.content.BandwidthItem;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetector;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetectorViaDevice;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one of three engines (native, ExoPlayer, Bratetix), chosen at prepare time. Each wrapper
 * method forwards to that engine and returns a default while none exists.
 */
public class MediaPlayer
{
	private static final String TAG = MediaPlayer.class.getSimpleName();
	public static final String VERSION = "2020.11.02_r1";
	public static final int QUICK = 1;
	public static final int EXACT = 2;
	private static final int RECEIVED_MEDIA_INFO = 100;
	private static final boolean USE_EXO_PLAYER = true;
	/**
	 * The capture poll interval in milliseconds.
	 */
	private static final long CHECK_CAPTURE_PROCESS_INTERVAL = 30 * 1000; // 30 Sec.

	/////////////////////////////
	// 멤버 변수
	/////////////////////////////


	private int mNetworkTimeout = 5;
	private boolean mScreenOnWhilePlaying;
	private ForensicWatermarkView mForensicWatermarkView;

	private BratetixContentDBHelper mDBHelper;

	private Context mContext;
	private BratetixStorage mBratetixStorage;
	private int mServerPort;
	private Handler mHandler;
	private String mUri;
	private String mExtraDrmParam;
	private String mMediaContentKey;

	private Object mLocker = new Object();
	private boolean mStop = false;

	private MediaPlayerBase mMediaPlayer;
	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;

	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnInfoListener mInfoListener;
	private OnCencDrmListener mOnCencDrmListener;
	private OnBufferingUpdateListener mBufferingUpdateListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnVideoSizeChangedListener mVideoSizeChangedListener;
	private OnTimedTextDetectListener mTimedTextDetectListener;
	private OnTimedTextListener mTimedTextListener;
	private OnExternalDisplayDetectListener mExternalDisplayDetectListener;

	private BratetixPlayerBookmarkListener mBratetixPlayerBookmarkListener;
    private BratetixPlayerLMSListener mBratetixPlayerLMSListener;

	// 캡쳐 검출 관련 변수.
	private PackageManager mPM;

	private String[] mCapturePackageList = new String[] { "com.rsupport.mvagent",
			"com.sonymobile.screenrecording",
			"com.it.clipper",
			"com.screen.recording.app",
			"screenrecorder.recorder.editor",
			"net.screenrecorder.videorecording",
			"com.ezscreenrecorder" };

	private CaptureDetectLister mCaptureDetectLister;
	/**
	 * Polls for known screen-recording packages after each prepare and reports the first one found
	 * to the player and to the app.
	 */
	private Runnable mCaptureChecker = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "CaptureChecker Start");
			String capturePackageName = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				UsageStatsManager manager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
				// Usage stats cover the last 24 hours, so an app used at any time that day counts,
				// not only one running now. Without usage-access permission the system may return
				// an empty list, and then nothing is detected.
				List<UsageStats> applist = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1), System.currentTimeMillis());

				if(applist != null){
					for (UsageStats app : applist)
					{
						Log.d(TAG, "CaptureChecker >>> RunningProcesses:" + app.getPackageName());
						// An entry matches only on an exact package name. The inner break plus the
						// outer null check stop at the first match.
						for (String packageName : mCapturePackageList)
						{
							if (app.getPackageName().equals(packageName))
							{
								capturePackageName = packageName;
								break;
							}
						}

						if (capturePackageName != null)
							break;
					}
				}
			}
			else
			{
				ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

				// Below Lollipop, processes are matched by process name. This equals the package
				// name only for an app's main process.
				List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
				if(procInfo != null){
					for (ActivityManager.RunningAppProcessInfo process : procInfo)
					{
						Log.d(TAG, "CaptureChecker >>> RunningProcesses:" + process.processName);
						for (String packageName : mCapturePackageList)
						{
							if (process.processName.equals(packageName))
							{
								capturePackageName = packageName;
								break;
							}
						}

						if (capturePackageName != null)
							break;
					}
				}
			}

			if (capturePackageName != null)
			{
				String appName = "unknown";
				ApplicationInfo appInfo = null;
				try
				{
					// If the package cannot be resolved, the label stays "unknown" but the package
					// name is still reported.
					appInfo = mPM.getApplicationInfo(capturePackageName, 0);
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
				if (appInfo != null)
				{
					appName = (String) mPM.getApplicationLabel(appInfo);
				}
				mMediaPlayer.reportCaptureProcess(appName, capturePackageName);
				if (mCaptureDetectLister != null)
				{
					mCaptureDetectLister.onCaptureDetected(appName, capturePackageName);
				}
			}
			else
			{
				// The check is rescheduled every 30 seconds only while nothing is found. After the
				// first detection it reports once and stops polling. stop() removes any pending
				// run.
				mHandler.postDelayed(mCaptureChecker, CHECK_CAPTURE_PROCESS_INTERVAL);
			}
		}
	};

	private EmulatorCheckerListener mEmulatorCheckerListener;
	/**
	 * Runs two detectors in turn. The listener fires at most once per run, and only when one of
	 * them returns true.
	 */
	private Runnable mEmulatorChecker = new Runnable()
	{
		@Override
		public void run()
		{
			EmulatorDetector detector;
			detector = new EmulatorDetector();
			if (EmulatorDetector.isEmulator() == true)
			{
				Log.d(TAG, "EmulatorDetector.isEmulator() return true.");
				// 에뮬레이터로 구동중.
				if (mEmulatorCheckerListener != null) mEmulatorCheckerListener.onRunningEmulator();
			}
			else
			{
				boolean ret = false;
				ret = EmulatorDetectorViaDevice.isEmulator(mContext);
				if(ret == true){
					Log.d(TAG, "EmulatorDetectorViaDevice.isEmulator() return true.");
					if (mEmulatorCheckerListener != null) mEmulatorCheckerListener.onRunningEmulator();
				}
			}
		}
	};

	private String mLastErrorMsg;

	/////////////////////////////
	// Listeners
	/////////////////////////////

	private MediaPlayerBase.OnErrorListener mInnerErrorListener = new MediaPlayerBase.OnErrorListener()
	{

		@Override
		public boolean onError(MediaPlayerBase mp, int what, int extra)
		{
			// Extra -7000 on a content-key source marks a matching downloaded item of content type
			// 2 as expired and saves that state. The app listener is still called afterwards.
			if (mMediaContentKey != null && extra == -7000)
			{
				// 다운로드 컨텐츠의 경우 기간 만료시만 처리.
				for (BratetixContent item : mBratetixStorage.getDownloadContentList())
				{
					if (item.getMediaContentKey().equals(mMediaContentKey) && item.getContentType() == BratetixContent.EXT_DRM_CONTENT)
					{
						item.setContentExpired(true);
						mDBHelper.set(item);

						break;
					}
				}
			}


			if (mErrorListener != null)
				return mErrorListener.onError(MediaPlayer.this, what, extra);
			else
				return false;
		}
	};

	private MediaPlayerBase.OnCompletionListener mInnerCompletionListener = new MediaPlayerBase.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayerBase mp)
		{
			if (mCompletionListener != null)
				mCompletionListener.onCompletion(MediaPlayer.this);
		}
	};

	private MediaPlayerBase.OnPreparedListener mInnerPreparedListener = new MediaPlayerBase.OnPreparedListener()
	{

		@Override
		public void onPrepared(MediaPlayerBase mp)
		{
			synchronized (mLocker)
			{
				// Once stop() or release() has set mStop, a late prepared event is dropped until
				// the next prepareAsync. The app listener is not called and the capture and
				// emulator checkers are not started.
				if (mStop == true) return;

				if (mPreparedListener != null)
					mPreparedListener.onPrepared(MediaPlayer.this);

				// A lecture with a video watermark code draws it over the video while it plays.
				BratetixContent content = new BratetixContent();
				if (mForensicWatermarkView != null && mMediaPlayer.getBratetixContent(content)
						&& content.getVideoWaterMarkCode() != null && content.getVideoWaterMarkCode().matches("\\d+"))
					mForensicWatermarkView.start(Long.parseLong(content.getVideoWaterMarkCode()));

				// Any pending capture check is removed before a new one is posted, so a repeated
				// prepare cannot leave two checker chains running on the handler.
				mHandler.removeCallbacks(mCaptureChecker);
				mHandler.post(mCaptureChecker);

				mHandler.post(mEmulatorChecker);
			}
		}
	};

	private MediaPlayerBase.OnInfoListener mInnerInfoListener = new MediaPlayerBase.OnInfoListener()
	{

		@Override
		public boolean onInfo(MediaPlayerBase mp, int what, int extra)
		{
			if (mInfoListener != null)
				return mInfoListener.onInfo(MediaPlayer.this, what, extra);
			return false;
		}

		@Override
		public void onBufferingStart(MediaPlayerBase mp)
		{
			if (mInfoListener != null)
				mInfoListener.onBufferingStart(MediaPlayer.this);
		}

		@Override
		public void onBufferingEnd(MediaPlayerBase mp)
		{
			if (mInfoListener != null)
				mInfoListener.onBufferingEnd(MediaPlayer.this);
		}

		@Override
		public void onFrameDrop(MediaPlayerBase mp)
		{
			if (mInfoListener != null)
				mInfoListener.onFrameDrop(MediaPlayer.this);
		}

		@Override
		public void onDownloadRate(MediaPlayerBase mp, int kbps)
		{
			if (mInfoListener != null)
				mInfoListener.onDownloadRate(MediaPlayer.this, kbps);
		}

        @Override
        public void onDetectBandwidthList(MediaPlayerBase mp, List<BandwidthItem> itemList) {
            if(mInfoListener != null)
                mInfoListener.onDetectBandwidthList(MediaPlayer.this, itemList);
        }

        @Override
        public void onChangedBandwidth(MediaPlayerBase mp, BandwidthItem mediaUrl) {
            if(mInfoListener != null)
                mInfoListener.onChangedBandwidth(MediaPlayer.this, mediaUrl);
        }

        @Override
        public void onCodecInitFail(String codecName) {
            if(mInfoListener != null)
                mInfoListener.onCodecInitFail(MediaPlayer.this, codecName);
        }
    };

	private MediaPlayerBase.OnCencDrmListener mInnerCencDrmListener = new MediaPlayerBase.OnCencDrmListener()
	{

		@Override
		public void onProxyError(int error, String errorString)
		{
			if (mOnCencDrmListener != null)
				mOnCencDrmListener.onProxyError(error, errorString);
		}

	};

	private MediaPlayerBase.OnTimedTextDetectListener mInnerTimedTextDetectListener = new MediaPlayerBase.OnTimedTextDetectListener()
	{

		@Override
		public void onTimedTextDetect(MediaPlayerBase mp, int trackCount)
		{
			if (mTimedTextDetectListener != null)
				mTimedTextDetectListener.onTimedTextDetect(MediaPlayer.this, trackCount);
		}
	};

	private MediaPlayerBase.OnTimedTextListener mInnerTimedTextListener = new MediaPlayerBase.OnTimedTextListener()
	{

		@Override
		public void onTimedText(MediaPlayerBase mp, String imagePath)
		{
			if (mTimedTextListener != null)
				mTimedTextListener.onTimedText(MediaPlayer.this, imagePath);
		}

		@Override
		public void onTimedImage(MediaPlayerBase mp, byte[] binary_data, int x, int y)
		{
			if (mTimedTextListener != null)
				mTimedTextListener.onTimedImage(MediaPlayer.this, binary_data, x, y);
		}
	};

	private MediaPlayerBase.OnVideoSizeChangedListener mInnerSizeChangedListener = new MediaPlayerBase.OnVideoSizeChangedListener()
	{

		@Override
		public void onVideoSizeChanged(MediaPlayerBase mp, int width, int height)
		{
			if (mVideoSizeChangedListener != null)
				mVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
		}
	};


	private MediaPlayerBase.OnSeekCompleteListener mInnerSeekCompleteListener = new MediaPlayerBase.OnSeekCompleteListener()
	{

		@Override
		public void onSeekComplete(MediaPlayerBase mp)
		{
			if (mSeekCompleteListener != null)
				mSeekCompleteListener.onSeekComplete(MediaPlayer.this);
		}
	};

	private MediaPlayerBase.OnBufferingUpdateListener mInnerBufferingUpdateListener = new MediaPlayerBase.OnBufferingUpdateListener()
	{

		@Override
		public void onBufferingUpdate(MediaPlayerBase mp, int percent)
		{
			if (mBufferingUpdateListener != null)
				mBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean connected;

			Log.d(TAG, "BroadcastReceiver onReceive >>> " + action);

			if (action.equals(ACTION_HDMI_PLUGGED))
			{
				connected = intent.getBooleanExtra("state", false);
				Log.d(TAG, "BroadcastReceiver onReceive >>> ACTION_HDMI_STATTE : " + connected);

				if (mExternalDisplayDetectListener != null)
					mExternalDisplayDetectListener.onExternalDisplayDetect(1, connected);
			}
			else if (action.equals(ACTION_SONY_HDMI_EVENT))
			{
				String state = intent.getStringExtra(EXTRA_SONY_HDMI_STATE);
				Log.d(TAG, "BroadcastReceiver onReceive >>> ACTION_SONY_HDMI_EVENT : " + state);

				// Connected only when the Sony state string equals "HDMI_IN_USE" exactly.
				connected = HDMI_IN_USE.compareTo(state) == 0;
				if (mExternalDisplayDetectListener != null)
					mExternalDisplayDetectListener.onExternalDisplayDetect(1, connected);
			}
			else if (action.equals(ACTION_KITKAT_WIFI_DISPLAY))
			{
				Object displayState = intent.getParcelableExtra(EXTRA_KITKAT_WIFI_DISPLAY_STATUS);
				// The Wi-Fi display state is read by reflection. The value 2 is reported as
				// connected.
				int state = (Integer) Utils.invoke(displayState, "getActiveDisplayState", null);
				Log.d(TAG, "BroadcastReceiver onReceive >>> EXTRA_WIFI_DISPLAY_STATUS : " + state);
				if (mExternalDisplayDetectListener != null)
					mExternalDisplayDetectListener.onExternalDisplayDetect(2, state == 2);
			}
		}
	};

	///////////////////////////
	// Constructor
	///////////////////////////
	/**
	 * MediaPlayer의 생성자입니다.
	 *
	 * @param context 생성자를 호출하는 context
	 * @param bratetixStorage 스토리지의 인스턴스
	 * @param serverPort Kollus로부터 미디어 정보를 얻기 위해 필요한 내부 서버의 포트
	 */
	public MediaPlayer(Context context, BratetixStorage bratetixStorage, int serverPort)
	{
		mContext = context;
		mBratetixStorage = bratetixStorage;
		mServerPort = serverPort;

        mDBHelper = BratetixContentDBHelper.getInstance(mContext);

		// A single worker thread means media-info fetches from repeated prepareAsync calls run one
		// at a time, in order.
		mExecutor = Executors.newFixedThreadPool(1);

		// This Handler is bound to the Looper of the thread that runs the constructor. The
		// constructor must run on a looper thread, normally the UI thread, which also runs
		// CreatorByMCK and the capture checker.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == RECEIVED_MEDIA_INFO)
				{
					final String strMediaInfo = (String) msg.obj;
					// initStreamPlay makes blocking network calls (callbacks, file downloads), so
					// it runs on its own thread. Errors are sent back to the UI thread, which
					// requires mContext to be an Activity.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							final int nRetCode = initStreamPlay(strMediaInfo);
							if (nRetCode != 0)
							{
								if (mErrorListener != null)
								{
									((Activity) mContext).runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											mErrorListener.onError(MediaPlayer.this, 1, nRetCode);
										}
									});
								}
							}
						}
					}).start();
				}

				super.handleMessage(msg);
			}
		};

		mPM = mContext.getApplicationContext().getPackageManager();
	}

	private ExecutorService mExecutor;

	private int initStreamPlay(String strMediaInfo)
	{
		String strMediaInfoJson = strMediaInfo;
		String strMediaUrl = null;

		// HLS / DASH 항목이 있으면 false 가 됨.
		boolean bIsBratetixContent = true;
		boolean bHasAudioWatermark = false;

		try
		{
			JSONObject jo = new JSONObject(strMediaInfo);

			// 에러 체크.
			boolean hasError = jo.getBoolean("error");
			if (hasError)
			{
				int nRetcode = -8900;
				if(jo.getJSONObject("result").has("error_code"))
					nRetcode = jo.getJSONObject("result").getInt("error_code");

				Log.e(TAG, "getMediaInfo Error received : " + strMediaInfo);
				return nRetcode;
			}


			JSONObject jsonCommon = jo.getJSONObject("result").getJSONObject("common");
			JSONArray jsonItems = jo.getJSONObject("result").getJSONArray("items");

			int nRetcode = 0;

			for (int i = 0; i < jsonItems.length(); i++)
			{
				JSONObject jsonItem = jsonItems.getJSONObject(i);

				// Intro items are left out of the watermark decision. One main item with a
				// non-null "wm" is enough to select the Bratetix engine.
				if (!jsonItem.getJSONObject("attr").getBoolean("is_intro"))
				{
					bHasAudioWatermark |= !jsonItem.getJSONObject("xhttp").isNull("wm"); //xhttp에 워터마크정보가 있으면 오디오 워터마크를 사용함.
				}

				// Each item overwrites strMediaUrl, so the URL handed to the player is that of the
				// last item.
				strMediaUrl = jsonItem.getJSONObject("file").getString("media_url");
				if (strMediaUrl.contains(".m3u8") || strMediaUrl.contains(".mpd"))
				{
					// HLS / DASH.
					bIsBratetixContent = false;

					String licenseUrl = "";
					try {
						licenseUrl = jsonItem.getJSONObject("drm").getString("license_url");
					} catch (JSONException e){
						e.printStackTrace();
					}
					
					// License Url 파라미터 전달이 불가능한 구간에서 라이센스 주소 전달시 에러 발생
					if(Build.VERSION.SDK_INT < 21 && (licenseUrl != null && licenseUrl.length() > 0)){ 
						return -7109;
					}
					
					// 라이브 처리.
					boolean isLive = jsonItem.getJSONObject("attr").getBoolean("is_live");
					if(isLive == true) {
						// A nonzero live-stream check result is returned as the error code as it
						// stands.
						nRetcode = mBratetixStorage.checkLiveStream(strMediaUrl);
						if(nRetcode != 0)
							return nRetcode;
					}

					Boolean modified = false;

					String strCpKey = jsonCommon.getJSONObject("env").getString("content_provider_key");
					String playCallbackUrl = jsonItem.getJSONObject("attr").getString("play_callback_url");
					// The callback is made only when play_callback_url starts with "http".
					// Otherwise no server check runs for this item.
					if(playCallbackUrl != null && playCallbackUrl.startsWith("http") == true){
						String baseQuery = "client_user_id=" + jsonCommon.getJSONObject("env").getString("client_user_id");
						baseQuery += "&player_id=" + com.bratetix.sdk.media.util.Utils.getPlayerId(mContext);
						baseQuery += "&device_name=" + android.os.Build.MODEL;
						baseQuery += "&media_content_key=" + jsonItem.getJSONObject("attr").getString("media_content_key");
						try {
							if (jsonCommon.has("user_values") && jsonCommon.getJSONObject("user_values").length() > 0) {
								baseQuery += "&uservalues=" + jsonCommon.getJSONObject("user_values").toString();
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
						// localtime is Unix time in seconds.
						baseQuery += "&localtime=" + (System.currentTimeMillis() / 1000L);

						// The extra DRM parameter is appended as it stands, so it must already be
						// in key=value query form.
						if (mExtraDrmParam != null)
							baseQuery += "&" + mExtraDrmParam;

						if (isLive == true)
						{
							// 라이브에 대한 play_callback 은 kind = 100 임.
							nRetcode = checkPlayCallback(jsonCommon, jsonItem, strCpKey, playCallbackUrl, baseQuery, 100, modified);
							if(nRetcode != 0)
								return nRetcode;
						}
						else
						{
							nRetcode = checkPlayCallback(jsonCommon, jsonItem, strCpKey, playCallbackUrl, baseQuery, 1, modified);
							if(nRetcode != 0)
								return nRetcode;

							nRetcode = checkPlayCallback(jsonCommon, jsonItem, strCpKey, playCallbackUrl, baseQuery, 3, modified);
							if(nRetcode != 0)
								return nRetcode;
						}
						// The callbacks edit the media info in place, so it is serialized again.
						modified = true;
					}

					// Local files go in a directory named by the MD5 of the media content key, so
					// each content gets its own directory and repeat plays reuse it.
					String strSchemeMediaPath = mBratetixStorage.getNoBratetixStreamPath() + "/" + com.bratetix.sdk.media.util.Utils.makeMD5(jsonItem.getJSONObject("attr").getString("media_content_key"));
					boolean bRetCode = com.bratetix.sdk.media.util.Utils.makeDirectory(strSchemeMediaPath);
					if (bRetCode == true)
					{
						if (jsonItem.getJSONObject("file").has("poster_url"))
						{
							try
							{
								String strPosterUrl = jsonItem.getJSONObject("file").getString("poster_url");
								if (strPosterUrl.startsWith("http://") || strPosterUrl.startsWith("https://"))
								{
									// The substring starts at the last '/', so the name keeps its
									// leading slash. For example, ".../a/poster.jpg" becomes dir +
									// "/poster.jpg".
									String strNewUrl = strSchemeMediaPath + strPosterUrl.substring(strPosterUrl.lastIndexOf('/'));
									// The JSON is pointed at the local copy only after a
									// successful download (0). On failure the remote URL stays.
									if (mBratetixStorage.downloadFile(strPosterUrl, strNewUrl) == 0)
									{
										jsonItem.getJSONObject("file").put("poster_url", strNewUrl);
										modified = true;
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						if (jsonItem.getJSONObject("file").has("thumbnail_url"))
						{
							try
							{
								String strPosterUrl = jsonItem.getJSONObject("file").getJSONObject("thumbnail_url").getString("big");
								if (strPosterUrl.startsWith("http://") || strPosterUrl.startsWith("https://"))
								{
									String strNewUrl = strSchemeMediaPath + strPosterUrl.substring(strPosterUrl.lastIndexOf('/'));
									if (mBratetixStorage.downloadFile(strPosterUrl, strNewUrl) == 0)
									{
										jsonItem.getJSONObject("file").getJSONObject("thumbnail_url").put("big", strNewUrl);
										modified = true;
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						if (jsonItem.has("subtitles") && jsonItem.isNull("subtitles") == false)
						{
							JSONArray subtitles = jsonItem.getJSONArray("subtitles");
							int nCount = subtitles.length();
							for (int k = 0; k < nCount; k++)
							{
								String strSubtitleUrl = subtitles.getJSONObject(k).getString("subtitle_url");
								if (strSubtitleUrl.startsWith("http://") || strSubtitleUrl.startsWith("https://"))
								{
									String strNewUrl = strSchemeMediaPath + strSubtitleUrl.substring(strSubtitleUrl.lastIndexOf('/'));
									int retCode = mBratetixStorage.downloadFile(strSubtitleUrl, strNewUrl);
									if (retCode == 0)
									{
										subtitles.getJSONObject(k).put("subtitle_url", "file://" + strNewUrl);
										modified = true;
									}
								}
							}
						}
					}

					if (modified)
					{
						// The JSON is serialized again only when the modified flag was set, so the
						// player receives the rewritten local paths.
						strMediaInfoJson = jo.toString();
					}
				}
			}

			final boolean _bIsBratetixContent = bIsBratetixContent;
			final String _strMediaInfo = strMediaInfoJson;
			final boolean _isWatermark = bHasAudioWatermark;
			final String _strMediaUrl = strMediaUrl;
			((Activity) mContext).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// HLS/DASH needs API 19 or higher. Below that the error is reported with extra
					// -1010 and no player is created.
					if (_bIsBratetixContent == false && Build.VERSION.SDK_INT < 19)
					{
						if (mErrorListener != null) mErrorListener.onError(MediaPlayer.this, 1, MediaPlayerBase.MEDIA_ERROR_UNSUPPORTED);
						return;
					}

					if (Build.VERSION.SDK_INT < 14)
					{
						mMediaPlayer = new NativeMediaPlayer(mContext, null, mServerPort);
						if (!_bIsBratetixContent)
							((NativeMediaPlayer) mMediaPlayer).setMediaInfo(_strMediaInfo);
					}
					else if (!_isWatermark && Build.VERSION.SDK_INT >= 18 && USE_EXO_PLAYER)
					{
						mMediaPlayer = new ExoMediaPlayer(mContext, null, mServerPort);
						if (!_bIsBratetixContent)
							((ExoMediaPlayer) mMediaPlayer).setMediaInfo(_strMediaInfo);
					}
					else
						mMediaPlayer = new BratetixMediaPlayer(mContext, null);

					initialPlayer();

					try
					{
						if((mMediaPlayer instanceof BratetixMediaPlayer) || _bIsBratetixContent){
							mMediaPlayer.setDataSourceByUrl("media_info_d://" + _strMediaInfo, mExtraDrmParam);
						} else {
							mMediaPlayer.setDataSourceByUrl(_strMediaUrl, mExtraDrmParam);
						}

						if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
						if (mSurface != null) mMediaPlayer.setSurface(mSurface);

						mMediaPlayer.prepareAsync();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						if (mErrorListener != null) mErrorListener.onError(MediaPlayer.this, 1, MediaPlayerBase.MEDIA_ERROR_IO);
					}
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			int nRetcode = -8900;	// getMediaInfo configuration() error(invalid json format).
			try
			{
				// A body such as "-672" parses to -672, and -672 - 8000 gives -8672. If the body
				// is neither JSON nor an integer, -8900 is returned unchanged.
				nRetcode = Integer.parseInt(strMediaInfoJson) - 8000;
			}
			catch (NumberFormatException ignored)
			{
			}

			Log.e(TAG, "getMediaInfo Error : " + nRetcode);
			return nRetcode;
		}

		return 0;
	}

	private int checkPlayCallback(JSONObject jsonCommon, JSONObject jsonItem, String strCpKey, String playCallbackUrl, String baseQuery, int nKind, Boolean bMakeCallBack){
		// For example, kind 1 gives "kind=1&client_user_id=...&player_id=...".
		String strQuery = String.format("kind=%d&%s", nKind, baseQuery);

		String strBratetixMessage = mBratetixStorage.getCallback(strCpKey, playCallbackUrl, strQuery);
		try
		{
			JSONObject joBratetixCallback = new JSONObject(strBratetixMessage);
			// Only a result of 1 lets playback continue. Any other value returns -8673 and keeps
			// the server message for getErrorString.
			if (joBratetixCallback.getInt("result") == 1)
			{
				if(joBratetixCallback.has("vmcheck") == true){}

				if(joBratetixCallback.has("disable_tvout") == true){
					// Server values overwrite the matching fields in the media-info JSON objects
					// passed in, so later steps see the callback's limits.
					jsonCommon.getJSONObject("controls").put("disable_tvout", joBratetixCallback.getInt("disable_tvout"));
					bMakeCallBack = true;
				}

				if(joBratetixCallback.has("expiration_date") == true){
					long tNow = System.currentTimeMillis() / 1000;
					// expiration_date is compared in seconds with a one-hour grace period. With
					// expiration_date 1000, a current time of 4599 still plays and 4600 returns
					// -8664.
					if(tNow - 3600 >= joBratetixCallback.getInt("expiration_date"))
						return -8664;
				}

				if(joBratetixCallback.has("content_expired") == true){
					// content_expired equal to 1 stops playback with -8674.
					if(joBratetixCallback.getInt("content_expired") == 1)
						return -8674;
				}

				if(joBratetixCallback.has("play_section") == true){
					if(joBratetixCallback.getJSONObject("play_section") != null){
						jsonItem.getJSONObject("attr").getJSONObject("play_section").put("start_time", joBratetixCallback.getJSONObject("play_section").getInt("start_time"));
						jsonItem.getJSONObject("attr").getJSONObject("play_section").put("end_time", joBratetixCallback.getJSONObject("play_section").getInt("end_time"));
						bMakeCallBack = true;
					}
				}

				if(joBratetixCallback.has("expiration_playtime") == true){
					// expiration_info is created on demand. Both playtime fields start at the same
					// server value.
					if(jsonItem.getJSONObject("attr").has("expiration_info") == false){
						jsonItem.getJSONObject("attr").put("expiration_info", new JSONObject());
					}
					jsonItem.getJSONObject("attr").getJSONObject("expiration_info").put("total_playtime", joBratetixCallback.getInt("expiration_playtime"));
					jsonItem.getJSONObject("attr").getJSONObject("expiration_info").put("playtime", joBratetixCallback.getInt("expiration_playtime"));
					bMakeCallBack = true;
				}

				if(joBratetixCallback.has("expiration_playtime_type") == true){
					if(jsonItem.getJSONObject("attr").has("expiration_info") == false){
						jsonItem.getJSONObject("attr").put("expiration_info", new JSONObject());
					}
					jsonItem.getJSONObject("attr").getJSONObject("expiration_info").put("type", joBratetixCallback.getInt("expiration_playtime_type"));
					bMakeCallBack = true;
				}
			}
			else
			{
				// The message is kept with no reset in this class. getErrorString then returns it
				// for the refusal code -8673 after this point.
				if (joBratetixCallback.has("message")) mLastErrorMsg = joBratetixCallback.getString("message");
				return -8673;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -8672;   // getMediaInfo checkPlayCallback() error(invalid callback).
		}

		return 0;
	}

	private void initialPlayer()
	{
		// All inner listeners are attached before initialize() and before the data source is set,
		// so no early event is missed.
		mMediaPlayer.setOnPreparedListener(mInnerPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mInnerSizeChangedListener);
		mMediaPlayer.setOnCompletionListener(mInnerCompletionListener);
		mMediaPlayer.setOnSeekCompleteListener(mInnerSeekCompleteListener);
		mMediaPlayer.setOnErrorListener(mInnerErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mInnerBufferingUpdateListener);
		mMediaPlayer.setOnInfoListener(mInnerInfoListener);
		mMediaPlayer.setOnTimedTextDetectListener(mInnerTimedTextDetectListener);
		mMediaPlayer.setOnTimedTextListener(mInnerTimedTextListener);
		mMediaPlayer.setOnCencDrmListener(mInnerCencDrmListener);
		mMediaPlayer.setBratetixPlayerBookmarkListener(mBratetixPlayerBookmarkListener);
        mBratetixStorage.setBratetixPlayerLMSListener(mBratetixPlayerLMSListener);

        mMediaPlayer.setBratetixStorage(mBratetixStorage);
		// The timeout is copied only here, so setNetworkTimeout has effect only when called before
		// prepareAsync.
		mMediaPlayer.setNetworkTimeout(mNetworkTimeout);
		mMediaPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);

		mMediaPlayer.initialize();
	}

	/**
	 * 재생하기 위한 URL을 지정합니다.
	 * 
	 * @param path 재생하기 위한 URL
	 */
	public void setDataSourceByUrl(String path, String extraDrmParam)
	{
		// Setting a URL clears the content key. The two setters replace each other, and
		// prepareAsync checks the URI first.
		mUri = path;
		mExtraDrmParam = extraDrmParam;
		mMediaContentKey = null;
	}

	/**
	 * 재생하기 위한 컨텐츠 키를 지정합니다.
	 * 
	 * @param mediaContentKey 컨텐츠 키
	 */
	public void setDataSourceByKey(String mediaContentKey, String extraDrmParam)
	{
		// Setting a content key clears the URL, so prepareAsync takes the content-key path.
		mUri = null;
		mExtraDrmParam = extraDrmParam;
		mMediaContentKey = mediaContentKey;
	}

	/**
	 * 플레이어의 준비가 완료되면 호출될 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mPreparedListener = listener;
	}

	/**
	 * 플레이어의 재생 완료 시 호출될 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mCompletionListener = listener;
	}

	/**
	 * 플레이어 에러 발생 시 로그를 확인하기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener listener)
	{
		mErrorListener = listener;
	}

	/**
	 * 플레이어 버퍼링에 대한 정보, 자막 등의 다양한 정보를 확인하기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnInfoListener(OnInfoListener listener)
	{
		mInfoListener = listener;
	}

	/**
	 * 현재 재생중인 동영상 drm의 상태를 확인하기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnCencDrmListener(OnCencDrmListener listener)
	{
		mOnCencDrmListener = listener;
	}

	/**
	 * 플레이어의 현재 다운로드 진행 정도를 확인하기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mBufferingUpdateListener = listener;
	}

	/**
	 * 플레이어의 현재 playing 위치가 변경 되었을때 호출 되는 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mSeekCompleteListener = listener;
	}

	/**
	 * 비디오의 사이즈가 변경되었을 때 호출 되는 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mVideoSizeChangedListener = listener;
	}

	/**
	 * 자막이 있는지 없는지를 구분하기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnTimedTextDetectListener(OnTimedTextDetectListener listener)
	{
		mTimedTextDetectListener = listener;
	}

	/**
	 * 자막의 정보를 얻기 위한 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setOnTimedTextListener(OnTimedTextListener listener)
	{
		mTimedTextListener = listener;
	}

	/**
	 * 외부 디스플레이의 변화를 감지하기 위한 callback을 지정합니다. 
	 * @param listener the callback that will be run
	 */
	public void setOnExternalDisplayDetectListener(OnExternalDisplayDetectListener listener)
	{
		mExternalDisplayDetectListener = listener;
	}

	/**
	 * Bookmark의 상태를 감지하기 위한 callback 을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setBratetixPlayerBookmarkListener(BratetixPlayerBookmarkListener listener)
	{
		mBratetixPlayerBookmarkListener = listener;
	}

        /**
         * LMS의 상태를 감지하기 위한 callback 을 지정합니다.
         *
         */
        public void setBratetixPlayerLMSListener(BratetixPlayerLMSListener listener)
        {
            mBratetixPlayerLMSListener = listener;
        }

	/**
	 * 화면 녹화 어플리케이션이 실행되고 있는지를 알려주는 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setCaptureDetectLister(CaptureDetectLister listener)
	{
		mCaptureDetectLister = listener;
	}

	/**
	 * 에뮬레이터 위에서 재생을 하고 있는 것을 감지하는 callback을 지정합니다.
	 * 
	 * @param listener the callback that will be run
	 */
	public void setEmulatorCheckerListener(EmulatorCheckerListener listener)
	{
		mEmulatorCheckerListener = listener;
	}

	/////////////////////////////
	// 화면
	/////////////////////////////

	/**
	 * 플레이어 전용 surface를 설정합니다.
	 * 
	 * @param sh standard controller사용시 SurfaceHolder를 넣어야 합니다.
	 */
	public void setDisplay(SurfaceHolder sh)
	{
		// The holder is kept so that a player created later also receives it. If a player already
		// exists, it is applied at once.
		mSurfaceHolder = sh;
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
	}

	/**
	 * 플레이어 전용 surface를 설정합니다.
	 * 
	 * @param s customized UI사용시 Surface를 넣어야 합니다.
	 */
	public void setSurface(Surface s)
	{
		// The surface is kept so that a player created later also receives it. If a player already
		// exists, it is applied at once.
		mSurface = s;
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setSurface(mSurface);
		}
	}

	/**
	 * 등록된 플레이어 전용 surface를 제거합니다.
	 */
	public void destroyDisplay()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.destroyDisplay();
		}
	}

	/////////////////////////////
	// 기능
	/////////////////////////////

	/**
	 * MediaPlayer 버전 정보
	 * 
	 * @return MediaPlayer 버전 정보
	 */
	public String getVersion()
	{
		// Before a player exists this returns "unknown", not the VERSION constant.
		if (mMediaPlayer == null) return "unknown";
		return mMediaPlayer.getVersion();
	}

	protected void setBratetixStorage(BratetixStorage bratetixStorage)
	{
		if (mMediaPlayer != null) mMediaPlayer.setBratetixStorage(bratetixStorage);
	}

	public void prepareAsync()
	{
		// A URI source needs a network fetch, so it runs on the single-thread executor. A
		// content-key source reads local storage and runs on the handler thread. With neither set,
		// no player is created but the receiver is still registered. A new prepare clears the
		// stopped state that stop() or release() left, and releases an engine from an earlier
		// prepare.
		synchronized (mLocker)
		{
			mStop = false;
			if (mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		if (mUri != null)
			mExecutor.execute(new CreatorByURI());
		else if (mMediaContentKey != null)
			mHandler.post(new CreatorByMCK());

		   IntentFilter filter = new IntentFilter();
		   filter.addAction(ACTION_HDMI_PLUGGED); //HDMI 연결 정보
		   filter.addAction(ACTION_SONY_HDMI_EVENT); //SONY 계열 HDMI 연결 상태 정보
		   filter.addAction(ACTION_KITKAT_WIFI_DISPLAY); //Wifi Display 연결 정보
		   // The receiver is registered on every prepareAsync call. release() unregisters it
		   // inside a try because unregistering a receiver that is not registered throws.
		   mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * 재생 시작.
	 * 
	 * @throws IllegalStateException 내부(native) 플레이어가 준비되지 않은 경우 발생
	 */
	public void start() throws IllegalStateException
	{
		synchronized (mLocker)
		{
			// After stop() or release(), until the next prepareAsync, start, pause and seek calls
			// do nothing, and position and duration calls return -1.
			if (mStop == true) return;

			if (mMediaPlayer != null)
			{
				mMediaPlayer.start();
			}
		}
	}

	/**
	 * 재생중지.
	 * 
	 * @throws IllegalStateException 내부(native) 플레이어가 준비되지 않은 경우 발생
	 */
	public void stop() throws IllegalStateException
	{
		synchronized (mLocker)
		{
			// mStop is set under the same lock as onPrepared, so a prepare that finishes after
			// this point is ignored.
			mStop = true;

			if (mMediaPlayer != null)
			{
				mMediaPlayer.stop();
			}

			// Stops the pending capture poll. An emulator check that is already posted still runs.
			mHandler.removeCallbacks(mCaptureChecker);

			if (mForensicWatermarkView != null) mForensicWatermarkView.stop();
		}
	}

	/**
	 * 재생일시중지.
	 * 
	 * @throws IllegalStateException 내부(native) 플레이어가 준비되지 않은 경우 발생
	 */
	public void pause() throws IllegalStateException
	{
		synchronized (mLocker)
		{
			if (mStop == true) return;

			if (mMediaPlayer != null)
			{
				if (mMediaContentKey != null)
				{
					for (BratetixContent item : mBratetixStorage.getDownloadContentList())
					{
						if (item.getMediaContentKey().equals(mMediaContentKey))
						{
							if (item.getContentType() == BratetixContent.EXT_DRM_CONTENT)
							{
								int nCurrPos = mMediaPlayer.getCurrentPosition();
								int nDuration = mMediaPlayer.getDuration();

								// A saved position within 5000 ms of the end is stored as 0, so
								// the next play starts from the beginning. For example, duration
								// 600000 and position 597000 give a gap of 3000, so 0 is saved.
								// Position 500000 gives a gap of 100000, so 500000 is saved.
								item.setPlaytime((nDuration - nCurrPos < 5000) ? 0 : nCurrPos);
								mDBHelper.set(item);
							}
							break;
						}
					}
				}

				mMediaPlayer.pause();
			}
		}
	}

	/**
	 * Set whether the screen should stay on while the video is playing.
	 * 
	 * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		// Kept for a player created later, like the network timeout.
		mScreenOnWhilePlaying = screenOn;
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setScreenOnWhilePlaying(screenOn);
		}
	}

	/////////////////////////////
	// 상태 확인 및 값 얻기
	/////////////////////////////

	/**
	 * 재생된 비디오 가로 사이즈 값
	 * 
	 * @return 재생된 비디오 가로 사이즈 값
	 */
	public int getVideoWidth()
	{
		if (mMediaPlayer != null)
		{
			return mMediaPlayer.getVideoWidth();
		}
		// -1 means no player exists yet.
		return -1;
	}

	/**
	 * 재생된 비디오 세로 사이즈 값
	 * 
	 * @return 재생된 비디오 세로 사이즈 값
	 */
	public int getVideoHeight()
	{
		if (mMediaPlayer != null)
		{
			return mMediaPlayer.getVideoHeight();
		}
		return -1;
	}

	/**
	 * 재생 위치에 따라 동영상의 유형을 반환합니다.
	 * 
	 * @return 재생 위치에 따른 동영상 유형
	 */
	public int getPlayAt()
	{
		if (mMediaPlayer != null)
		{
			return mMediaPlayer.getPlayAt();
		}
		return -1;
	}

	/**
	 * 에러 코드에 대한 메시지를 조회합니다.
	 * 
	 * @param what the type of error that has occurred
	 * @return 에러 메시지
	 */
	public String getErrorString(int what)
	{
		// A stored callback message takes precedence over the player's own message for the
		// callback's refusal code.
		if(mLastErrorMsg != null && what == -8673) return mLastErrorMsg;
		if (mMediaPlayer != null) return mMediaPlayer.getErrorString(what);
		return null;
	}

	/**
	 * 재생 중 여부
	 * 
	 * @return 재생 중이면 true, 아니면 false
	 */
	public boolean isPlaying()
	{
		if (mMediaPlayer != null)
		{
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	/**
	 * 지정한 위치로 이동합니다.
	 * 
	 * @param msec 이동할 위치
	 * @throws IllegalStateException 내부(native) 플레이어가 준비되지 않은 경우 발생
	 */
	public void seekTo(int msec) throws IllegalStateException
	{
		synchronized (mLocker)
		{
			if (mStop == true) return;

			if (mMediaPlayer != null)
			{
				mMediaPlayer.seekTo(msec);
			}
		}
	}

	public void seekToExact(int msec) throws IllegalStateException
	{
		synchronized (mLocker)
		{
			if (mStop == true) return;

			if (mMediaPlayer != null)
			{
				mMediaPlayer.seekToExact(msec);
			}
		}
	}

	/**
	 * 현재 동영상의 재생된 위치
	 * 
	 * @return 현재 동영상의 재생된 위치
	 */
	public int getCurrentPosition()
	{
		synchronized (mLocker)
		{
			if (mStop == true) return -1;

			if (mMediaPlayer != null)
			{
				return mMediaPlayer.getCurrentPosition();
			}
			return -1;
		}
	}

	/**
	 * 재생된 동영상의 전체 길이
	 * 
	 * @return 재생된 동영상의 전체 길이
	 */
	public int getDuration()
	{
		synchronized (mLocker)
		{
			if (mStop == true) return -1;

			if (mMediaPlayer != null)
			{
				return mMediaPlayer.getDuration();
			}
			return -1;
		}
	}

	/**
	 * 내부(native) 플레이어를 해제합니다.
	 */
	public void release()
	{
		synchronized (mLocker)
		{
			mStop = true;
			mHandler.removeCallbacks(mCaptureChecker);
			if (mForensicWatermarkView != null) mForensicWatermarkView.stop();

			if (mMediaPlayer != null)
			{
				if (mMediaContentKey != null)
				{
					// 재생시간 업데이트를 위해 컨텐츠 정보를 가져옴
					BratetixContent bratetixContent = new BratetixContent();
					mBratetixStorage.getBratetixContent(bratetixContent, mMediaContentKey);

					for (BratetixContent item : mBratetixStorage.getDownloadContentList())
					{
						if (item.getMediaContentKey().equals(mMediaContentKey))
						{
							if (item.getContentType() == BratetixContent.EXT_DRM_CONTENT)
							{
								int nCurrPos = mMediaPlayer.getCurrentPosition();
								int nDuration = mMediaPlayer.getDuration();

								// Same rule as in pause(): a position within 5000 ms of the end is
								// saved as 0, otherwise the current position is saved. Only
								// downloaded items of content type 2 are updated.
								item.setPlaytime((nDuration - nCurrPos < 5000) ? 0 : nCurrPos);
								mDBHelper.set(item);
							}

							break;
						}
					}
				}

				mMediaPlayer.release();
			}
			else
			{
				Log.w(TAG, "MediaPlayer Instance is null.");
			}

			// Cleared so that every wrapper method becomes a no-op or returns its default after
			// release.
			mMediaPlayer = null;

			try
			{
				// Unregistering throws IllegalArgumentException when prepareAsync was never
				// called; that exception is caught here.
				mContext.unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Both sources are cleared, so a later prepareAsync creates no player until a source
			// is set again.
			mUri = null;
			mMediaContentKey = null;
		}
	}

	/**
	 * 재생이 완료되면 해제합니다.
	 */
	public void releaseWhenFinishing()
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.releaseWhenFinishing();
		}
	}

	/**
	 * Sets the player to be looping or non-looping.
	 * 
	 * @param looping Whether the player should be looping or non-looping
	 */
	public void setLooping(boolean looping)
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setLooping(looping);
		}
	}

	/**
	 * Sets the volume level of the player.
	 * 
	 * @param volumeLevel volume level
	 */
	public void setVolumeLevel(int volumeLevel)
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setVolumeLevel(volumeLevel);
		}
	}

	public void setMute(boolean aMute)
	{
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setMute(aMute);
		}
	}

	/**
	 * Checks whether the player is looping or non-looping.
	 * 
	 * @return true if the player is looping, false otherwise
	 */
	public boolean isLooping()
	{
		if (mMediaPlayer != null)
		{
			return mMediaPlayer.isLooping();
		}
		return false;
	}

	public MediaPlayerBase.TrackInfo[] getTrackInfo() throws IllegalStateException
	{
		if (mMediaPlayer != null) return mMediaPlayer.getTrackInfo();
		return null;
	}

	public void updateBratetixBookmark(int nPosition, String strLabel) throws IllegalStateException
	{
		if (mMediaPlayer != null) mMediaPlayer.updateBratetixBookmark(nPosition, strLabel);
	}

	public void deleteBratetixBookmark(int nPosition) throws IllegalStateException
	{
		if (mMediaPlayer != null) mMediaPlayer.deleteBratetixBookmark(nPosition);
	}

	/**
	 * Bratetix Content의 정보를 조회합니다.
	 * 
	 * @param item the args for get bratetix content object
	 * @return 조회 성공시 true, 실패시 false
	 */
	public boolean getBratetixContent(BratetixContent item) throws IllegalStateException
	{
		if (mMediaPlayer != null) return mMediaPlayer.getBratetixContent(item);
		return false;
	}

	/////////////////////////////
	// 자막 관련
	/////////////////////////////

	public void addTimedTextSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, RuntimeException
	{
		if (mMediaPlayer != null) mMediaPlayer.addTimedTextSource(path);
	}

	public void addTimedTextSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException
	{
		if (mMediaPlayer != null) mMediaPlayer.addTimedTextSource(context, uri);
	}

	public void selectTrack(int index) throws IllegalStateException
	{
		if (mMediaPlayer != null) mMediaPlayer.selectTrack(index);
	}

	public void deselectTrack(int index) throws IllegalStateException
	{
		if (mMediaPlayer != null) mMediaPlayer.deselectTrack(index);
	}

	/**
	 * 배속제어 기능을 위한 메서드.
	 * 
	 * @param rate 배속
	 */
	public boolean setPlayingRate(float rate) throws IllegalStateException
	{
		if (mMediaPlayer != null) return mMediaPlayer.setPlayingRate(rate);
		return false;
	}

	/**
	 * 현재 MediaPlayer dependency에 따른 Video Decoding 형식의 이름
	 * 
	 * @return 현재 MediaPlayer dependency 따른 Video Decoding 형식의 이름
	 */
	public String getVideoCodecName()
	{
		if (mMediaPlayer != null) return mMediaPlayer.getVideoCodecName();
		return "unknown";
	}

	public int getCachedDuration()
	{
		if (mMediaPlayer != null) return mMediaPlayer.getCachedDuration();
		return -1;
	}

	public boolean setNetworkTimeout(int sec)
	{
		// The value is only stored. It applies to the next player that is created and always
		// returns true.
		mNetworkTimeout = sec;
		return true;
	}


	public boolean setBufferingRatio(int ratio)
	{
		if (mMediaPlayer != null) return mMediaPlayer.setBufferingRatio(ratio);
		return false;
	}

	public void skip()
	{
		if (mMediaPlayer != null) mMediaPlayer.skip();
	}

	public void setVideoRending(boolean value)
	{
		if (mMediaPlayer != null) mMediaPlayer.setVideoRending(value);
	}

	public String getPlayerName()
	{
		if (mMediaPlayer != null) return mMediaPlayer.getPlayerName();
		return "unknown";
	}

	public int getPlayerType()
    {
        if (mMediaPlayer != null) return mMediaPlayer.getPlayerType();
        return -1;
    }

	public boolean supportPlaybackrateControl()
    {
        if(mMediaPlayer != null) return mMediaPlayer.supportPlaybackrateControl();
        return false;
    }

	public void setLmsOffDownloadContent(boolean lmsOff)
    {
        if(mMediaPlayer != null) mMediaPlayer.setLmsOffDownloadContent(lmsOff);
    }

	public void setForensicWatermarkView(ForensicWatermarkView forensicWatermarkView)
	{
		mForensicWatermarkView = forensicWatermarkView;
	}

	public void setNotifyLastReport(boolean enable){
		if(mMediaPlayer != null) mMediaPlayer.setNotifyLastReport(enable);
	}

	public void setAudioDelay(int delay){
		if(mMediaPlayer != null) mMediaPlayer.setAudioDelay(delay);
	}

	public void setLastOffsetTime(int lastOffsetTime){
		if(mMediaPlayer != null) mMediaPlayer.setLastOffsetTime(lastOffsetTime);
	}

	public int getDownloadRate(){
        if(mMediaPlayer != null) return mMediaPlayer.getDownloadRate();
        return 0;
    }

    public int getBandwidth() {
        if(mMediaPlayer != null)
            return mMediaPlayer.getBandwidth();
        else
            return 0;
    }

    public void setBandwidth(String mediaUrl) {
        if(mMediaPlayer != null)
            mMediaPlayer.setBandwidth(mediaUrl);
    }

	/////////////////////////////
	// Listeners
	/////////////////////////////

	/**
	 * Interface definition of a callback to be invoked when the player is ready for playback.
	 */

	public interface OnPreparedListener
	{
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp the MediaPlayer that is ready for playback
		 */
		void onPrepared(MediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked when playback of a media source has completed.
	 */
	public interface OnCompletionListener
	{
		/**
		 * Called when the end of a media source has been reached during playback.
		 * 
		 * @param mp the MediaPlayer that reached the end of the file
		 */
		void onCompletion(MediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked when there has been an error during an asynchronous operation.
	 */
	public interface OnErrorListener
	{
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp the MediaPlayer the error pertains to
		 * @param what the type of error that has occurred
		 * @param extra an extra code, specific to the error.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate some info and/or warning about the media or its
	 * playback.
	 */
	public interface OnInfoListener
	{
		/**
		 * Called to indicate an info.
		 * 
		 * @param mp the MediaPlayer the info pertains to
		 * @param what the type of info or warning.
		 * @param extra an extra code, specific to the info.
		 * @return True if the method handled the info, false if it didn't.
		 */
		boolean onInfo(MediaPlayer mp, int what, int extra);

		void onBufferingStart(MediaPlayer mp);

		void onBufferingEnd(MediaPlayer mp);

		void onFrameDrop(MediaPlayer mp);

		void onDownloadRate(MediaPlayer mp, int kbytesPerSec);

        void onDetectBandwidthList(MediaPlayer mp, List<BandwidthItem> item);

        void onChangedBandwidth(MediaPlayer mp, BandwidthItem item);

        void onCodecInitFail(MediaPlayer mp, String codecName);

    }

	public interface OnCencDrmListener
	{
		void onProxyError(int error, String errorString);
	}

	/**
	 * Interface definition for a callback to be invoked indicating buffering status of a media resource.
	 */
	public interface OnBufferingUpdateListener
	{
		/**
		 * Called to update status in buffering a media stream.
		 * 
		 * @param mp the MediaPlayer the update pertains to
		 * @param percent the percentage of the content that has been buffered or played thus far
		 */
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	/**
	 * Interface definition of a callback to be invoked indicating the completion of a seek operation.
	 */
	public interface OnSeekCompleteListener
	{
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp the MediaPlayer that issued the seek operation
		 */
		public void onSeekComplete(MediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked when the video size is first known or updated
	 */
	public interface OnVideoSizeChangedListener
	{
		/**
		 * Called to indicate the video size
		 * 
		 * @param width the width of the video
		 * @param height the height of the video
		 */
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	/**
	 * Interface for detecting TimedText track
	 */
	public interface OnTimedTextDetectListener
	{
		/**
		 * Called to indicate track count when the media file is detect trackcount and track enable.
		 * 
		 * @param trackCount count of TimedText track
		 */
		void onTimedTextDetect(MediaPlayer mp, int trackCount);
	}

	/**
	 * Interface for detecting timedtext
	 */
	public interface OnTimedTextListener
	{
		/**
		 * Called to indicate timedtext when the media file is playing timedtext.
		 * 
		 * @param timedText received timedtext
		 */
		void onTimedText(MediaPlayer mp, String timedText);

		/**
		 * 
		 * @param binary_data binary data
		 * @param x coordinate
		 * @param y coordinate
		 */
		void onTimedImage(MediaPlayer mp, byte[] binary_data, int x, int y);
	}

	public interface OnExternalDisplayDetectListener
	{
		void onExternalDisplayDetect(int displayType, boolean connected);
	}

	/**
	 * Builds the player for a content-key source on the handler thread, choosing the engine by API
	 * level and watermark flag.
	 */
	private class CreatorByMCK implements Runnable
	{
		@Override
		public void run()
		{
			BratetixContent content = new BratetixContent();
			mBratetixStorage.getBratetixContent(content, mMediaContentKey);
			Log.d(TAG, String.format("CreatorByMCK >>> \n%s\n", content.toString()));

			// Content type 2 requires API 19. Below that the error -1010 is reported and no player
			// is created.
			if (content.getContentType() == BratetixContent.EXT_DRM_CONTENT && Build.VERSION.SDK_INT < 19)
			{
				if (mErrorListener != null) mErrorListener.onError(MediaPlayer.this, 1, MediaPlayerBase.MEDIA_ERROR_UNSUPPORTED);
				return;
			}

			content.getMediaUrl();

			if (Build.VERSION.SDK_INT < 14)
			{
				mMediaPlayer = new NativeMediaPlayer(mContext, null, mServerPort);
			}
			else if (!content.getHasWaterMark() && Build.VERSION.SDK_INT >= 18 && USE_EXO_PLAYER)
			{
				mMediaPlayer = new ExoMediaPlayer(mContext, null, mServerPort);
				if (content.getContentType() == BratetixContent.EXT_DRM_CONTENT)
					((ExoMediaPlayer) mMediaPlayer).setMediaInfo(mDBHelper.getJsonString(mMediaContentKey));
			}
			else
				mMediaPlayer = new BratetixMediaPlayer(mContext, null);

			initialPlayer();

			try
			{
				mMediaPlayer.setDataSourceByKey(mMediaContentKey, mExtraDrmParam);

				if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
				if (mSurface != null) mMediaPlayer.setSurface(mSurface);

				mMediaPlayer.prepareAsync();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (mErrorListener != null) mErrorListener.onError(MediaPlayer.this, 1, MediaPlayerBase.MEDIA_ERROR_IO);
			}
		}
	}

	/**
	 * Fetches media info for a URI source off the main thread and passes it to the handler.
	 */
	private class CreatorByURI implements Runnable
	{
		@Override
		public void run()
		{
			Log.d(TAG, "CreatorByURI >>> run");
			try
			{
				String mediaInfoJson = mBratetixStorage.getMediaInfoJson(Uri.parse(mUri));
				if (mediaInfoJson == null) throw new IOException("No media info from " + mUri);
				// The JSON goes to the handler as RECEIVED_MEDIA_INFO, where initStreamPlay parses
				// it.
				Message message = mHandler.obtainMessage(RECEIVED_MEDIA_INFO, 0, 0, mediaInfoJson);
				mHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				// Any failure while fetching media info becomes error -1007, reported on the UI
				// thread.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (mErrorListener != null) mErrorListener.onError(MediaPlayer.this, 1, MediaPlayerBase.MEDIA_ERROR_MALFORMED);
					}
				});
			}
		}
	}

	private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
	private static final String ACTION_SONY_HDMI_EVENT = "com.sonyericsson.intent.action.HDMI_EVENT";
	private static final String EXTRA_SONY_HDMI_STATE = "com.sonyericsson.intent.extra.HDMI_STATE";
	private static final String HDMI_IN_USE = "HDMI_IN_USE";
	private static final String ACTION_KITKAT_WIFI_DISPLAY = "android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED";
	private static final String EXTRA_KITKAT_WIFI_DISPLAY_STATUS = "android.hardware.display.extra.WIFI_DISPLAY_STATUS";

}
