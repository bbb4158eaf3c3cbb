/*
 * Wraps one Widevine download task for a single BratetixContent. The constructor builds the task
 * and, when the MPD parses, hands it a rewritten manifest limited to the best-quality selection.
 * Callers then run init to fetch the license and call download only when it returns 0. The task
 * reports back through the event listener and finish callback, which update the shared content
 * object and forward progress, completion and negative error codes to Callback. DRM errors from
 * BratetixStorage are forwarded only while the task runs, because their listener is registered in
 * onPreExecute and removed in onPostExecute.
 */
package com.bratetix.sdk.media.content;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.util.Log;
import com.welmelix.widevinelibrary.MpdTrackSelector;
import com.welmelix.widevinelibrary.NetworkConnectedException;
import com.welmelix.widevinelibrary.WelmelixDownloadException;
import com.welmelix.widevinelibrary.WelmelixDownloadTask;
import com.welmelix.widevinelibrary.WelmelixDrmException;
import com.welmelix.widevinelibrary.WelmelixServerResponseException;
import com.welmelix.widevinelibrary.WelmelixWVMSDKFactory;
import com.welmelix.widevinelibrary.UnAuthorizedDeviceException;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

/**
 * Drives one Welmelix Widevine download for a single BratetixContent and reports progress,
 * completion and errors through Callback with negative error codes.
 */
public class WelmelixDownloader {
    private final String TAG = WelmelixDownloader.class.getSimpleName();

    private Context mContext;
    private BratetixStorage mBratetixStorage;
    private Handler mHandler;
    private BratetixContent mBratetixContent;
    private Callback mCallback;

    /**
     * Stays null when task creation in the constructor throws; init checks for that, while
     * download, cancel and delete expect it to be set.
     */
    private WelmelixDownloadTask mDownloadTask;

    public interface Callback {
        void onProgress(BratetixContent bratetixContent);
        void onComplete(BratetixContent bratetixContent);
        void onError(BratetixContent bratetixContent, int errorCode);
    }

    private WelmelixDownloadTask.WelmelixDownloadEventListener mWelmelixDownloadEventListener = new WelmelixDownloadTask.WelmelixDownloadEventListener() {
        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute");
            mBratetixStorage.registerDrmSessionManagerListenerList(mDrmSessionManagerListener);
        }

        @Override
        public void onPostExecute() {
            Log.d(TAG, "onPostExecute");
            mBratetixStorage.removeDrmSessionManagerListenerList(mDrmSessionManagerListener);

            try {
                // On completion the local URL is derived from the media URL and content key before
                // onComplete fires; onDownloadFinish can report the same completion.
                if (mDownloadTask.isDownloadCompleted()) {
                    mBratetixContent.setDownloadCompleted(true);
                    mBratetixContent.setLocalMediaUrl(mDownloadTask.getLocalUri(Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey()).toString());
                    if (mCallback != null) {
                        mCallback.onComplete(mBratetixContent);
                    }
                }
            } catch (NetworkConnectedException e) {
                e.printStackTrace();

            } catch (WelmelixDownloadException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(String fileName, long downloadedSize, long totalSize, int percent, int totalCount, int currentCount) {
            Log.d(TAG, String.format("onProgressUpdate mck %s fileName %s downloadedSIze %d totalSize %d percent %d totalCount %d currentCount %d", mBratetixContent.getMediaContentKey(), fileName, downloadedSize, totalSize, percent, totalCount, currentCount));
        }

        @Override
        public void onProgressUpdate(String fileName, int totalCount, int currentCount, int filePercent) {
            // overall percent: finished files count as 100 each, plus the current file's percent
            int progressPercentage = ((currentCount - 1) * 100 + filePercent) / totalCount;
            Log.d(TAG, String.format("onProgressUpdate mck %s fileName %s totalCount %d currentCount %d percent %d ==> %d", mBratetixContent.getMediaContentKey(), fileName, totalCount, currentCount, filePercent, progressPercentage));

            mBratetixContent.setDownloadPercent(progressPercentage);
            // The received size is only estimated from the percent when a file size is known; for
            // example 37 percent of 2000 gives 740.
            if (mBratetixContent.getFileSize() > 0) {
                mBratetixContent.setReceivingSize(progressPercentage * mBratetixContent.getFileSize() / 100);
            }

            if (mCallback != null) mCallback.onProgress(mBratetixContent);
        }

        @Override
        public void onCancelled() {
            Log.d(TAG, "onCancelled");
        }

        @Override
        public void onNetworkError(NetworkConnectedException e) {
            e.printStackTrace();

            Log.d(TAG, "onNetworkError " + mBratetixContent.getMediaContentKey());
            if (mCallback != null) {
                // The cause decides the code: a FileNotFoundException gives -8404, and any other
                // network failure gives -4105.
                if (e.getCause() instanceof FileNotFoundException) {
                    mCallback.onError(mBratetixContent, -8404);
                } else {
                    mCallback.onError(mBratetixContent, -4105);
                }
            }
        }

        @Override
        public void onWelmelixDownloadError(WelmelixDownloadException e) {
            e.printStackTrace();
            // Errors caused by an InterruptedIOException produce no callback at all; every other
            // download error is reported as -1000.
            if (!(e.getCause() instanceof InterruptedIOException)) {
                Log.d(TAG, "onWelmelixDownloadError " + mBratetixContent.getMediaContentKey());
                if (mCallback != null) {
                    mCallback.onError(mBratetixContent, -1000);
                }
            }
        }
    };

    private WelmelixDownloadTask.WelmelixDownloadFinishCallback mWelmelixDownloadFinishCallback = new WelmelixDownloadTask.WelmelixDownloadFinishCallback() {
        @Override
        public void onDownloadFinish() {
            try {
                Log.d(TAG, "onDownloadFinish " + mBratetixContent.getMediaContentKey() + " isDownloadCompleted " + mDownloadTask.isDownloadCompleted());

                // The completed flag is copied from the task whatever its value, and the local URL
                // is set even for an unfinished download; onComplete fires only for a finished
                // one.
                mBratetixContent.setDownloadCompleted(mDownloadTask.isDownloadCompleted());
                mBratetixContent.setLocalMediaUrl(mDownloadTask.getLocalUri(Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey()).toString());
                if (mCallback != null) {
                    if (mBratetixContent.isCompleted()) {
                        mCallback.onComplete(mBratetixContent);
                    }
                }
            } catch (NetworkConnectedException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onError(mBratetixContent, -4105);
                }
            } catch (WelmelixDownloadException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onError(mBratetixContent, -1000);
                }
            }
        }
    };

    private BratetixStorage.DrmSessionManagerListener mDrmSessionManagerListener = new BratetixStorage.DrmSessionManagerListener() {
        @Override
        public void onError(int i) {
            if (mCallback != null) {
                mCallback.onError(mBratetixContent, i);
            }
        }
    };

    public WelmelixDownloader(Context context, BratetixStorage storage, Handler handler, BratetixContent bratetixContent, Callback callback, String filesDir) {
        mContext = context;
        mBratetixStorage = storage;
        mHandler = handler;
        mBratetixContent = bratetixContent;
        mCallback = callback;
        Log.d(TAG, "WelmelixDownloader " + mBratetixContent);

        try {
            // If the task cannot be created, mDownloadTask stays null and init refuses the
            // download with -1000.
            mDownloadTask = new WelmelixDownloadTask(mContext, Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getMediaContentKey(), mWelmelixDownloadEventListener, mHandler, filesDir, null, mWelmelixDownloadFinishCallback);
            MpdTrackSelector mpdTrackSelector = new MpdTrackSelector(mContext);
            // When parseMpd fails, no modified MPD path is set and the task is left as created.
            if (mpdTrackSelector.parseMpd(Uri.parse(mBratetixContent.getMediaUrl()))) {
                // Deselecting everything before selectBestQuality means the written manifest
                // reflects only that selection.
                mpdTrackSelector.selectAll(false);
                mpdTrackSelector.selectBestQuality();
                mpdTrackSelector.logInfo();
                String modifiedMPDPath = mpdTrackSelector.writeModifiedMpd();
                Log.d(TAG,"modified MPD: " + modifiedMPDPath);
                mDownloadTask.setModifiedMpdPath(modifiedMPDPath);
            }
        } catch (WelmelixDownloadException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions thrown by the task query are printed and reported as false.
     */
    public boolean isCompleted() {
        try {

            return mDownloadTask.isDownloadCompleted();
        } catch (NetworkConnectedException e) {
            e.printStackTrace();

        } catch (WelmelixDownloadException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns 0 once the license has been fetched by token, otherwise a negative code. -1000 means
     * there is no task or a DRM failure with another cause. A server error gives its code negated,
     * so 403 becomes -403. An HTTP data source cause gives -8007, an unknown host -8006, and an
     * unauthorized device -1015.
     */
    public int init() {
        if (mDownloadTask == null) {
            return -1000;
        }
        try {
            WelmelixWVMSDKFactory.getInstance(mContext).downloadLicenseByToken(C.WIDEVINE_UUID, mBratetixContent.getLicenseUrl(), Uri.parse(mBratetixContent.getMediaUrl()), mBratetixContent.getLicenseToken());
        } catch (WelmelixServerResponseException e) {
            e.printStackTrace();
            return -1 * e.getErrorCode();
        } catch (WelmelixDrmException e) {
            e.printStackTrace();
            if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                return -8007;
            } else if (e.getCause() instanceof UnknownHostException) {
                return -8006;
            } else {
                return -1000;
            }
        } catch (UnAuthorizedDeviceException e) {
            e.printStackTrace();

            return -1015;
        }

        return 0;
    }

    public void download() {
        Log.d(TAG, "download " + mBratetixContent.getMediaContentKey());
        // Meant to run after init returned 0; progress and results arrive through the listeners,
        // not through a return value.
        mDownloadTask.execute();
    }

    public void cancel() {
        Log.d(TAG, "cancel " + mBratetixContent.getMediaContentKey());
        mDownloadTask.terminate();
    }

    public void delete() {
        Log.d(TAG, "delete " + mBratetixContent.getMediaContentKey());
        // Downloaded files are removed first and then the license; failures in license removal are
        // only printed and not reported to the caller.
        mDownloadTask.removeDownloadContent();

        try {
            WelmelixWVMSDKFactory.getInstance(mContext).removeLicense(C.WIDEVINE_UUID, mBratetixContent.getLicenseUrl(), Uri.parse(mBratetixContent.getMediaUrl()), "", "", "");
        } catch (WelmelixDrmException e) {
            e.printStackTrace();

        } catch (UnAuthorizedDeviceException e) {
            e.printStackTrace();

        } catch (NetworkConnectedException e) {
            e.printStackTrace();
        }
    }

    public boolean same(BratetixContent bratetixContent) {
        // Keys are compared ignoring case, and the argument's key must not be null.
        return bratetixContent.getMediaContentKey().equalsIgnoreCase(mBratetixContent.getMediaContentKey());
    }
}
