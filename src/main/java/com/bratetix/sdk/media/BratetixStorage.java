/*
 * Keeps one shared list of stored media contents and manages them through a native storage engine
 * and a Widevine DRM agent: loading, downloading, unloading, removing and refreshing DRM rights.
 * Callers take a reference-counted singleton through getInstance, call initialize to create the
 * native handle, then call setDevice or setDeviceASync, which merge the content database and
 * native storage into mDownloadContentList. Many calls return an error code or do nothing while
 * the handle is 0. Native events reach postEventFromNative, become Messages on mHandler, and are
 * matched to list entries by uri index before the listeners run. DASH contents are fetched by
 * WelmelixDownloader instances, whose callback updates the database and the storage listener.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.content.WelmelixDownloader;
import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.os.Parcelable;
import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;
import com.welmelix.widevinelibrary.DatabaseDecryptException;
import com.welmelix.widevinelibrary.DetectedDeviceTimeModifiedException;
import com.welmelix.widevinelibrary.MpdTrackSelector;
import com.welmelix.widevinelibrary.NetworkConnectedException;
import com.welmelix.widevinelibrary.WelmelixDownloadException;
import com.welmelix.widevinelibrary.WelmelixDownloadTask;
import com.welmelix.widevinelibrary.WelmelixDrmException;
import com.welmelix.widevinelibrary.WelmelixEventListener;
import com.welmelix.widevinelibrary.WelmelixLoggingListener;
import com.welmelix.widevinelibrary.WelmelixServerResponseException;
import com.welmelix.widevinelibrary.WelmelixWVMSDK;
import com.welmelix.widevinelibrary.WelmelixWVMSDKFactory;
import com.welmelix.widevinelibrary.UnAuthorizedDeviceException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java side of the native storage manager: holds the native handle, a list of known contents, and
 * forwards native events to listeners on the main-thread handler. Contents of type 1 live in
 * native storage; type 2 are DASH (.mpd) contents downloaded through WelmelixDownloader and kept
 * in mDBHelper.
 */
public class BratetixStorage
{
	private static final String TAG = "StorageManagerJ";

	/**
	 * Values for the from argument of getUsedSize, which passes them unchanged to
	 * native_getUsedSize.
	 */
	public static final int TYPE_CACHE = 0;
	public static final int TYPE_DOWNLOAD =1;
	public static final int TYPE_ALL = 2;

	/**
	 * Each invoke request starts with one of these ids, and the ints that follow depend on it: an
	 * index for content info, nothing for the list, and a preference key plus values for
	 * preferences.
	 */
	private static final int INVOKE_ID_GET_CONTENT_INFO = 1;
	private static final int INVOKE_ID_GET_CONTENT_LIST_INFO = 2;
	private static final int INVOKE_ID_SET_PREPERENCE = 3;

	/**
	 * Second int of an INVOKE_ID_SET_PREPERENCE request; it selects which preference the remaining
	 * ints set, as setNetworkTimeout and setCacheSize show.
	 */
	private static final int INVOKE_KEY_PREPERENCE_NETWORK_TIMEOUT = 1;
	private static final int INVOKE_KEY_PREPERENCE_SET_CACHE_SIZE = 2;

	/**
	 * Event types given to postEventFromNative and used as Message.what in BratetixStorageHandler.
	 * The first three carry a uri index in arg1 and a Long in obj. The others carry a Parcel in
	 * obj.
	 */
	private static final int SMCC_ERROR					= 0;
	private static final int SMCC_PROGRESS				= 1;
	private static final int SMCC_COMPLETE				= 2;
	private static final int SMCC_CACHE_THUMBNAIL 		= 3;
	private static final int SMCC_DRM_CALLBACK_KIND 	= 4;
	private static final int SMCC_DRM_CALLBACK_INFO 	= 5;
	private static final int SMCC_DRM_CALLBACK_REFRESH 	= 6;
	private static final int SMCC_PLAY_CALLBACK_KIND 	= 7;
	private static final int SMCC_LMS_CALLBACK_INFO 	= 8;

	private static final Parcelable.Creator<BratetixContent> CREATOR = new Parcelable.Creator<BratetixContent>() {
		@Override
		public BratetixContent createFromParcel(Parcel in) {
			return new BratetixContent(in);
		}

		@Override
		public BratetixContent[] newArray(int size) {
			return new BratetixContent[size];
		}
	};

	/**
	 * Created in the constructor, so it is bound to the Looper of the constructing thread;
	 * postEventFromNative sends every native event through it, and the DRM agent receives it in
	 * init.
	 */
	private BratetixStorageHandler mHandler = null;
	/**
	 * Native handle returned by native_initialize. 0 means not initialized, or finished again, and
	 * many public methods test it before calling native code.
	 */
	private long mInstance = 0;
	/**
	 * Number of getInstance calls not yet matched by releaseInstance; finish runs when a release
	 * brings it to 0, and finish also sets it to 0.
	 */
	private int mRefCount = 0;
	/**
	 * Device arguments that setDeviceASync saves for mDeviceSetter, which reads them from these
	 * fields on its own thread instead of taking arguments.
	 */
	private String mDeviceSha1;
	private String mDeviceMd5;
	private boolean mIsTablet;
	/**
	 * Becomes true only after native_setDevice returns 0 and refreshDownloadContentList has run;
	 * isReady reports it.
	 */
	private boolean mReady;
	private String mStorageRootPath;
	private Context mContext;

	/**
	 * Root path handed to native_setDevice by the synchronous setDevice; the async path uses
	 * mStorageRootPath instead.
	 */
	protected String mRootPath;
	/**
	 * Folder name under the app's external files folder used by WelmelixDownloader,
	 * WelmelixDownloadTask and the size scan in onComplete. setDevice and mDeviceSetter set it, so
	 * it is null before either runs.
	 */
	private String mWelmelixPath;
	/**
	 * Every known content of both types. It is also the lock for every read and write of itself,
	 * and for native record reads that fill its entries.
	 */
	private ArrayList<BratetixContent> mDownloadContentList;
	/**
	 * Singleton handed out by getInstance; finish sets it to null, so the next getInstance builds
	 * a new object.
	 */
	private static BratetixStorage mStorageManager = null;
	/**
	 * Single worker thread for DRMUpdater tasks, so refreshes queue one after another instead of
	 * overlapping; finish shuts it down.
	 */
	private ExecutorService mExecutor;

	/**
	 * Listeners set through the setters below and called from BratetixStorageHandler or the
	 * downloader callback; each may be null, and every place that calls one of these fields tests
	 * it first.
	 */
	private OnBratetixStorageListener mOnBratetixStorageListener;
	private OnBratetixStorageDeviceListener mDeviceSettingListener;
	/**
	 * Database of DASH contents keyed by media content key: load inserts, the downloader callbacks
	 * update, and unload and remove delete.
	 */
	private BratetixContentDBHelper mDBHelper;
	private BratetixPlayerDRMListener mBratetixPlayerDRMListener;
	private BratetixPlayerLMSListener mBratetixPlayerLMSListener;
	private BratetixPlayerDRMUpdateListener mBratetixPlayerDRMUpdateListener;
	private BratetixPlayerCallbackListener mBratetixPlayerCallbackListener;
	private BratetixPlayerThumbnailListener mBratetixPlayerThumbnailListener;

	/**
	 * Widevine agent, created in the constructor only on API 21 and above and null below that; it
	 * builds the DRM session after a DASH download and removes licenses in remove.
	 */
	private WelmelixWVMSDK mWVMAgent;
	/**
	 * Downloaders currently running, one per DASH content. download adds them; completion, error,
	 * unload and remove take them out. The list is its own lock, and same(content) finds the entry
	 * that belongs to a content.
	 */
	private ArrayList<WelmelixDownloader> mWelmelixDownloaderList;
    private final boolean SUPPORT_DOWNLOAD_EXT_DRM_CONTENT = true; //외부 DRM 다운로드 지원

    /**
     * Receives the codes mapped by onDrmSessionManagerError. It is a Vector, but add, remove and
     * the notification copy still lock it, so the copy never sees a half-done change.
     */
    private Vector<DrmSessionManagerListener> mDrmSessionManagerListenerList = new Vector<DrmSessionManagerListener>();

    /**
     * Receives one int code for each DRM session manager error that mWVMAgent reports.
     */
    public interface DrmSessionManagerListener {
        public abstract void onError(int error);
    }


    /**
     * A listener added twice is called twice for each error, since the list keeps duplicates.
     */
    public void registerDrmSessionManagerListenerList(DrmSessionManagerListener listener) {
        synchronized (mDrmSessionManagerListenerList) {
            mDrmSessionManagerListenerList.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener; removing one that is not registered does nothing.
     */
    public void removeDrmSessionManagerListenerList(DrmSessionManagerListener listener) {
        synchronized (mDrmSessionManagerListenerList) {
            mDrmSessionManagerListenerList.remove(listener);
        }
    }

	/**
	 * Builds the instance on first use and counts every call. Each call must be matched by one
	 * releaseInstance, or the count never reaches 0 and finish is not run through it. Being static
	 * synchronized, this locks BratetixStorage.class.
	 */
	public static synchronized BratetixStorage getInstance(Context context)
	{
		if(mStorageManager == null)
		{
			mStorageManager = new BratetixStorage(context);
		}
		mStorageManager.incRef();
		return mStorageManager;
	}

	/**
	 * Drops one reference and finishes the native side only when the count reaches 0. For example,
	 * after two getInstance calls the first release leaves the count at 1, and the second runs
	 * finish.
	 */
	public void releaseInstance()
	{
		// Locks the class, as getInstance does, so a release and a get never interleave.
		synchronized (BratetixStorage.class)
		{
			decRef();

			if(mRefCount == 0)
			{
				finish();
			}
		}
	}

	/**
	 * Forwards each log line of the DRM agent, with its stack trace, to the debug log.
	 */
	private WelmelixLoggingListener mWelmelixLoggingListener = new WelmelixLoggingListener() {
		@Override
		public void log(String message, String stackTrace) {
			Log.d(TAG, String.format("message '%s' stackTrace '%s'", message, stackTrace));
		}
	};

	/**
	 * Set on mWVMAgent in the constructor. Key loaded, restored and removed events only log;
	 * session errors are turned into int codes and passed to every registered
	 * DrmSessionManagerListener.
	 */
	private WelmelixEventListener mWelmelixEventListener = new WelmelixEventListener() {
		@Override
		public void onDrmKeysLoaded(Map<String, String> licenseInfo) {
			// Builds one "key : value" line per license entry, joined by newlines, with no newline
			// after the last.
			StringBuilder licenseInfoStr = new StringBuilder();

			Iterator<String> iterator = licenseInfo.keySet().iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = licenseInfo.get(key);

				try {
					// A value equal to Long.MAX_VALUE is shown as Unlimited; a value that is not a
					// number makes parseLong throw, is caught, and is printed as it is.
					if (Long.parseLong(value) == Long.MAX_VALUE) {
						value = "Unlimited";
					}
				} catch (Exception ex) {
					//ignore
				}

				licenseInfoStr.append(key).append(" : ").append(value);

				if (iterator.hasNext()) {
					licenseInfoStr.append("\n");
				}
			}

			Log.d(TAG, "License Info : "+licenseInfoStr.toString());
		}

		@Override
		public void onDrmKeysRestored() {
			Log.d(TAG, "onDrmKeysRestored");
		}

		@Override
		public void onDrmKeysRemoved() {
			Log.d(TAG, "onDrmKeysRemoved");
		}

		@Override
		public void onDrmSessionManagerError(Exception exception) {
			// -1000 remains for exception types not listed below. A server response exception
			// carries its own code, which is passed on unchanged.
			int errorCode = -1000;

			if ( exception instanceof NetworkConnectedException ) {
				errorCode = -4105;
				Log.e(TAG, "DRM --> NetworkConnectedException");
			} else if ( exception instanceof WelmelixServerResponseException ) {
				WelmelixServerResponseException welmelixServerResponseException = ((WelmelixServerResponseException)exception);

				errorCode = welmelixServerResponseException.getErrorCode();
			} else if ( exception instanceof KeysExpiredException ) {
				errorCode = -4085;
				Log.e(TAG, "DRM --> KeysExpiredException");
            } else if ( exception instanceof DatabaseDecryptException ) {
                errorCode = -8603;
                Log.e(TAG, "DRM --> DatabaseDecryptException");
            } else if ( exception instanceof DetectedDeviceTimeModifiedException ) {
                errorCode = -8664;
                Log.e(TAG, "DRM --> DetectedDeviceTimeModifiedException");

            }

            // Listeners are notified from a copy made under the list lock, so a listener may
            // register or remove a listener from inside onError.
            synchronized (mDrmSessionManagerListenerList) {
                for (DrmSessionManagerListener drmSessionManagerListener : new ArrayList<DrmSessionManagerListener>(mDrmSessionManagerListenerList)) {
                    drmSessionManagerListener.onError(errorCode);
                }
            }
		}
	};


	/**
	 * Given to each WelmelixDownloader that download creates. It is the only route by which DASH
	 * downloads report back: it updates mDBHelper, the running list and
	 * mOnBratetixStorageListener.
	 */
	private WelmelixDownloader.Callback mWelmelixDownloaderCallback = new WelmelixDownloader.Callback() {
		@Override
		public void onComplete(com.bratetix.sdk.media.content.BratetixContent bratetixContent) {
			Log.d(TAG, "onComplete");
			// Clears the downloading flag first, so a listener or a later download call sees the
			// content as idle.
			bratetixContent.setDownloading(false);

			if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
				synchronized (mWelmelixDownloaderList) {
					// Finds the downloader of this content, corrects an estimated size, and drops
					// the downloader from the running list. The break right after remove keeps the
					// for-each iterator from being used after the list has changed.
					for (WelmelixDownloader d : mWelmelixDownloaderList) {
						if (!d.same(bratetixContent))
							continue;

						// When the size is flagged as invalid, the real size is measured from the
						// downloaded folder, and that one number goes into the file, receiving and
						// received sizes.
						if (bratetixContent.IsInvalidFileSize()) {
							// Paths are formed as <external
							// storage>/Android/data/<package>/files/<mWelmelixPath>/<media content
							// key>.
							String path = String.format("%s/Android/data/%s/files/%s/%s",
									Environment.getExternalStorageDirectory().getAbsolutePath(),
									mContext.getPackageName(),
									mWelmelixPath,
									bratetixContent.getMediaContentKey());

							File file = new File(path);

							long size = Utils.getFolderSize(file);

							bratetixContent.setFileSize(size);
							bratetixContent.setReceivingSize(size);
							bratetixContent.setReceivedSize(size);

						}

						mWelmelixDownloaderList.remove(d);
						break;
					}
				}

				// The content is saved before the DRM session is built, so the saved state does
				// not depend on the DRM step.
				mDBHelper.set(bratetixContent);

				try {
					String bearerToken = "";

					// After the download finishes, a DRM session is set up for the local file
					// using the content's license URL and token. Without the DRM agent (below API
					// 21) there is none.
					if (mWVMAgent == null) throw new WelmelixDrmException("Widevine DRM is not available.");
					mWVMAgent.createDrmSessionManagerByToken(C.WIDEVINE_UUID,
							bratetixContent.getLicenseUrl(),
							Uri.parse(bratetixContent.getLocalMediaUrl()),
							bearerToken,
							bratetixContent.getUploadFileKey(),
							bratetixContent.getLicenseToken(),
							false
					);
				} catch ( WelmelixDrmException  e) {
					// A DRM session failure is only printed; the storage listener below still
					// receives onComplete.
					e.printStackTrace();
				}
			} else {
				mDBHelper.set(bratetixContent);
			}

			if(mOnBratetixStorageListener != null) {
				mOnBratetixStorageListener.onComplete(bratetixContent);
			}
		}

		@Override
		public void onProgress(com.bratetix.sdk.media.content.BratetixContent bratetixContent) {
			// Saves progress to the database on every report, then tells the listener. Any
			// exception, whether from the database or the listener, is printed and dropped.
			Log.d(TAG, "onProgress");
			try {
				mDBHelper.set(bratetixContent);
				if(mOnBratetixStorageListener != null) {
					mOnBratetixStorageListener.onProgress(bratetixContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(com.bratetix.sdk.media.content.BratetixContent bratetixContent, int i) {
			// The content is not written to the database here, so its stored row keeps its last
			// saved progress; only the in-memory flags change before the listener gets the code.
			Log.d(TAG, "onError");

			if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
				synchronized (mWelmelixDownloaderList) {
					for (WelmelixDownloader d : mWelmelixDownloaderList) {
						if (!d.same(bratetixContent))
							continue;

						mWelmelixDownloaderList.remove(d);
						break;
					}
				}
			}

			bratetixContent.setDownloadError(true);
			bratetixContent.setDownloading(false);

			if(mOnBratetixStorageListener != null) {
				mOnBratetixStorageListener.onError(bratetixContent,i);
			}
		}
	};

	/**
	 * Available storage information will be retrieved or created by this method.
	 * @param rootPath - Target path where the storage should be saved.
	 * @param deviceSha1 - Encrypted Device ID using the SHA-1 function.
	 * @param deviceMd5 - Encrypted Device ID using the MD5 function.
	 * @param isTablet - whether or not your device is a tablet.
	 * @return : 0 is success.
	 */
	public int setDevice(String rootPath, String deviceSha1, String deviceMd5, boolean isTablet )
	{
		Log.d(TAG, "setDevice");

		// Returns -1000 and does nothing more if initialize has not produced a handle.
		if(mInstance == 0) return -1000;

		mRootPath = rootPath;

		if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
			mWelmelixPath = "no_bratetix";
		}

		// The storage object itself is passed as the first argument, next to the handle.
		int ret = native_setDevice(this, mInstance, mRootPath, deviceSha1, deviceMd5, isTablet);

		// On native success, stored contents are merged into the list and mReady is set; on
		// failure the list is left as it was and the native code is returned.
		if(ret == 0) {
			refreshDownloadContentList();
			mReady = true;
		}

		// The path is <external storage>/Android/data/<package>; native_startReport gets it
		// whether or not setDevice succeeded.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+mContext.getPackageName();

		native_startReport(mInstance, path);

		Log.d(TAG,"startReporter "+path);

		return ret;
	}

	/**
	 * Available storage information will be retrieved or created by this method.
	 * @param rootPath - Target path where the storage should be saved.
	 * @param deviceSha1 - Encrypted Device ID using the SHA-1 function.
	 * @param deviceMd5 - Encrypted Device ID using the MD5 function.
	 * @param isTablet - whether or not your device is a tablet.
	 */
	public void setDeviceASync( String rootPath, String deviceSha1, String deviceMd5, boolean isTablet , OnBratetixStorageDeviceListener deviceSettingListener)
	{
		Log.d(TAG, "setDeviceASync");
		// The arguments are saved in fields and read later by the thread, so they should stay
		// unchanged until the listener reports end or error. The call returns at once, and results
		// arrive only through deviceSettingListener on that background thread.
		mStorageRootPath = rootPath;
		mDeviceSha1 = deviceSha1;
		mDeviceMd5 = deviceMd5;
		mIsTablet = isTablet;
		mDeviceSettingListener = deviceSettingListener;
		mDeviceSetterThread = new Thread(mDeviceSetter);
		mDeviceSetterThread.start();
	}

	/**
	 * Returns Prepare Status
	 * @return
	 */
	public boolean isReady()
	{
		return mReady;
	}

	/**
	 * Holds the last thread started by setDeviceASync.
	 */
	private Thread mDeviceSetterThread;
	/**
	 * Same steps as setDevice, surrounded by start, end and error calls on the device setting
	 * listener, all made on the setter thread.
	 */
	private Runnable mDeviceSetter = new Runnable()
	{
		@Override
		public void run()
		{
			// -1000 is the error reported when there is no handle, because native_setDevice is
			// then skipped.
			int errorCode = -1000;

			if ( mDeviceSettingListener != null )
				mDeviceSettingListener.onDeviceSettingStart();

			if(mInstance != 0) {
				if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
					mWelmelixPath = "no_bratetix";
				}

				errorCode = native_setDevice(BratetixStorage.this, mInstance, mStorageRootPath, mDeviceSha1, mDeviceMd5, mIsTablet);

				if ( errorCode == 0 ) {
					refreshDownloadContentList();
					mReady = true;
				}

				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+mContext.getPackageName();

				native_startReport(mInstance, path);

				Log.d(TAG,"startReporter "+path);
			}

			if ( mDeviceSettingListener != null ) {
				if ( errorCode == 0 )
					mDeviceSettingListener.onDeviceSettingEnd();
				else
					mDeviceSettingListener.onDeviceSettingError(errorCode);
			}
		}
	};

	/**
	 * Returns Download Content List
	 * @return
	 */
	public ArrayList<BratetixContent> getDownloadContentList()
	{
		// Returns a new list of the same content objects, so callers can iterate it without the
		// lock; changes to the objects themselves are still shared with the stored list.
		ArrayList<BratetixContent> list = new ArrayList<BratetixContent>();

		synchronized(mDownloadContentList)
		{
			list.addAll(mDownloadContentList);
		}

		return list;
	}

	/**
	 * Returns Specific Download Content
	 * @param bratetixContent
	 * @param media_content_key
	 * @return
	 */
	public boolean getBratetixContent(BratetixContent bratetixContent, String media_content_key) throws IllegalStateException
	{
		// Returns false when no entry has this key.
		BratetixContent content = findBratetixContent(media_content_key);
		if(content == null)
		{
			return false;
		}
		bratetixContent.setLoaded(content.isLoaded());

		// A type 1 content is first re-read from native storage into the caller's object and then
		// copied back into the list entry, so both end up refreshed. A type 2 content is only
		// copied out of the list.
		if(content.getContentType() == BratetixContent.BRATETIX_CONTENT)
		{
			getBratetixContent(content.getUriIndex(), bratetixContent);
			copyBratetixContent(bratetixContent, content);
		}
		else
			copyBratetixContent(content, bratetixContent);

		return true;
	}

	/**
	 * Copies the fields of src into dest one setter at a time. The downloading flag, the vr flag
	 * and the license fields are not among them, so dest keeps its own values for those.
	 */
	private void copyBratetixContent(BratetixContent src, BratetixContent dest)
	{
		dest.setContentType(src.getContentType());

		dest.setCompany(src.getCompany());
		dest.setCourse(src.getCourse());
		dest.setSubCourse(src.getSubCourse());
		dest.setTeacher(src.getTeachar());
		dest.setMediaContentKey(src.getMediaContentKey());
		dest.setMediaContentKeyMD5(src.getMediaContentKeyMD5());
		dest.setUploadFileKey(src.getUploadFileKey());
		dest.setScreenShotPath(src.getScreenShotPath());
		dest.setThumbnailPath(src.getThumbnailPath());
		dest.setSynopsis(src.getSynopsis());
		dest.setDetailInfoUrl(src.getDetailInfoUrl());

		dest.setUriIndex(src.getUriIndex());
		dest.setPlaytime(src.getPlaytime());
		dest.setStartAt(src.getStartAt());
		dest.setDuration(src.getDuration());
		dest.setReceivedSize(src.getReceivedSize());
		dest.setReceivingSize(src.getReceivingSize());
		dest.setFileSize(src.getFileSize());
		dest.setMediaUrl(src.getMediaUrl());
		dest.setLocalMediaUrl(src.getLocalMediaUrl());

		dest.setDownloadError(src.getDownloadError());
		dest.setDownloadPercent(src.getDownloadPercent());
		dest.setDownloadCompleted(src.isCompleted());
		dest.setLoaded(src.isLoaded());

		dest.setExpirationDate(src.getExpirationDate());
		dest.setTotalExpirationCount(src.getTotalExpirationCount());
		dest.setExpirationCount(src.getExpirationCount());
		dest.setTotalExpirationPlaytime(src.getTotalExpirationPlaytime());
		dest.setExpirationPlaytime(src.getExpirationPlaytime());
		dest.setExpirationRefreshPopup(src.getExpirationRefreshPopup());
		dest.setContentExpired(src.isContentExpirated());

		dest.setVideoWidth(src.getVideoWidth());
		dest.setVideoHeight(src.getVideoHeight());

		dest.setBitrate(src.getBitrate());
		dest.setIntro(src.isIntro());
		dest.setLive(src.isLive());

		dest.setHasWaterMark(src.getHasWaterMark());
	}

	/**
	 * Asks native storage for the record at this index and writes it into bratetixContent as type 1.
	 * On failure it only logs, and the argument keeps its old values.
	 */
	private void getBratetixContent(int index, BratetixContent bratetixContent)
	{
		// The request is INVOKE_ID_GET_CONTENT_INFO followed by the index. The response starts
		// with 1 for success, then the fields in the exact order read below, so changing the order
		// on either side shifts every later field.
		Parcel request = Parcel.obtain();
		Parcel response = Parcel.obtain();

		try {
			String company;
			String course;
			String subcourse;
			String teacacher;
			String thumbnailPath;
			String screenshotPath;
			int uriIndex;
			String mediaContetnKeyMD5;
			String mediaContentKey;
			String uploadFileKey;
			String synopsis;
			String detailInfoUrl;
			int playtime;
			int startAt;
			int duration;
			long lReceiveSize;
			long lFileSize;
			int percent;
			boolean complete;

			request.writeInt(INVOKE_ID_GET_CONTENT_INFO);
			request.writeInt(index);

			// invoke throws on a non-zero native code. Every field is read before any setter runs,
			// so an exception while reading leaves bratetixContent untouched.
			invoke(this, request, response);

			boolean result = (response.readInt() == 1 ? true : false);

			if(result)
			{
				// Strings arrive as byte arrays and are decoded with the platform default charset.
				company 	= new String(response.createByteArray());
				course 		= new String(response.createByteArray());
				subcourse 	= new String(response.createByteArray());
				teacacher 	= new String(response.createByteArray());
				thumbnailPath 	= new String(response.createByteArray());
				screenshotPath 	= new String(response.createByteArray());
				mediaContetnKeyMD5 	= new String(response.createByteArray());
				mediaContentKey 	= new String(response.createByteArray());
				uploadFileKey 		= new String(response.createByteArray());
				synopsis 			= new String(response.createByteArray());
				detailInfoUrl 		= new String(response.createByteArray());

				uriIndex 			= response.readInt();
				playtime 			= response.readInt();
				startAt		 		= response.readInt();
				duration		 	= response.readInt();
				lReceiveSize 		= response.readLong();
				lFileSize	 		= response.readLong();
				percent		 		= response.readInt();
				complete	 		= (response.readInt() == 1 ? true : false);


				int nExpiratoinDate= -1;
				int nTotalExpirationCount= -1;
				int nExpirationCount= -1;
				int nTotalExpirationPlaytime= -1;
				int nExpirationPlaytime= -1;
				boolean bExpirationRefreshPopup = false;
				boolean bContentExpired= false;

				int videoWidth = 0;
				int videoHeight = 0;
				int bitrate = 0;

				boolean bIntro = false;
				boolean bLive = false;
				boolean bVR = false;

				boolean hasWaterMark = false;

				nExpiratoinDate		    	= response.readInt();
				nTotalExpirationCount		= response.readInt();
				nExpirationCount 		= response.readInt();
				nTotalExpirationPlaytime 	= response.readInt();
				nExpirationPlaytime 	= response.readInt();
				bExpirationRefreshPopup	= (response.readInt() == 1 ? true : false);

				bContentExpired	    	= (response.readInt() == 1 ? true : false);

				videoWidth = response.readInt();
				videoHeight = response.readInt();
				bitrate = response.readInt();

				bIntro				= (response.readInt() == 1 ? true : false);
				bLive				= (response.readInt() == 1 ? true : false);
				bVR					= (response.readInt() == 1 ? true : false);
				hasWaterMark		= (response.readInt() == 1 ? true : false);

				// Marks the record as natively stored, which sends later download, unload and
				// remove calls for it to the native side.
				bratetixContent.setContentType(BratetixContent.BRATETIX_CONTENT);
				bratetixContent.setCompany(company);
				bratetixContent.setCourse(course);
				bratetixContent.setSubCourse(subcourse);
				bratetixContent.setTeacher(teacacher);

				bratetixContent.setMediaContentKey(mediaContentKey);
				bratetixContent.setMediaContentKeyMD5(mediaContetnKeyMD5);
				bratetixContent.setUploadFileKey(uploadFileKey);

				bratetixContent.setScreenShotPath(screenshotPath);
				bratetixContent.setThumbnailPath(thumbnailPath);
				bratetixContent.setSynopsis(synopsis);
				bratetixContent.setDetailInfoUrl(detailInfoUrl);

				bratetixContent.setUriIndex(uriIndex);
				bratetixContent.setPlaytime(playtime);
				bratetixContent.setStartAt(startAt);
				bratetixContent.setDuration(duration);
				bratetixContent.setReceivedSize(lReceiveSize);
				// Both the received and the receiving size take the stored received size.
				bratetixContent.setReceivingSize(lReceiveSize);
				bratetixContent.setFileSize(lFileSize);
				bratetixContent.setDownloadPercent(percent);
				bratetixContent.setDownloadCompleted(complete);

				bratetixContent.setExpirationDate(nExpiratoinDate);
				bratetixContent.setTotalExpirationCount(nTotalExpirationCount);
				bratetixContent.setExpirationCount(nExpirationCount);
				bratetixContent.setTotalExpirationPlaytime(nTotalExpirationPlaytime);
				bratetixContent.setExpirationPlaytime(nExpirationPlaytime);
				bratetixContent.setExpirationRefreshPopup(bExpirationRefreshPopup);
				bratetixContent.setContentExpired(bContentExpired);

				bratetixContent.setVideoWidth(videoWidth);
				bratetixContent.setVideoHeight(videoHeight);
				bratetixContent.setBitrate(bitrate);

				bratetixContent.setIntro(bIntro);
				bratetixContent.setLive(bLive);
				bratetixContent.setVr(bVR);
				bratetixContent.setHasWaterMark(hasWaterMark);
			}
			else
			{
				Log.e(TAG, String.format("getBratetixContent of Index %d is Fail.",index));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The parcels go back to the pool on every path, including after an exception.
			request.recycle();
			response.recycle();
		}
	}

	private void dump(BratetixContent bratetixContent)
	{
		Log.d(TAG, "company:"+bratetixContent.getCompany());
		Log.d(TAG, "course:"+bratetixContent.getCourse());
		Log.d(TAG, "subcourse:"+bratetixContent.getSubCourse());
		Log.d(TAG, "teacher:"+bratetixContent.getTeachar());

		Log.d(TAG, "thumbnailpath:"+bratetixContent.getThumbnailPath());
		Log.d(TAG, "screenshotpath:"+bratetixContent.getScreenShotPath());
		Log.d(TAG, "uriIndex:"+bratetixContent.getUriIndex());
		Log.d(TAG, "mediaContentKey:"+bratetixContent.getMediaContentKey());
		Log.d(TAG, "mediaContentKeyMD5:"+bratetixContent.getMediaContentKeyMD5());
		Log.d(TAG, "synopsis:"+bratetixContent.getSynopsis());
		Log.d(TAG, "detailInfoUrl:"+bratetixContent.getDetailInfoUrl());

		Log.d(TAG, "playtime:"+bratetixContent.getPlaytime());
		Log.d(TAG, "lReceiveSize:"+bratetixContent.getReceivedSize());
		Log.d(TAG, "lFileSize:"+bratetixContent.getFileSize());
		Log.d(TAG, "percent:"+bratetixContent.getDownloadPercent());
		Log.d(TAG, "complete:"+bratetixContent.isCompleted());

		Log.d(TAG, "expirationDate:"+bratetixContent.getExpirationDate());
		Log.d(TAG, "totalExpirationCount:"+bratetixContent.getTotalExpirationCount());
		Log.d(TAG, "expirationCount:"+bratetixContent.getExpirationCount());
		Log.d(TAG, "totalExpirationPlaytime:"+bratetixContent.getTotalExpirationPlaytime());
		Log.d(TAG, "expirationPlaytime:"+bratetixContent.getExpirationPlaytime());
		Log.d(TAG, "bExpirationRefreshPopup:"+bratetixContent.getExpirationRefreshPopup());

		Log.d(TAG, "bContentExpired:"+bratetixContent.isContentExpirated());

		Log.d(TAG, "videoWidth:"+bratetixContent.getVideoWidth());
		Log.d(TAG, "videoHeight:"+bratetixContent.getVideoHeight());

		Log.d(TAG, "bIntro:"+bratetixContent.isIntro());
		Log.d(TAG, "bLive:"+bratetixContent.isLive());
		Log.d(TAG, "bWatermark:"+bratetixContent.getHasWaterMark());
	}

	/**
	 * Searches the list by media content key under its lock and returns the first match, or null.
	 * Every entry must have a non-null key, because the stored key is the receiver of equals.
	 */
	private BratetixContent findBratetixContent(String media_content_key)
	{
		BratetixContent content = null;

		synchronized(mDownloadContentList)
		{
			for(BratetixContent kc : mDownloadContentList)
			{
					if(kc.getMediaContentKey().equals(media_content_key))
					{
						content = kc;
						Log.d(TAG, String.format("findBratetixContent %s -> %s", media_content_key,content.toString()));
						break;
					}
			}
		}

		return content;
	}

	/**
	 * Adds contents to the list and never removes any: first every database row of type 2, then
	 * every native record of type 1. A content is skipped when an entry with the same key is
	 * already present, so a key found in both sources keeps the database version.
	 */
	private void refreshDownloadContentList()
	{
		if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
			synchronized (mDownloadContentList) {
				Vector<BratetixContent> contentList = mDBHelper.list();
				for (BratetixContent kc : contentList) {
					if (findBratetixContent(kc.getMediaContentKey()) != null)
						continue;

					// The inner lock is on the same list and is reentrant, so it adds no extra
					// waiting.
					synchronized (mDownloadContentList) {
						mDownloadContentList.add(kc);

						Log.d(TAG, "-------- refresh WelmelixDownloaderList --------");
						Log.d(TAG, kc.toString());
						Log.d(TAG, "++++++++ refresh WelmelixDownloaderList ++++++++");
					}
				}
			}
		}

		Parcel request = Parcel.obtain();
		Parcel response = Parcel.obtain();

		try {
			// The response holds a typed list of native records, read with
			// BratetixContent.CREATOR.
			request.writeInt(INVOKE_ID_GET_CONTENT_LIST_INFO);

			invoke(this, request, response);

			ArrayList<BratetixContent> list = response.createTypedArrayList(BratetixContent.CREATOR);
			for(BratetixContent kc : list)
			{
				if(findBratetixContent(kc.getMediaContentKey()) != null)
					continue;

				synchronized(mDownloadContentList)
				{
					mDownloadContentList.add(kc);
					Log.d(TAG, "-------- refreshDownloadContentList --------");
					Log.d(TAG,kc.toString());
					Log.d(TAG, "++++++++ refreshDownloadContentList ++++++++");
				}
			}

			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			request.recycle();
			response.recycle();
		}
	}

	/**
	 * Rewinds the request before the native call and the response after it, so callers can write
	 * and then read without seeking. A non-zero return becomes a RuntimeException, which every
	 * caller in this class catches.
	 */
	private static void invoke(BratetixStorage storageManager, Parcel request, Parcel response)
	{
		request.setDataPosition(0);

		int retCode = storageManager.invoke(request, response);
		response.setDataPosition(0);

		if (retCode != 0) {
			throw new RuntimeException("failure code: " + retCode);
		}
	}

	public BratetixStorage(Context context)
	{
		// The handler is created on the calling thread, so that thread needs a Looper, such as the
		// main thread.
		mHandler = new BratetixStorageHandler();
		mContext = context;
		mDownloadContentList = new ArrayList<BratetixContent>();
		mWelmelixDownloaderList = new ArrayList<WelmelixDownloader>();

		// Exceptions from the DRM agent setup are printed and construction goes on; below API 21
		// mWVMAgent stays null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				mWVMAgent = WelmelixWVMSDKFactory.getInstance(mContext);
				mWVMAgent.setWelmelixLoggingListener(mWelmelixLoggingListener);
				mWVMAgent.setWelmelixEventListener(mWelmelixEventListener);
				mWVMAgent.init(mContext,mHandler,"","");

			} catch (WelmelixDrmException e) {
				e.printStackTrace();
			} catch (UnAuthorizedDeviceException e) {
				e.printStackTrace();
			}
		}

		// One thread, so DRM refreshes queue and never run at the same time.
		mExecutor = Executors.newFixedThreadPool(1);

		// The native libraries load in the listed order before the database helper is taken.
		System.loadLibrary("c++_shared");
		System.loadLibrary("json");
		System.loadLibrary("sqlite3");
		System.loadLibrary("crypto");
		System.loadLibrary("ssl");
		System.loadLibrary("curl");
		System.loadLibrary("StorageMgr");
		System.loadLibrary("BratetixMedia_CacheManager");

		mDBHelper = BratetixContentDBHelper.getInstance(mContext);
	}

	private void incRef()
	{
		// Only called while BratetixStorage.class is locked, from getInstance.
		mRefCount++;
	}

	private void decRef()
	{
		// Only called while BratetixStorage.class is locked, from releaseInstance.
		mRefCount--;
	}

	/**
	 * Returns the native instance handle. (for Developers)
	 */
	public long getNativeInstance()
	{
		return mInstance;
	}

	/**
	 * Get SDK version.(for Developers)
	 */
	public String getVersion()
	{
		return native_getVersion(mInstance);
	}

	public String checkVersion()
	{
		return native_checkVersion();
	}

	/**
	 * Prepares the player SDK. You need to call this method first, before playing any media files.
	 * @param clientKey - client key
	 * @param accessToken - access token
	 * @param aliasInfo - alias information
	 * @return - 0 on success, else the native error code.
	 */
	public int initialize(String clientKey, String accessToken, String aliasInfo)
	{
		Log.d(TAG, "initialize");

		// The native handle is created only once; later calls keep it and only set the user agent
		// again.
		if(mInstance == 0) {
			long tmp = native_initialize(mContext, clientKey, accessToken, aliasInfo);

			// A native result of -1 or -2 is returned as the error and leaves mInstance at 0, so
			// initialize can be called again.
			if(tmp == -1 || tmp == -2)
				return (int)tmp;

			mInstance = tmp;
		}

		String appVersion = "unknown";

		// If the package can't be found, the user agent carries unknown as the app version.
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}

		// The user agent has the form "BratetixPlayer Android/<release> <package>/<app version>
		// <build tag>".
		native_setUserAgent(mInstance, String.format("BratetixPlayer Android/%s %s/%s %s",
			Build.VERSION.RELEASE,
			mContext.getPackageName(),
			appVersion,
			"2020.11.02_r1"
		));

		return 0;
	}

	public int checkLiveStream(String checkUrl)
	{
		// Needs no handle, so it works before initialize.
		int ret = native_checkLiveStream(checkUrl);

		return ret;
	}

	/**
	 * Reload Download Attribute
	 * @param listener
	 * @param all
	 */
	public void updateDownloadDRMInfo(BratetixPlayerDRMUpdateListener listener, boolean all)
	{
		// Collects the contents to refresh and gives them to a DRMUpdater on the executor. With
		// none, listener.onDRMUpdateComplete runs at once on the calling thread, without
		// onDRMUpdateStart. The listener is also kept for the REFRESH events the handler
		// dispatches.
		mBratetixPlayerDRMUpdateListener = listener;

		synchronized(mDownloadContentList)
		{
			ArrayList<BratetixContent> expiredContentList = new ArrayList<BratetixContent>();

			for(BratetixContent kc : mDownloadContentList)
			{
				boolean bExpired = false;

				// Seconds since the epoch, compared directly with the stored expiration date.
				long currentTimestamp = System.currentTimeMillis() / 1000L;

				// Expired when a limited play count is used up, the date has passed, or a limited
				// play time is used up; a total of 0 or less means no limit of that kind. For
				// example, total count 5 with 0 left is expired, but total 0 with 0 left is not.
				if(kc.getTotalExpirationCount() > 0 && kc.getExpirationCount() <= 0)
				{
					bExpired = true;
				}

				if(kc.getExpirationDate() > 0 && currentTimestamp > kc.getExpirationDate()) {
					bExpired = true;
				}

				if(kc.getTotalExpirationPlaytime() > 0 && kc.getExpirationPlaytime() <= 0) {
					bExpired = true;
				}


				// With all set, every content is refreshed whatever these checks say.
				if( all )
				{
					expiredContentList.add(kc);
				}
				else
				{
					if(kc.isContentExpirated() || bExpired)
					{
						expiredContentList.add(kc);
					}
				}
			}

			if(expiredContentList.size() > 0)
			{
				DRMUpdater updater = new DRMUpdater(listener, expiredContentList);
				mExecutor.execute(updater);
			}
			else
			{
				listener.onDRMUpdateComplete();
			}
		}
	}

	/**
	 * Reload Download Attribute
	 * @param listener
	 * @param mckList
	 */
	public void updateDownloadDRMInfo(BratetixPlayerDRMUpdateListener listener, ArrayList<String> mckList)
	{
		// Selects the contents whose key is in mckList. Keys with no stored content are ignored,
		// and a key repeated in mckList adds its content once, because the loop runs over the
		// stored contents.
		mBratetixPlayerDRMUpdateListener = listener;

		synchronized(mDownloadContentList)
		{
			ArrayList<BratetixContent> expiredContentList = new ArrayList<BratetixContent>();

			for(BratetixContent kc : mDownloadContentList)
			{
				if(mckList.contains(kc.getMediaContentKey()))
					expiredContentList.add(kc);
			}

			if(expiredContentList.size() > 0)
			{
				DRMUpdater updater = new DRMUpdater(listener, expiredContentList);
				mExecutor.execute(updater);
			}
			else
			{
				listener.onDRMUpdateComplete();
			}
		}
	}

	/**
	 * Returns Stream Path(for like no_bratetix)
	 * @return
	 */
	protected String getNoBratetixStreamPath()
	{
		// <external storage>/Android/data/<package>/files/no_bratetix/stream; clearCache deletes
		// this folder.
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+mContext.getPackageName()+"/files/"+ "no_bratetix" + "/"+ "stream";
	}

	/**
	 * Returns Download Path(for like no_bratetix)
	 * @return
	 */
	protected String getNoBratetixDownloadPath()
	{
		// Holds one folder per DASH content, named by the MD5 of its content key; load creates
		// these folders, and unload and remove delete them.
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+mContext.getPackageName()+"/files/"+ "no_bratetix" + "/"+ "download";
	}

	/**
	 * Call this method to release the player storage.
	 */
	public void finish()
	{
		Log.d(TAG, "finish");
		try
		{
			// Frees the native handle, clears the singleton, stops the executor and empties the
			// list; errors are printed, not thrown. With mStorageManager null, the next
			// getInstance builds a new object with its own executor.
			if(mInstance!=0) native_finalize(mInstance);
			
			mInstance = 0;
			mStorageManager = null;
			mExecutor.shutdown();
			
			mDownloadContentList.clear();

			mRefCount = 0;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the media information JSON for the given URI.
	 * @param uri - media URI
	 * @return
	 */
	protected String getMediaInfoJson(Uri uri)
	{
		return native_getMediaInfoJson(mInstance, uri.toString());
	}

	/**
	 * Loads the media information of the given URL into the content.
	 * @param url - media URL
	 * @param token - token key
	 * @param bratetixContentInfo - receives the loaded content information
	 * @return 0 on success, else an error code.
	 */
	public int load(String url, String token, BratetixContent bratetixContentInfo)
	{
		// Without a handle, returns -8613 before any native call.
		if(mInstance == 0) return -8613;

		String mediaInfo = native_getMediaInfoJson(mInstance, url);

		// The native call returns a JSON string, or null, which gives -8802.
		if(mediaInfo == null) return -8802;

		// Made before the local edits below, so native_load gets the response as received, behind
		// this prefix.
		String mediaInfoUrl = "media_info_d://" + mediaInfo;

		try {
			JSONObject mInfo = new JSONObject(mediaInfo);
			// When error is false, only the first item of result.items is used; when it is true,
			// the error is logged and the content goes to native_load below.
			if(!mInfo.getBoolean("error")) {
				JSONObject jMediaInfo = mInfo.getJSONObject("result").getJSONArray("items").getJSONObject(0);

				String media_url = jMediaInfo.getJSONObject("file").getString("media_url");
				// Everything after the last slash; for .../video/manifest.mpd this is
				// manifest.mpd. Any name containing .mpd takes the DASH path, and other names fall
				// through to native_load.
				String file_name =  media_url.substring(media_url.lastIndexOf('/')+1);

				if(file_name.contains(".mpd")) {
					String license_url = "";

					try {
						// A missing drm object or license_url is printed and leaves license_url
						// empty, which the check below treats as no DRM.
						license_url = jMediaInfo.getJSONObject("drm").getString("license_url");
					}catch (JSONException e){
						e.printStackTrace();
					}

					// Below API 21 there is no Widevine agent, so a DASH content with a license
					// URL returns -7109.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && license_url != null && license_url.length() > 0) {
						return -7109;
					}

					String media_content_key = jMediaInfo.getJSONObject("attr").getString("media_content_key");

					// An existing entry is reused as it is; local files and the database row are
					// made only the first time a key is loaded.
					BratetixContent kc = findBratetixContent(media_content_key);

					synchronized(mDownloadContentList)
					{
						if(kc == null)
						{
							boolean writeJson = false;

							// The content folder is the download path plus the MD5 of the key. If
							// the folder can't be made, no files are fetched, but the content is
							// still created and stored.
							String jpath = getNoBratetixDownloadPath()+"/"+Utils.makeMD5(jMediaInfo.getJSONObject("attr").getString("media_content_key"));

							if(Utils.makeDirectory(jpath))
							{
								try {
									// Poster, big thumbnail and subtitles are fetched only from
									// http or https URLs. After a successful fetch, the URL in the
									// JSON is replaced by the local path, so the stored JSON
									// points at local files.
									if(jMediaInfo.getJSONObject("file").has("poster_url")) {
										String posterUrl = jMediaInfo.getJSONObject("file").getString("poster_url");

										if(posterUrl.startsWith("http://") || posterUrl.startsWith("https://")) {
											String strPath = jpath + posterUrl.substring(posterUrl.lastIndexOf('/'), posterUrl.length());

											if (downloadFile(posterUrl, strPath) == 0) {
												writeJson = true;
												jMediaInfo.getJSONObject("file").put("poster_url", strPath);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if(jMediaInfo.getJSONObject("file").has("thumbnail_url"))
								{
									try {
										String sThumbNailUrl = jMediaInfo.getJSONObject("file").getJSONObject("thumbnail_url").getString("big");

										if(sThumbNailUrl.startsWith("http://") || sThumbNailUrl.startsWith("https://")) {
											String strPath = jpath + sThumbNailUrl.substring(sThumbNailUrl.lastIndexOf('/'), sThumbNailUrl.length());

											if (downloadFile(sThumbNailUrl, strPath) == 0) {
												writeJson = true;
												jMediaInfo.getJSONObject("file").getJSONObject("thumbnail_url").put("big", strPath);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								try {
									// The stored copy starts playback at 0.
									jMediaInfo.getJSONObject("attr").put("play_at", 0);
									writeJson = true;
								}catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									// file_size stays as given unless it is 0 and the duration is
									// positive. duration comes in milliseconds and becomes whole
									// seconds, for example 600500 gives 600.
									long file_size = jMediaInfo.getJSONObject("attr").getLong("file_size");
									int duration = jMediaInfo.getJSONObject("attr").getInt("duration")/1000;

									// estimate the file size from the highest audio and video bandwidths
									if(file_size == 0 && duration > 0)
									{
										MpdTrackSelector trackSelector = new MpdTrackSelector(mContext);

										// An estimate is written only when the manifest parses;
										// the highest bandwidth is taken over every period and
										// adaptation set, separately for audio and video.
										if (trackSelector.parseMpd(Uri.parse(media_url)))
										{
											int audio_max_bandwidth = 0;
											int video_max_bandwidth = 0;

											for(int p=0; p<trackSelector.getNumberOfPeriod(); p++) {

												for(int i=0; i<trackSelector.getNumberOfAudioAdaptiveSet(p); i++){
													List<String> audio_bandwidth = trackSelector.getAudioBandwidthList(p, i);

													for(String bwstr : audio_bandwidth){
														if(audio_max_bandwidth < Integer.parseInt(bwstr)) {
															audio_max_bandwidth = Integer.parseInt(bwstr);
														}
													}
												}

												for(int i=0; i<trackSelector.getNumberOfVideoAdaptiveSet(p); i++){
													List<String> video_bandwidth = trackSelector.getVideoBandwidthList(p, i);

													for(String bwstr : video_bandwidth){
														if(video_max_bandwidth < Integer.parseInt(bwstr)) {
															video_max_bandwidth = Integer.parseInt(bwstr);
														}
													}
												}
											}

											// Bandwidths are in bits per second, so dividing by 8
											// gives bytes per second, and multiplying by the
											// duration in seconds gives bytes. For example,
											// (128000 + 1000000) / 8 * 600 = 84,600,000. The
											// division is integer division and runs before the
											// multiplication, which is done in long.
											file_size =((audio_max_bandwidth+video_max_bandwidth)/8)*(long)duration;

											jMediaInfo.getJSONObject("attr").put("file_size", file_size);
											// Flags the size as an estimate rather than a measured
											// value.
											jMediaInfo.getJSONObject("attr").put("invalid_file_size", true);

											writeJson = true;
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								if(jMediaInfo.has("subtitles") && !jMediaInfo.isNull("subtitles")) {
									JSONArray jsubs = jMediaInfo.getJSONArray("subtitles");

									for(int i=0; i<jsubs.length(); i++) {

										String sSubtitleUrl = jsubs.getJSONObject(i).getString("subtitle_url");

										if(sSubtitleUrl.startsWith("http://") || sSubtitleUrl.startsWith("https://")) {
											String strPath = jpath + sSubtitleUrl.substring(sSubtitleUrl.lastIndexOf('/'), sSubtitleUrl.length());

											if (downloadFile(sSubtitleUrl, strPath) == 0) {
												writeJson = true;
												jsubs.getJSONObject(i).put("subtitle_url", "file://" + strPath);
											}
										}

									}
								}
							}

							if(writeJson)
							{
								// The edited JSON is used only when something changed; the new
								// content object is built from it.
								mediaInfo = mInfo.toString();
							}

							kc = new BratetixContent();

							Utils.getMediaInfoByJson(mediaInfo, kc);

							kc.setContentType(BratetixContent.EXT_DRM_CONTENT);

							// The new uri index is the list size before the add; with three known
							// contents it is 3.
							kc.setUriIndex(mDownloadContentList.size());

							// The database keeps the whole response object, with its local paths
							// and any size estimate.
							mDBHelper.insert(media_content_key,mInfo);

							mDownloadContentList.add(kc);
						}

						// Every load, first or repeated, clears the error flag and marks the
						// content loaded before it is copied out.
						kc.setDownloadError(false);
						kc.setLoaded(true);

						copyBratetixContent(kc, bratetixContentInfo);

						Log.d(TAG, "load : "+kc.toString());

						return 0;
					}
				}
			}
			else
			{
				Log.e(TAG, "getMediaInfo Error : "+mediaInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();

			// A response that is not JSON may be a bare number: that number minus 8000 is
			// returned, so 12 gives -7988, and anything else gives -8633.
			int ret = -8633;


			try
			{
				ret = Integer.parseInt(mediaInfo);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return ret;
			}

			return ret-8000;
		}

		// Returns a content index of 0 or more, or a negative error that is passed back to the
		// caller.
		int contentIndex =  native_load(mInstance, mediaInfoUrl, token);

		if(contentIndex >= 0)
		{
			// The record at the new index is read into the caller's object and then copied into
			// the list entry with the same key, or into a new entry appended when the key is new.
			getBratetixContent(contentIndex, bratetixContentInfo);
			BratetixContent contentInfo = findBratetixContent(bratetixContentInfo.getMediaContentKey());

			synchronized (mDownloadContentList)
			{
				if(contentInfo == null)
				{
					contentInfo = new BratetixContent();
					mDownloadContentList.add(contentInfo);
				}

				bratetixContentInfo.setDownloadError(false);
				bratetixContentInfo.setLoaded(true);

				copyBratetixContent(bratetixContentInfo, contentInfo);

				return 0;
			}
		}

		return contentIndex;
	}

	public BratetixContent getDownloadBratetixContent(String path)
	{
		// Returns null without a handle.
		if(mInstance == 0) return null;

		// Maps a local path to a native index and returns a copy of the list entry with that
		// index, or null; changing the copy leaves the list unchanged.
		long lIndex = native_getDownloadedContentByPath(mInstance, path);

		synchronized (mDownloadContentList)
		{
			for(BratetixContent kc : mDownloadContentList)
			{
				if(kc.getUriIndex() == lIndex)
				{
					BratetixContent tmp = new BratetixContent();
					copyBratetixContent(kc, tmp);

					return tmp;
				}
			}
		}

		return null;
	}

	public void cancelLoad()
	{
		// Does nothing without a handle.
		if(mInstance == 0 ) return;

		native_cancelLoading(mInstance);
	}

	public int unload(String mediaContentKey)
	{
		// -8613 is returned when no entry has the key, when there is no handle, or when the index
		// is negative.
		int ret = -8613;
		
		BratetixContent kc = findBratetixContent(mediaContentKey);
		
		if(kc != null)
		{
			int index;
			synchronized (mDownloadContentList)
			{
				index = kc.getUriIndex();

				// Clears the loaded and downloading flags for both content types.
				kc.setDownloading(false);
				kc.setLoaded(false);

				Log.d(TAG, "unload : "+kc.toString());

				// A type 2 content cancels and deletes any running download, deletes its database
				// row and local folder, leaves the list, and returns its uri index.
				if(kc.getContentType() == BratetixContent.EXT_DRM_CONTENT) {

					synchronized (mWelmelixDownloaderList) {
						for (WelmelixDownloader d : mWelmelixDownloaderList) {
							if (!d.same(kc))
								continue;

							d.cancel();
							d.delete();

							mWelmelixDownloaderList.remove(d);
							break;
						}
					}

					mDBHelper.delete(mediaContentKey);

					Utils.deleteDirectory(getNoBratetixDownloadPath() + "/" + Utils.makeMD5(mediaContentKey));

					mDownloadContentList.remove(kc);
					return index;
				}
				else
				{
					// A type 1 content stays in the list and is re-read from native storage;
					// native_unload's result is then returned.
					getBratetixContent(index, kc);
				}
			}

			if((mInstance != 0 ) && (index >= 0))
			{
				ret = native_unload(mInstance, index);
			}
		}

		return ret; 
	}

	/**
	 * Download the media file from the given URL.
	 * @param mediaContentKey - content key
	 * @return - success return 0. else other value.
	 */
	
	public int download(String mediaContentKey)
	{
		// Returns -8638 when the key is unknown.
		BratetixContent kc = findBratetixContent(mediaContentKey);
		
		if(kc == null)
		{
			return -8638;
		}
		
		int uriIndex = kc.getUriIndex();
		
		// Marked as downloading before any branch, including the early returns below.
		kc.setDownloading(true);
		
		if(kc.getContentType() == BratetixContent.EXT_DRM_CONTENT)
		{
			// A finished download is not repeated: onComplete is posted 500 ms later, so this call
			// returns 0 before the listener runs.
			if(kc.isCompleted())
			{
				Log.d(TAG, "Already Downloaded. Send DownloadComplete Message.");

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mOnBratetixStorageListener != null) {
							mOnBratetixStorageListener.onComplete(kc);
						}
					}
				}, 500);

				return 0;
			}

			if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
				synchronized (mWelmelixDownloaderList) {
					// A download already running for this content is not started twice; its uri
					// index is returned instead of 0.
					for (WelmelixDownloader d : mWelmelixDownloaderList) {
						if (!d.same(kc))
							continue;

						return kc.getUriIndex();
					}
				}
			}

			synchronized (mWelmelixDownloaderList)
			{
				if(SUPPORT_DOWNLOAD_EXT_DRM_CONTENT) {
					WelmelixDownloader dl = new WelmelixDownloader(mContext, this, mHandler, kc, mWelmelixDownloaderCallback, mWelmelixPath);

					// If init fails, its code is returned and the downloader is not kept.
					int res = dl.init();

					if (res != 0)
						return res;

					// Added to the running list while the lock is still held, so callbacks from
					// the new download find it.
					mWelmelixDownloaderList.add(dl);
					dl.download();

					return 0;
				} else {
					if(mOnBratetixStorageListener != null) {
						mOnBratetixStorageListener.onError(kc, -8653);
					}
					return -8653;
				}
			}
		}
		
		Log.d(TAG, "download >>> "+mediaContentKey+" "+uriIndex);

		if((mInstance != 0) && (uriIndex >= 0))
		{
			// native_getDownloadedContent takes no index. A result of 0 or more is treated as
			// already downloaded and completes through a posted onComplete; otherwise
			// native_download starts the download.
			int contentIndex =  native_getDownloadedContent(mInstance);
			if(contentIndex >= 0)
			{
				kc.setDownloadCompleted(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mOnBratetixStorageListener != null) {
							mOnBratetixStorageListener.onComplete(kc);
						}
					}
				}, 500);

				return 0;
			}

			return native_download(mInstance, uriIndex);
		}

		// Returned without a handle, or when the uri index is negative.
		return -8613;
	}

	/**
	 * Returns the last error message.
	 * @return - String error message
	 */
	public String getLastError()
	{
		if( mInstance != 0 ) {
			return native_getLastError(mInstance);
		}

		return null;
	}
	
	public int remove(String mediaContentKey)
	{
		// -8613 when there is no handle, even for type 2 contents, or when no entry has the key.
		int ret = -8613;
		
		BratetixContent kc = findBratetixContent(mediaContentKey);
		
		if( (mInstance != 0) && (kc != null) ) 
		{
			if(kc.getContentType() == BratetixContent.EXT_DRM_CONTENT)
			{
				// For type 2 the uri index is returned. For type 1 it is native_remove's result,
				// and the entry leaves the list only when that result is 0 or more.
				int index = kc.getUriIndex();

				synchronized ( mDownloadContentList )
				{
					synchronized (mWelmelixDownloaderList) {
						for (WelmelixDownloader d : mWelmelixDownloaderList) {
							if (d.same(kc)) {
								d.cancel();
								mWelmelixDownloaderList.remove(d);
								break;
							}
						}

						mDBHelper.delete(kc.getMediaContentKey());

						try {
							Log.d(TAG, "delete "+kc.getMediaContentKey());

							// Deletes the downloaded DASH data and the offline license. Any
							// failure, including one from the DRM agent, is printed, and the
							// folder and the list entry are removed anyway.
							WelmelixDownloadTask task = new WelmelixDownloadTask(mContext, Uri.parse(kc.getMediaUrl()), kc.getMediaContentKey(),null,null,mWelmelixPath,null,null);
							task.removeDownloadContent();

							String bearerToken = "";

							mWVMAgent.removeLicense(C.WIDEVINE_UUID,
											kc.getLicenseUrl(),
											Uri.parse(kc.getMediaUrl()),
											bearerToken,
											kc.getUploadFileKey(),
											"");

						} catch (WelmelixDownloadException e) {
							e.printStackTrace();
						} catch (WelmelixDrmException e) {
							e.printStackTrace();
						} catch (NetworkConnectedException e) {
							e.printStackTrace();
						} catch ( Exception e){
							e.printStackTrace();
						}

						Utils.deleteDirectory(getNoBratetixDownloadPath() + "/" + Utils.makeMD5(kc.getMediaContentKey()));

						mDownloadContentList.remove(kc);
					}
				}
				
				ret = index;
			}
			else
			{
				int index = kc.getUriIndex();

				ret = native_remove(mInstance, index);

				if(ret >= 0)
				{
					synchronized(mDownloadContentList)
					{
						mDownloadContentList.remove(kc);
					}
				}
			}
		}
		
		return ret; 
	}

	/**
	 * Sets the network timeout and the retry count.
	 *
	 * @param time_out time to timeout
	 * @param retry_count retry count
	 */
	public void setNetworkTimeout(int time_out, int retry_count)
	{
		Log.d(TAG, String.format("setNetworkTimeout timeout %d retry %d",time_out,retry_count));

		// Ignored without a handle. The request is the set-preference id, the network-timeout key,
		// the timeout and the retry count, in that order.
		if(mInstance != 0)
		{
			Parcel request = Parcel.obtain();
			Parcel response = Parcel.obtain();

			try {
				request.writeInt(INVOKE_ID_SET_PREPERENCE);
				request.writeInt(INVOKE_KEY_PREPERENCE_NETWORK_TIMEOUT);
				request.writeInt(time_out);
				request.writeInt(retry_count);

				invoke(this, request, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				request.recycle();
				response.recycle();
			}
		}
	}

	/**
	 * Setting Cache Size (MByte)
	 *
	 * @param mbyte cache size in MB
	 */
	public void setCacheSize(int mbyte)
	{
		Log.d(TAG, String.format("setCacheSize %dMB",mbyte));

		// Ignored without a handle. The request is the set-preference id, the cache-size key and
		// the size in MB.
		if(mInstance != 0)
		{
			Parcel request = Parcel.obtain();
			Parcel response = Parcel.obtain();

			try
			{
				request.writeInt(INVOKE_ID_SET_PREPERENCE);
				request.writeInt(INVOKE_KEY_PREPERENCE_SET_CACHE_SIZE);
				request.writeInt(mbyte);

				invoke(this, request, response);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				request.recycle();
				response.recycle();
			}
		}
	}

	/**
	 * Returns the size used by stored contents of the given type
	 * @param from - 0:Caches, 1:Downloads, 2:All contents
	 * @return
	 */
	public long getUsedSize(int from)
	{
		if(mInstance != 0)
		{
			// Returns 0 without a handle.
			return native_getUsedSize(mInstance, from);
		}

		return 0;
	}

	/**
	 * Delete all of the cached contents.
	 */
	public void clearCache()
	{
		// The DASH stream folder is deleted even without a handle; the native cache is cleared
		// only with one.
		Utils.deleteDirectory(getNoBratetixStreamPath());

		if(mInstance != 0)
		{
			native_clearCache(mInstance);
		}
	}
	
	protected String decript(String encriptedString)
	{
		if(mInstance != 0)
		{
			return native_decrypt(mInstance, encriptedString);
		}

		return "";
	}
	
	protected int downloadFile(String sUrl, String sFile)
	{
		// Used by load to fetch posters, thumbnails and subtitles; 0 means success, and -1000 is
		// returned without a handle.
		if(mInstance != 0)
		{
			return native_downloadFile(mInstance,sUrl,sFile);
		}
		return -1000;
	}


    /**
     * Set BratetixStorage Download Listener
     * @param listener
     */
    public void setOnBratetixStorageListener(OnBratetixStorageListener listener) {
        // Replaces any earlier listener; null turns off download events, since every place that
        // uses it tests it first.
        mOnBratetixStorageListener = listener;
    }

    /**
     * Set DRM Listener
     * @param listener
     */
    public void setBratetixPlayerDRMListener(BratetixPlayerDRMListener listener) {
        mBratetixPlayerDRMListener = listener;
    }

    /**
     * Set LMS Listener
     * @param listener
     */
    protected void setBratetixPlayerLMSListener(BratetixPlayerLMSListener listener) {
        mBratetixPlayerLMSListener = listener;
    }

    public void setBratetixPlayerThumbnailListener(BratetixPlayerThumbnailListener listener) {
        mBratetixPlayerThumbnailListener = listener;
    }

    /**
     * Set Play Callback Listener
     * @param listener
     */
    public void setBratetixPlayerCallbackListener(BratetixPlayerCallbackListener listener) {
        mBratetixPlayerCallbackListener = listener;
    }


    /**
     * Runs on the thread that created it, which is the thread that called the constructor. Events
     * are dispatched there: progress, error and complete go to mOnBratetixStorageListener, the
     * others to their own listeners.
     */
    private class BratetixStorageHandler extends Handler implements Serializable
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Progress, error and complete share one path that first finds the type 1 list entry
            // whose uri index equals arg1.
            boolean bProgress = false;
            BratetixContent kc = null;

            String status = "UnKnown";
            switch(msg.what)
            {
                case SMCC_PROGRESS: status = "DownloadProgress"; bProgress = true;  break;
                case SMCC_ERROR: status = "DownloadError"; bProgress = true; break;
                case SMCC_COMPLETE: status = "DownloadComplete"; bProgress = true;  break;
                case SMCC_DRM_CALLBACK_KIND: status = "DrmCallbackKind"; break;
                case SMCC_DRM_CALLBACK_INFO: status = "DrmCallbackInfo"; break;
                case SMCC_DRM_CALLBACK_REFRESH: status = "CallbackRefresh"; break;
                case SMCC_CACHE_THUMBNAIL: status = "ThumbnailCached"; break;
                case SMCC_PLAY_CALLBACK_KIND: status = "PlayCallbackKind"; break;
                case SMCC_LMS_CALLBACK_INFO: status = "LmsCallbackInfo"; break;
            }

            if(bProgress==true)
            {
                // With no storage listener, these events are dropped before any lookup.
                if(mOnBratetixStorageListener == null)
                    return;

                synchronized (mDownloadContentList)
                {
                    for(BratetixContent kc_ : mDownloadContentList)
                    {
                        // Only type 1 contents are matched, because type 2 progress comes through
                        // mWelmelixDownloaderCallback and not through native events.
                        if(kc_.getUriIndex() == msg.arg1 && kc_.getContentType() == BratetixContent.BRATETIX_CONTENT)
                        {
                            kc = kc_;
                            break;
                        }
                    }
                }

                if(kc == null)
                {
                    Log.e(TAG, String.format("[%s] Can not find content from the list.\nIt may be the content is deleted.",status));
                    return;
                }
                switch(msg.what)
                {
                    case SMCC_COMPLETE:
                        kc.setDownloading(false);
                        synchronized (mDownloadContentList) {
                            // After a complete or an error, the entry is re-read from native
                            // storage under the list lock, so the listener sees the stored sizes
                            // and flags.
                            getBratetixContent(kc.getUriIndex(), kc);
                        }
                        mOnBratetixStorageListener.onComplete(kc);
                        break;

                    case SMCC_PROGRESS:
                        // Progress counts only while the entry is flagged as downloading; obj is
                        // the received byte count, boxed as a Long by postEventFromNative.
                        if(kc.isDownloading() && msg.obj != null)
                        {
                            long value = (Long)msg.obj;
                            kc.setReceivingSize(value);
                            mOnBratetixStorageListener.onProgress(kc);
                        }
                        else
                        {
                            if(kc.isDownloading() == false) Log.w(TAG, "Content Not Downlaoding");
                            if(msg.obj == null) Log.w(TAG, "Progess Value is null.");
                        }
                        break;

                    case SMCC_ERROR:
                        kc.setDownloadError(true);
                        kc.setDownloading(false);
                        synchronized (mDownloadContentList)
                        {
                            getBratetixContent(kc.getUriIndex(), kc);
                        }
                        // obj holds the error code as a Long, narrowed here to int.
                        mOnBratetixStorageListener.onError(kc, (int)((Long)msg.obj).longValue());
                        break;
                }

                // These three events return before super.handleMessage.
                return;
            }

            switch(msg.what) {
                case SMCC_CACHE_THUMBNAIL: {
                    if (mBratetixPlayerThumbnailListener == null)
                        return;

                    if(msg.obj == null)
                        return;

                    if(!(msg.obj instanceof Parcel))
                        return;

                    // The parcel holds an index, a cached flag and the path bytes. If reading
                    // stops early, the later values stay at -1 or empty and the listener is still
                    // called.
                    Parcel p = (Parcel) msg.obj;
                    p.setDataPosition(0);

                    String strPath = "";

                    int idx = -1;
                    int cached = -1;

                    try
                    {
                        idx = p.readInt();
                        cached = p.readInt();
                        strPath = new String(p.createByteArray());
                    }
                    catch(Exception e)
                    {
                        // keep the values read so far
                    }

                    mBratetixPlayerThumbnailListener.onCached(idx, cached, strPath);
                } break;

                case SMCC_DRM_CALLBACK_KIND:
                case SMCC_DRM_CALLBACK_INFO:
                {
                    BratetixContent bratetixContent = null;

                    if (mBratetixPlayerDRMListener == null)
                        return;

                    if(msg.obj == null)
                        return;

                    if(!(msg.obj instanceof Parcel))
                        return;

                    Parcel p = (Parcel) msg.obj;

                    p.setDataPosition(0);

                    String strDRMKind = "";
                    String strDRMInfo = "";
                    String strRequest = "";
                    String strResponse = "";
                    String strServiceProviderMessage = "";
                    int nResponseTime = 0;
                    int index = 0, mode = 0;

                    // The KIND parcel holds one skipped int, then the kind, request, info and
                    // response strings, then the response time; only request and response reach
                    // the listener.
                    if(msg.what == SMCC_DRM_CALLBACK_KIND)
                    {
                        p.readInt();
                        strDRMKind = new String (p.createByteArray());
                        strRequest = new String (p.createByteArray());

                        strDRMInfo = new String (p.createByteArray());
                        strResponse = new String (p.createByteArray());

                        nResponseTime = p.readInt();

                        Log.d(TAG,String.format("onDRM req '%s' res '%s' time %d", strRequest,strResponse, nResponseTime));
                    }
                    else
                    {
                        // The INFO parcel holds a content index, a mode and a message. With mode 0
                        // the entry leaves the list and the listener gets a copy; with any other
                        // mode it gets the list entry itself.
                        index = p.readInt();
                        mode = p.readInt();
                        strServiceProviderMessage = new String(p.createByteArray());

                        synchronized (mDownloadContentList)
                        {
                            for(BratetixContent content : mDownloadContentList) {
                                Log.d(TAG, String.format("DRM Callback Parcel index %d index %d mck %s", index, content.getUriIndex(), content.getMediaContentKey()));
                                if(content.getUriIndex() == (long)index)
                                {
                                    bratetixContent = content;

                                    if(mode == 0)
                                    {
                                        BratetixContent copy = new BratetixContent();
                                        copyBratetixContent(content,copy);

                                        mDownloadContentList.remove(content);

                                        bratetixContent = copy;
                                    }
                                    // The break right after the removal keeps the for-each
                                    // iterator from running on after the list has changed.
                                    break;
                                }
                            }
                        }

                        if(bratetixContent == null)
                        {
                            Log.e(TAG, String.format("[%s] Can not find content from the list.\nIt may be the content is deleted.",status));
                            return;
                        }

                        bratetixContent.setServiceProviderMessage(strServiceProviderMessage);
                    }

                    if(msg.what == SMCC_DRM_CALLBACK_KIND)
                    {
                        mBratetixPlayerDRMListener.onDRM(strRequest, strResponse);
                    }
                    else
                    {
                        mBratetixPlayerDRMListener.onDRMInfo(bratetixContent, mode);
                    }
                } break;

                case SMCC_DRM_CALLBACK_REFRESH:
                {
                    if (mBratetixPlayerDRMUpdateListener == null)
                        return;

                    if(msg.obj == null)
                        return;

                    if(!(msg.obj instanceof Parcel))
                        return;

                    Parcel p = (Parcel) msg.obj;

                    p.setDataPosition(0);

                    String strDRMKind = "";
                    String strDRMInfo = "";
                    String strRequest = "";
                    String strResponse = "";
                    int nResponseTime = 0;

                    // The leading int is overwritten by the response time read at the end; only
                    // request and response reach the update listener.
                    nResponseTime = p.readInt();
                    strDRMKind = new String (p.createByteArray());
                    strRequest = new String (p.createByteArray());

                    strDRMInfo = new String (p.createByteArray());
                    strResponse = new String (p.createByteArray());

                    nResponseTime = p.readInt();

                    Log.d(TAG,String.format("onDRMUpdateProcess req '%s'",strRequest));
                    Log.d(TAG,String.format("onDRMUpdateProcess res '%s'",strResponse));
                    Log.d(TAG,String.format("onDRMUpdateProcess time %d", nResponseTime));

                    mBratetixPlayerDRMUpdateListener.onDRMUpdateProcess(strRequest, strResponse);
                } break;

                case SMCC_PLAY_CALLBACK_KIND: {
                    if(mBratetixPlayerCallbackListener == null)
                    {
                        Log.w(TAG, "PlayCallbackListener null");
                        return;
                    }

                    if(msg.obj == null)
                        return;

                    if(!(msg.obj instanceof Parcel))
                        return;

                    Parcel p = (Parcel) msg.obj;

                    p.setDataPosition(0);

                    String strCallbackKind = "";
                    String strCallbackInfo = "";
                    String strRequest = "";
                    String strResponse = "";
                    int nResponseTime = 0;

                    // Same layout as the REFRESH parcel: a leading int, kind, request, info and
                    // response strings, then the response time.
                    nResponseTime = p.readInt();
                    strCallbackKind = new String (p.createByteArray());

                    strRequest = new String (p.createByteArray());
                    strCallbackInfo = new String (p.createByteArray());
                    strResponse = new String (p.createByteArray());

                    nResponseTime = p.readInt();

                    Log.d(TAG,String.format("onPlayCallback req '%s' res '%s' time %d", strRequest,strResponse, nResponseTime));

                    mBratetixPlayerCallbackListener.onCallbackMessage(strRequest, strResponse);
                } break;

                case SMCC_LMS_CALLBACK_INFO: {
                        if (mBratetixPlayerLMSListener == null)
                            return;

                        if(msg.obj == null)
                            return;

                        if(!(msg.obj instanceof Parcel))
                            return;

                        Parcel p = (Parcel) msg.obj;

                        p.setDataPosition(0);

                        String strRequest = "";
                        String strResponse = "";

                        // The LMS parcel holds only the request and the response.
                        strRequest = new String (p.createByteArray());
                        strResponse = new String (p.createByteArray());

                        mBratetixPlayerLMSListener.onLMS(strRequest, strResponse);
                    } break;

            }
            // Reached after an event of the other kinds that did not return early, and for unknown
            // event types.
            super.handleMessage(msg);
        }
    };

	/**
	 * Runs the DRM refresh of the given contents on the executor.
	 */
	private class DRMUpdater implements Runnable
	{
		/**
		 * A copy of the caller's list, so later changes to that list do not affect this run.
		 */
		ArrayList<BratetixContent> mExpiredContentList = new ArrayList<BratetixContent>();
		BratetixPlayerDRMUpdateListener mListener;
		int mExpiredCount;

		DRMUpdater(BratetixPlayerDRMUpdateListener listener, ArrayList<BratetixContent> expiredContentList)
		{
			mListener = listener;
			mExpiredContentList.addAll(expiredContentList);
			mExpiredCount = mExpiredContentList.size();
		}

		@Override
		public void run()
		{
			// Start is reported on the executor thread, before the native call.
			mListener.onDRMUpdateStart();

			Parcel request = Parcel.obtain();

			try {
				// The request is the count, then each content key as a string; it is rewound
				// before native_refreshDrm reads it.
				request.writeInt(mExpiredContentList.size());
				for(BratetixContent kc : mExpiredContentList)
				{
					request.writeString(kc.getMediaContentKey());
				}
				request.setDataPosition(0);

				native_refreshDrm(mInstance, request);

				synchronized (mDownloadContentList)
				{
					for(BratetixContent kc : mExpiredContentList)
					{
						// After the native refresh, each content's list entry is refreshed through
						// the public getBratetixContent, so type 1 entries get their new native
						// values.
						getBratetixContent(kc, kc.getMediaContentKey());
					}
				}

				// Complete is reported only when no exception occurred; after an exception the
				// listener has had start but gets no complete.
				mListener.onDRMUpdateComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				request.recycle();
			}

			mExpiredContentList.clear();
			mExpiredContentList = null;
			mExpiredCount = 0;
		}
	}


	/**
	 * Called from native code with the storage object as weak_storage. It wraps each event in a
	 * Message on mHandler, so listeners run on the handler's thread and not on the native one.
	 */
	private static void postEventFromNative(Object weak_storage, int event_type, int arg1, long lParam, Object obj)
	{
        Log.d(TAG,String.format("postEventFromNative %d %d %d ", event_type,arg1, lParam));
		BratetixStorage storage = (BratetixStorage) weak_storage;
		if (storage == null)
		{
			Log.e(TAG, "StorageManager null");
			return;
		}

		if(storage.mHandler == null)
		{
			Log.e(TAG, "Handler is NULL");
			return;
		}

		Message msg;

		switch(event_type)
		{
		case SMCC_PROGRESS:
		case SMCC_ERROR:
		case SMCC_COMPLETE:
		default:
			// Download events and unknown types carry lParam boxed as a Long; arg1 is the uri
			// index that the handler matches against list entries.
			msg = storage.mHandler.obtainMessage(event_type, arg1, 0, new Long(lParam));
			break;

        case SMCC_CACHE_THUMBNAIL:
		case SMCC_DRM_CALLBACK_KIND:
		case SMCC_DRM_CALLBACK_INFO:
		case SMCC_DRM_CALLBACK_REFRESH:
        case SMCC_PLAY_CALLBACK_KIND:
		case SMCC_LMS_CALLBACK_INFO:
            // These types carry the native obj, which the handler uses only when it is a Parcel.
            msg = storage.mHandler.obtainMessage(event_type, arg1, 0, obj);
            break;
		}

		storage.mHandler.sendMessage(msg);
	}
	
	public int invoke(Parcel request, Parcel response)
	{
		// Returns -8613 without a handle; otherwise the native status, which the static invoke
		// turns into an exception when it is non-zero.
		if(mInstance != 0)
		{
			return native_invoke(mInstance, request, response);
		}

		return -8613;
	}

	protected String getCallback(String callbackName, String orignRequest, String orignResponse){
		return native_getCallback(mInstance, callbackName, orignRequest, orignResponse);
	}

	/**
	 * This is a listener that is used to set and react to your storage.
	 */
	public interface OnBratetixStorageListener
	{
		/**
		 * this method will be called when download progresses.
		 * @param bratetixContent : Download content information
		 */
		void onProgress(BratetixContent bratetixContent);
		/**
		 * this method will be called when download has completed.
		 * @param bratetixContent : Download content information
		 */
		void onComplete(BratetixContent bratetixContent);
		/**
		 * this method will be called when fail to downloading.
		 * @param bratetixContent : Download content information
		 */
		void onError(BratetixContent bratetixContent, int errorCode);
	}

	/**
	 * This is a listener that is used to react to device setting of your storage.
	 */
	public interface OnBratetixStorageDeviceListener
	{
		/**
		 * This method will be called at setting device.
		 */
		void onDeviceSettingStart();
		/**
		 * This method will be called at end of setting device.
		 */
		void onDeviceSettingEnd();
		/**
		 * This method will be called at error of setting device.
		 * @param errorCode : reason
		 */
		void onDeviceSettingError(int errorCode);
	}

	/**
	 * Native entry points. All but native_initialize, native_checkLiveStream and
	 * native_checkVersion take the handle, and native_setDevice takes it after the storage object.
	 */
	private native int native_invoke(long instance, Parcel request, Parcel reply);
    private native void native_loadLibrary(long instance, String libDir);
	private native long native_getUsedSize(long instance, int type);
	private native long native_initialize(Object context, String clientKey, String accessToken, String aliasInfo);
	private native int native_setDevice(Object context, long instance, String contentRootPath, String deviceSHA1Str, String deviceMD5Str, boolean isTablet);
	private native String native_getMediaInfoJson(long instance, String mediaContentKey);
	private native int native_load(long instance, String mediaInfo, String token);
	private native int native_loadByIndex(long instance, int contentIndex, String token);
	private native int native_unload(long instance, int contentIndex);
	private native void native_cancelLoading(long instance);
	private native int native_download(long instance, int contentIndex);
	private native String native_getLastError(long instance);
	private native int native_remove(long instance, int contentIndex);
	private native void native_finalize(long instance);
	private native String native_decrypt(long instance, String encriptedString);
	private native int native_downloadFile(long instance, String sUrl, String sFile);
	private native String native_getVersion(long instance);
    private native int native_checkLiveStream(String checkUrl);
    private native String native_checkVersion();
	private native int native_getDownloadedContent(long instance);
	private native int native_getDownloadedContentByPath(long instance, String localPath);
	private native String native_getCallback(long instance, String callbackName, String orignRequest, String orignResponse);
	private native int native_refreshDrm(long instance, int duration);
	private native int native_refreshDrm(long instance, Parcel parcel);
	private native void native_clearCache(long instance);
	private native int native_startReport(long instance, String reportServer);
    private native void native_setUserAgent(long instance, String userAgent);
}
