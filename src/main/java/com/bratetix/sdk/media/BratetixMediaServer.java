/*
 * Wraps a native media server behind a handle that is nonzero only between a successful start and
 * stop. The constructor loads the native libraries. start hands native code a weak reference to
 * this object and the port, then stores the returned handle. Every other instance call forwards to
 * native code only while the handle is set, and otherwise returns a fixed fallback. Native events
 * come back through postEventFromNative and go to the Handler as Messages until stop clears it.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratetix.sdk.media.os.Parcel;
import com.bratetix.sdk.media.util.Log;

import java.lang.ref.WeakReference;

/**
 * {@hide}
 */
public class BratetixMediaServer {

    private static final String TAG = BratetixMediaServer.class.getSimpleName();

    public static final int STATE_INIT = 100;
    public static final int STATE_PLAY = 101;
    public static final int STATE_PAUSE = 102;
    public static final int STATE_STOP = 103;
    public static final int STATE_ERROR = 104;

    public static final int MEDIA_TYPE_STREAM = 1;
    public static final int MEDIA_TYPE_DOWNLOAD = 2;


    private Handler mHandler;
    private long mMediaServerInstance;
    private int mPort;
    private Context mContext;

    /**
     * The libraries are loaded on every construction, but Java ignores repeat loads of a library
     * name that is already loaded, so only the first instance pays the cost.
     */
    public BratetixMediaServer(Context context, Handler handler, int port) {
        mContext = context;
        mHandler = handler;
        mPort = port;
        System.loadLibrary("c++_shared");
        System.loadLibrary("json");
        System.loadLibrary("microhttpd");
        System.loadLibrary("UniversalCharDetector");
        System.loadLibrary("crypto");
        System.loadLibrary("ssl");
        System.loadLibrary("curl");
        System.loadLibrary("StorageMgr");
        System.loadLibrary("BratetixMedia_Server");
    }

    public String getVersion() {
        return native_getVersion();
    }

    /**
     * Receives the WeakReference that start passed to native code. It returns silently if the
     * server has been garbage collected, or if stop has already cleared the handler. what, arg1,
     * arg2 and obj are copied unchanged into the Message.
     */
    private static void postEventFromNative(Object weakServer, int what, int arg1, int arg2, Object obj) {
        BratetixMediaServer server = (BratetixMediaServer) ((WeakReference) weakServer).get();
        if (server == null) {
            return;
        }

        Log.d(TAG, String.format("postEventFromNative what %d arg1 %d arg2 %d", what, arg1, arg2));
        if (server.mHandler != null) {
            Message m = server.mHandler.obtainMessage(what, arg1, arg2, obj);
            server.mHandler.sendMessage(m);
        }
    }

    /**
     * The weak reference lets this object be collected even while native code holds on to it. A
     * zero handle means the native start failed, and every forwarding method then falls back to
     * its default.
     */
    public boolean start(boolean preventCaching) {
        mMediaServerInstance = native_serverStart(new WeakReference<BratetixMediaServer>(this), preventCaching, mPort);
        if (mMediaServerInstance == 0) {
            return false;
        }
        return true;
    }

    /**
     * The field is cleared before the native stop, so no other method forwards the old handle
     * while it is being torn down. A second call finds zero and does nothing.
     */
    public void stop() {
        long msInstance = mMediaServerInstance;
        mMediaServerInstance = 0;
        if (msInstance != 0) {
            native_serverStop(msInstance);
        }
        // Dropping the handler makes postEventFromNative discard any events that arrive late.
        mHandler = null;
    }

    public void setStorageManager(long storageMgrInstance) {
        if(mMediaServerInstance != 0) {
            native_setStorageManager(mMediaServerInstance, mContext, storageMgrInstance);
        }
    }

    public int loadPlayList(String urlOrPath) {
        if(mMediaServerInstance != 0) {
            return native_loadPlayList(mMediaServerInstance, urlOrPath);
        }
        // -1 is returned when the server has not been started.
        return -1;
    }

    public int invoke(Parcel request, Parcel reply) {
        if(mMediaServerInstance != 0) {
            return native_invoke(mMediaServerInstance, request, reply);
        }

        // Returns the fixed code -1010 when there is no native instance, so callers can tell this
        // case apart from the native result.
        return -1010;
    }

    public int getErrorCode() {
        if(mMediaServerInstance != 0) {
            return native_getErrorCode(mMediaServerInstance);
        }
        // 0 is returned while stopped, and getErrorString returns null in the same state.
        return 0;
    }

    public String getErrorString() {
        if(mMediaServerInstance != 0) {
            return native_getErrorString(mMediaServerInstance);
        }
        return null;
    }

    public int getPlayAt() {
        if(mMediaServerInstance != 0) {
            return native_getPlayAt(mMediaServerInstance);
        }
        return 0;
    }

    public void setCurrentTime(int playAt) {
        if(mMediaServerInstance != 0) {
            native_setCurrentTime(mMediaServerInstance, playAt);
        }
    }

    public void setSeekedTime(int playAt) {
        if(mMediaServerInstance != 0) {
            native_setSeekedTime(mMediaServerInstance, playAt);
        }
    }

    /**
     * The value is passed through unchecked; the STATE_ constants above are the values this class
     * defines.
     */
    public void setState(int state) {
        if(mMediaServerInstance != 0) {
            native_setPlayStatus(mMediaServerInstance, state);
        }
    }

    public void setMediaInfo(String info) {
        if(mMediaServerInstance != 0) {
            native_setMediaInfo(mMediaServerInstance, info);
        }
    }

    private native long native_serverStart(Object serverObj, boolean prevent_caching, int port);
    private native void native_serverStop(long msInstance);

    private native void native_setStorageManager(long instance, Object context, long smInstance);
    private native int native_loadPlayList(long instance, String urlOrPath);
    private native String native_getVersion();
    private native int native_getPlayAt(long instance);
    private native int native_invoke(long instance, Parcel request, Parcel reply);

    private native int native_getErrorCode(long instance);
    private native String native_getErrorString(long instance);
    private native void native_setCurrentTime(long instance, int time);
    private native void native_setSeekedTime(long instance, int time);
    private native void native_setPlayStatus(long instance, int state);
    private native void native_setMediaInfo(long instance, String info);
}
