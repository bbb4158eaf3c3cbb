/*
 * Runs one DRM session for an ExoPlayer player and gets its keys either from a license server or,
 * for non-http content, from a local license database. acquire or open first opens a MediaDrm
 * session, then openOrLoadLicense picks the source. Server requests go to RequestHandler on a
 * private background thread, which runs them through the MediaDrmCallback with optional retries.
 * The response is posted to ResponseHandler on the playback looper, which applies it in
 * handleKeyResponse or handleProvisionResponse. Offline keys are restored from a stored keySetId
 * and checked against their remaining durations; a fresh offline response is saved as a new
 * record. The state and openCount fields carry the lifecycle: the first acquire opens the session
 * and the last release tears it down, while errors move the state to STATE_ERROR unless keys are
 * already loaded.
 */
package com.welmelix.widevinelibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.NotProvisionedException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.WidevineUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * T is the crypto type produced by mediaDrm.createMediaCrypto and cast unchecked in openSession.
 */
public class WelmelixDrmSession<T extends ExoMediaCrypto> implements DrmSession {
    private static final String TAG = "WelmelixDrmSession";

    /**
     * Message codes shared by both handlers; each response is posted back under the same code as
     * its request, so ResponseHandler can route it.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEYS = 1;

    /**
     * Interface for callbacks to be notified of {@link WelmelixDrmSession} events.
     */

    public interface ProvisionCallback<T extends ExoMediaCrypto> {
        /** Called when a provisioning request is required. */
        void onProvisionRequired(WelmelixDrmSession<T> session);

        /** Called when a provisioning completes successfully. */
        void  onProvisioned();

        /** Called when a provisioning request fails. */
        void onProvisionFailed(Exception e);
    }

    /** The DRM scheme data, or null if an offline license key set id was given. */
    private DrmInitData.SchemeData schemeData;

    private static final int LICENSE_CHECK_INTERVAL_SEC = 60;

    final UUID uuid;
    private Context context = null;
    private Uri contentUri = null;
    private String siteId = "";
    private String contentId = "";
    /**
     * Runs the blocking provisioning and license calls; it is started in the constructor and quit
     * only when release brings openCount to zero.
     */
    private HandlerThread handlerThread = null;

    private final HashMap<String, String> optionalKeyRequestParameters;
    /**
     * Upper bound on retries per request in RequestHandler.retryIfNeeded; with zero, no request is
     * ever retried, even when allowRetry is true.
     */
    private final int initialDrmRequestRetryCount;

    final MediaDrmCallback mediaDrmCallback;
    /**
     * Bound to the playback looper, so key and provisioning results are applied on that thread and
     * not on the request thread.
     */
    final ResponseHandler responseHandler;

    /**
     * May be null; every listener event checks both this handler and eventListener, and is dropped
     * if either is missing.
     */
    private final Handler listenerHandler;
    private final ProvisionCallback<T> provisionCallback;

    private final WelmelixEventListener eventListener;


    private final ExoMediaDrm mediaDrm;
    private final int sessionMode;

    /**
     * Holds a DrmSession STATE_ constant; it starts at STATE_OPENING and is read by isKeysLoaded,
     * getError and the stale checks in both response paths.
     */
    private int state;
    /**
     * Reference count: acquire opens the session only when the count goes from 0 to 1, and release
     * tears down only when it returns to 0.
     */
    private int openCount;
    private RequestHandler requestHandler;

    /**
     * Null until openSession succeeds and again after the final release; queryKeyStatus returns
     * null while it is null.
     */
    private byte[] sessionId;
    /**
     * Written by both setError and notifyError, but getError exposes it only while state is
     * STATE_ERROR.
     */
    private DrmSession.DrmSessionException sessionError;
    private T mediaCrypto;

    /**
     * Instantiates a new DRM session.
     *
     * @param uuid The UUID of the drm scheme.
     * @param mediaDrm An underlying {@link ExoMediaDrm} to use for the session.
     * @param callback The callback notified about provisioning.
     * @param initData The DRM init data.
     * @param sessionMode The mode to open the session in.
     * @param offlineLicenseKeySetId The offline license key set identifier. May be null when not
     *     using offline keys.
     * @param optionalKeyRequestParameters The optional key request parameters.
     * @param callback2 The media DRM callback to use.
     * @param playbackLooper The looper associated with the media playback thread for this session.
     * @param eventHandler A handler to use for dispatching events.
     * @param eventListener The listener to which events are dispatched.
     * @param initialDrmRequestRetryCount The number of times to retry for initial provisioning and
     *     key request for reasons that may be recoverable.
     * @param context The context used for the license database.
     * @param uri The content uri.
     * @param cid The content id.
     * @param siteId The site id.
     */
    @SuppressWarnings("unchecked")
    WelmelixDrmSession(
            UUID uuid,
            ExoMediaDrm mediaDrm,
            ProvisionCallback<T> callback,
            DrmInitData.SchemeData initData,
            int sessionMode,
            byte[] offlineLicenseKeySetId,
            HashMap<String, String> optionalKeyRequestParameters,
            MediaDrmCallback callback2,
            Looper playbackLooper,
            Handler eventHandler, WelmelixEventListener eventListener,
            int initialDrmRequestRetryCount,
            Context context,
            Uri uri,
            String cid, String siteId) {
        this.uuid = uuid;
        this.provisionCallback = callback;
        this.mediaDrm = mediaDrm;
        this.sessionMode = sessionMode;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.mediaDrmCallback = callback2;
        this.initialDrmRequestRetryCount = initialDrmRequestRetryCount;
        this.listenerHandler = eventHandler;
        this.eventListener = eventListener;
        // Starting in STATE_OPENING lets handleProvisionResponse accept a response that arrives
        // before any session has been opened.
        this.state = STATE_OPENING;

        this.context = context;
        this.contentUri = uri;
        this.contentId = cid;
        this.siteId = siteId;

        WelmelixLog.log(" Parameter \n uuid\t\t= "+uuid+"\n mediaDrm\t= "+mediaDrm+"\n callback\t= "+callback2
                +"\n optionalKeyRequestParameters = " + optionalKeyRequestParameters
                +"\n eventHandler\t= "+eventHandler
                +"\n eventListener\t= "+eventListener
                +"\n initialDrmRequestRetryCount = " + initialDrmRequestRetryCount
                +"\n context = " + context
                +"\n uri\t= "+uri
                +"\n cid\t= "+cid
                +"\n siteId = " + siteId);

        // Requests run on a new thread while responses return to the playback looper, so the
        // network calls inside RequestHandler never block playback.
        responseHandler = new ResponseHandler(playbackLooper);
        handlerThread = new HandlerThread("DrmRequestHandler");
        handlerThread.start();
        requestHandler = new RequestHandler(handlerThread.getLooper());
        // The scheme data is kept only when no offline key set id is given; the id itself is not
        // stored in any field.
        if (offlineLicenseKeySetId == null) {
            this.schemeData = initData;
        } else {
            schemeData = null;
        }
    }


    /**
     * Non-Widevine schemes report no limit. For Widevine, the remaining license and playback
     * seconds are read from this session's key status, and the smaller value is returned.
     */
    private long getLicenseDurationRemaining() {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            return Long.MAX_VALUE;
        }
        Pair<Long, Long> licenseDurationRemainingSec = WidevineUtil.getLicenseDurationRemainingSec(this);
        // For example, 3600 license seconds and 600 playback seconds yield 600.
        return Math.min(licenseDurationRemainingSec.first, licenseDurationRemainingSec.second);
    }


    @Override
    public UUID getSchemeUuid() {
        return uuid;
    }

    @Override
    public void acquire(DrmSessionEventListener.EventDispatcher eventDispatcher) {
        // The dispatcher is ignored; events reach eventListener through listenerHandler instead.
        acquire();
    }

    @Override
    public void release(DrmSessionEventListener.EventDispatcher eventDispatcher) {
        release();
    }

    @Override
    public byte[] getOfflineLicenseKeySetId() {
        // Always null, even for offline playback; offline keySetIds are kept in LicenseDatabase by
        // handleKeyResponse.
        return null;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        return sessionId == null ? null : mediaDrm.queryKeyStatus(sessionId);
    }


    // Provisioning.

    public void requestProvision() {
        // The provisioning request is built here, executed with retries allowed on the request
        // thread, and handed to handleProvisionResponse on the playback looper.
        ExoMediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
        requestHandler
                .createMessage(MSG_PROVISION, provisionRequest, true)
                .sendToTarget();
    }

    // Internal methods.

    private void dispatchError(final Exception exception) {
        // A NotProvisionedException starts provisioning instead of being reported as an error.
        // Any other exception is a session error, so getError returns it.
        if (exception instanceof NotProvisionedException) {
            provisionCallback.onProvisionRequired(this);
        } else {
            setError(exception);
        }
    }

    // Receives the results posted by the license database thread.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler was built without a looper argument, so it runs on the looper of the
            // thread that constructed the session.
            switch (msg.what) {
                // A device time change is reported, and then release drops one reference, which
                // tears the session down if it was the last one.
                case 1:
                    DetectedDeviceTimeModifiedException e = (DetectedDeviceTimeModifiedException) msg.obj;
                    dispatchError(e);
                    release();
                    break;

                // A decrypt failure goes through notifyError, so the listener is told but the
                // state does not change, and getError stays null unless the state was already
                // STATE_ERROR.
                case 2:
                    DatabaseDecryptException exception = (DatabaseDecryptException) msg.obj;
                    notifyError(exception);
                    break;

                default:
                    dispatchError(new WelmelixDrmException("Can't find type of "+msg.what));
                    break;
            }
        }
    };


    /**
     * Returns true only for the call that brings openCount to zero and performs the teardown;
     * earlier calls only decrement.
     */
    public boolean release() {
        if (--openCount == 0) {
            state = STATE_RELEASED;
            // Clearing both queues drops pending requests and responses, so none of them reach the
            // handlers after teardown.
            responseHandler.removeCallbacksAndMessages(null);
            requestHandler.removeCallbacksAndMessages(null);
            requestHandler = null;
            // Quitting the looper ends the background thread; after this the session cannot send
            // new requests.
            handlerThread.quit();
            handlerThread = null;
            mediaCrypto = null;
            sessionError = null;
            if (sessionId != null) {
                mediaDrm.closeSession(sessionId);
                sessionId = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Compares with equals against the scheme data stored by the constructor.
     */
    public boolean matchesSchemeData(DrmInitData.SchemeData schemeData) {
        return this.schemeData.equals(schemeData);
    }

    /**
     * Arrays.equals treats two nulls as equal, so after release only a null argument matches.
     */
    public boolean matchesSessionId(byte[] sessionId) {
        return Arrays.equals(this.sessionId, sessionId);
    }

    /**
     * Public route into setError: the listener is notified, and the state becomes STATE_ERROR
     * unless keys are already loaded.
     */
    public void onError(Exception e) {
        setError(e);
    }

    /**
     * Any URI whose text starts with "http", ignoring case (so "https" too), counts as streaming;
     * every other scheme, such as file or content, takes the offline database path.
     */
    private boolean isStreamingUri(Uri fileUri) {
        String type = fileUri.toString().toLowerCase();
        if (type.startsWith("http")) {
            Log.d(TAG, "play type is streaming.");
            return true;
        }
        Log.d(TAG, "play type is offline.");
        return false;
    }

    /**
     * Unlike acquire, this does not increment openCount and does not allow provisioning, so a
     * NotProvisionedException becomes a session error.
     */
    public void open() {
        if (openSession(false)) {
            openOrLoadLicense(true);
        }
    }

    @Override
    public final T getMediaCrypto() {
        return mediaCrypto;
    }

    @Override
    public final DrmSessionException getError() {
        // Errors raised after keys are loaded, or through notifyError, leave the state alone, so
        // they are not returned here.
        return state == STATE_ERROR ? sessionError : null;
    }

    public void acquire() {
        if (++openCount == 1) {
            // An error state persists: later first acquires return without opening a new session.
            if (state == STATE_ERROR) {
                return;
            }
            if (openSession(true)) {
                openOrLoadLicense(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean openSession(boolean allowProvisioning) {
        // A session that is already open is reused, so repeated open or acquire calls do not open
        // a second MediaDrm session.
        if (isKeysLoaded()) {
            return true;
        }
        try {
            sessionId = mediaDrm.openSession();
            mediaCrypto = (T) mediaDrm.createMediaCrypto(sessionId);
            state = STATE_OPENED;
            return true;
        } catch (NotProvisionedException e) {
            if (allowProvisioning) {
                provisionCallback.onProvisionRequired(this);
            } else {
                setError(e);
            }
        } catch (Exception e) {
            setError(e);
        }
        return false;
    }


    private boolean isKeysLoaded() {
        return state == STATE_OPENED || state == STATE_OPENED_WITH_KEYS;
    }

    /**
     * Only a session with loaded keys reacts. The state first drops to STATE_OPENED, so setError
     * then moves it on to STATE_ERROR with a KeysExpiredException.
     */
    private void handleKeysExpired() {
        if (state == STATE_OPENED_WITH_KEYS) {
            state = STATE_OPENED;
            setError(new KeysExpiredException());
        }
    }

    /**
     * Streaming content always requests keys from the server. Offline content first looks for a
     * stored license by content and site id and restores it; only when none is found does it
     * request offline keys over the network.
     */
    private void openOrLoadLicense(boolean allowRetry) {
        if(isStreamingUri(contentUri)){
            requestKeys(ExoMediaDrm.KEY_TYPE_STREAMING, allowRetry);
        }
        else {
            // Offline storage needs API 21 or later; below that the offline path fails with an
            // error.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dispatchError(new WelmelixDrmException("Download feature is not available under version 21."));
                return;
            }
            LicenseDatabase licenseDatabase;
            try {
                // The database thread reports later through messageHandler; any exception here,
                // including from opening LicenseDatabase, becomes a single internal database
                // error.
                new DatabaseThread(context, messageHandler).start();
                licenseDatabase = new LicenseDatabase(context);
            } catch (Exception e) {
                dispatchError(new WelmelixDrmException("Internal database error."));
                return;
            }

            LicenseRecord licenseRecord = licenseDatabase.findRecord(contentId, siteId);
            if (licenseRecord == null) {
                Log.d(TAG, " No license info found in the database.");
                licenseDatabase.close();
                // Without a connection, no key request is made and a network error is dispatched
                // instead.
                if(!PathUtil.isNetworkConnected(context)) {
                    dispatchError(new NetworkConnectedException("Network is not connected."));
                    return;
                }
                requestKeys(ExoMediaDrm.KEY_TYPE_OFFLINE, allowRetry);
            } else {
                Log.d(TAG, " License information already exists in the database.");
                WelmelixLog.log(" License record found in the database \n content \n\n "+licenseRecord.describe());
                // The stored keySetId is loaded into the session opened by openSession, and the
                // key status queried next reflects the restored limits.
                restoreKeys(licenseRecord.getKeySetId());
                final Map<String, String> keyStatus = mediaDrm.queryKeyStatus(sessionId);
                for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                    Log.e(TAG, " Restored license info : " + entry.getKey() + " / " + entry.getValue());
                }
                WelmelixLog.log(" Restored license info \n\n "+keyStatus);
                String playDuration = keyStatus.get("PlaybackDurationRemaining");
                String licenseDuration = keyStatus.get("LicenseDurationRemaining");
                // A missing or empty playback duration, or one of zero or less, returns without an
                // error and without loading keys, so the state stays STATE_OPENED.
                if(playDuration == null || playDuration.equals("")) {
                    licenseDatabase.close();
                    return;
                }
                if (Long.parseLong(playDuration) <= 0) {
                    licenseDatabase.close();
                    return;
                }
                if(licenseDuration == null || licenseDuration.equals("")) {
                    licenseDatabase.close();
                    return;
                } else {
                    // An expired license is an error. For example, playback "3600" with license
                    // "0" dispatches KeysExpiredException, which sets STATE_ERROR because the
                    // state is still STATE_OPENED.
                    if (Long.parseLong(licenseDuration) <= 0) {
                        dispatchError(new KeysExpiredException());
                        licenseDatabase.close();
                        return;
                    }
                }

                licenseDatabase.close();
                // Only a restored license with positive playback and license durations reaches
                // STATE_OPENED_WITH_KEYS and fires onDrmKeysLoaded.
                state = STATE_OPENED_WITH_KEYS;

                if((listenerHandler != null) && (eventListener != null)) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onDrmKeysLoaded(keyStatus);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the error and notifies the listener, but leaves state untouched, unlike setError.
     */
    private void notifyError(final Exception exception) {
        sessionError = new DrmSessionException(exception);
        if((listenerHandler != null) && (eventListener != null)) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(exception);
                }
            });
        }
    }


    /**
     * Each error replaces the previous sessionError; the listener call is posted to
     * listenerHandler's thread.
     */
    private void setError(final Exception e) {
        sessionError = new DrmSessionException(e);
        if((listenerHandler != null) && (eventListener != null)) {
            listenerHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
        }

        // A session with loaded keys keeps STATE_OPENED_WITH_KEYS, so playback state survives
        // later errors and getError returns null.
        if (state != STATE_OPENED_WITH_KEYS) {
            state = STATE_ERROR;
        }
    }


    // Key request handling.

    private void requestKeys(int keyRequestType, boolean allowRetry) {
        // The key request is built on the calling thread from the single schemeData and then sent
        // to the request thread; failures while building it go through dispatchError, so
        // NotProvisionedException starts provisioning.
        try {
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, Arrays.asList(schemeData),
                    keyRequestType, optionalKeyRequestParameters);
            requestHandler.createMessage(MSG_KEYS, keyRequest, allowRetry).sendToTarget();
        } catch (Exception e) {
            dispatchError(e);
        }
    }

    /**
     * Runs on the playback looper with either the server's byte[] response or the exception that
     * RequestHandler caught.
     */
    @SuppressWarnings("unchecked")
    private void handleKeyResponse(Object response) {
        // Results for a session that was released or moved to error in the meantime are dropped.
        if (!isKeysLoaded()) {
            return;
        }
        // Server response errors go straight to setError, skipping the provisioning check in
        // dispatchError.
        if (response instanceof WelmelixServerResponseException) {
            WelmelixServerResponseException cassError = (WelmelixServerResponseException) response;
            setError(cassError);
            return;
        }
        if (response instanceof Exception) {
            dispatchError((Exception) response);
            return;
        }

        try {
            // The returned keySetId matters only for offline content, where it is stored so
            // openOrLoadLicense can restore it later.
            byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, (byte[]) response);
            final Map<String, String> keyStatus = mediaDrm.queryKeyStatus(sessionId);
            for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                String value = entry.getValue();
                try {
                    // Values equal to Long.MAX_VALUE are logged as unlimited; non-numeric values
                    // make parseLong throw, and they are logged unchanged.
                    if (Long.parseLong(value) == Long.MAX_VALUE) {
                        value += " (unlimited)";
                    }
                } catch (Exception e) {
                }
                Log.d(TAG, "response license info : " + entry.getKey() + " / " + value);
            }

            // Offline responses are saved along with their remaining durations and a
            // minute-precision timestamp, so the next open finds them in the database.
            if(!isStreamingUri(contentUri)) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dispatchError(new WelmelixDrmException("Download feature is not available under version 21."));
                    return;
                }

                LicenseDatabase licenseDatabase = new LicenseDatabase(context);
                LicenseRecord licenseRecord = new LicenseRecord();
                // The pattern gives twelve digits: year, month, day, hour and minute with no
                // separators.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                licenseRecord.setKeySetId(keySetId);
                licenseRecord.siteId = siteId;
                licenseRecord.contentId = contentId;
                licenseRecord.playbackDurationRemaining = keyStatus.get("PlaybackDurationRemaining");
                licenseRecord.licenseDurationRemaining = keyStatus.get("LicenseDurationRemaining");
                licenseRecord.date = dateFormat.format(new Date());

                Log.d(TAG, "insertContent : " + licenseRecord.contentId);
                licenseDatabase.insert(licenseRecord);
                licenseDatabase.close();
            }

            // Both offline and streaming responses end in STATE_OPENED_WITH_KEYS and one
            // onDrmKeysLoaded event with the queried status.
            state = STATE_OPENED_WITH_KEYS;

            if (listenerHandler != null && eventListener != null) {
                listenerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmKeysLoaded(keyStatus);
                    }
                });
            }
        } catch (Exception e) {
            dispatchError(e);
        }
    }

    /**
     * Returns false and sets the session error if MediaDrm rejects the stored keySetId.
     */
    private boolean restoreKeys(byte[] keySetId) {
        try {
            mediaDrm.restoreKeys(sessionId, keySetId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error trying to restore Widevine keys.\n " +
                    "sessionId = "+sessionId+"\n "+
                    "keySetId = "+keySetId
                    , e);

            setError(e);
            return false;
        }
    }

    /**
     * Maps ExoMediaDrm event codes to actions, but only while a session is open; other codes are
     * ignored.
     */
    @SuppressWarnings("unchecked")
    public void onRequestCompleted(int requestType) {
        if (!isKeysLoaded()) {
            return;
        }
        switch (requestType) {
            case ExoMediaDrm.EVENT_PROVISION_REQUIRED:
                // The state is lowered before provisioning, so a later key expiry or setError is
                // not held back by STATE_OPENED_WITH_KEYS.
                state = STATE_OPENED;
                provisionCallback.onProvisionRequired(this);
                break;
            case ExoMediaDrm.EVENT_KEY_REQUIRED:
                // A renewal triggered by the DRM event gets no retries, unlike the first request
                // made from acquire or open.
                openOrLoadLicense(false);
                break;
            case ExoMediaDrm.EVENT_KEY_EXPIRED:
                handleKeysExpired();
                break;
            default:
                break;
        }
    }

    // Internal classes.
    @SuppressLint("HandlerLeak")
    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        /**
         * arg1 carries the retry flag as 1 or 0, and arg2 starts at 0 and counts the retries
         * already made.
         */
        @SuppressWarnings("unchecked")
        /* package */Message createMessage(int what, Object request, boolean allowRetry) {
            return obtainMessage(what, allowRetry ? 1 : 0, 0, request);
        }

        /**
         * Runs on the background thread, where the callback's blocking network calls are made; the
         * result or the caught exception is always posted back unless a retry is scheduled.
         */
        @Override
        public void handleMessage(Message msg) {
            Object response;
            try {
                switch (msg.what) {
                    case MSG_PROVISION:
                        response = mediaDrmCallback.executeProvisionRequest(uuid, (ExoMediaDrm.ProvisionRequest) msg.obj);
                        break;
                    case MSG_KEYS:
                        response = mediaDrmCallback.executeKeyRequest(uuid, (ExoMediaDrm.KeyRequest) msg.obj);
                        break;
                    default:
                        // An unknown code throws, so it is either retried or posted back to
                        // ResponseHandler, which ignores it.
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                if (retryIfNeeded(msg)) {
                    return;
                }
                response = e;
            }
            responseHandler.obtainMessage(msg.what, response).sendToTarget();
        }

        /**
         * With initialDrmRequestRetryCount 2, the first failure schedules retry 1, the second
         * schedules retry 2, and the third returns false, so the exception is posted as the
         * response.
         */
        private boolean retryIfNeeded(Message msg) {
            boolean allowRetry = msg.arg1 == 1;
            if (!allowRetry) {
                return false;
            }
            int retryCount = msg.arg2 + 1;
            if (retryCount > initialDrmRequestRetryCount) {
                return false;
            }
            // A copy is needed because the looper recycles the message being handled once
            // handleMessage returns.
            Message retryMsg = Message.obtain(msg);
            retryMsg.arg2 = retryCount;
            sendMessageDelayed(retryMsg, getRetryDelayMillis(retryCount));
            return true;
        }

        /**
         * The delay grows by one second per retry and is capped: retry 1 waits 0 ms, retry 2 waits
         * 1000 ms, and retry 6 and later wait 5000 ms.
         */
        private long getRetryDelayMillis(int errorCount) {
            return Math.min((errorCount - 1) * 1000, 5000);
        }
    }

    /**
     * Runs on the playback looper and passes each result, byte[] or exception, to the matching
     * handler; codes other than the two request codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The provisioning request is queued under MSG_PROVISION, so that code
                // carries the provisioning response.
                case MSG_PROVISION:
                    handleProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    handleKeyResponse(msg.obj);
                    break;
            }
        }

    }

    private void handleProvisionResponse(Object response) {
        // Only a session that is opening or open accepts the response; after release or an error
        // it is dropped.
        if (state != STATE_OPENING && ! isKeysLoaded()) {
            // This event is stale.
            return;
        }
        if (response instanceof Exception) {
            provisionCallback.onProvisionFailed((Exception)response);
            return;
        }
        try {
            mediaDrm.provideProvisionResponse((byte[])response);
        } catch (Exception e) {
            provisionCallback.onProvisionFailed(e);
            return;
        }
        // This method neither reopens the session nor requests keys; resuming after provisioning
        // is left to the ProvisionCallback.
        provisionCallback.onProvisioned();
    }
}
