/*
 * Holds the context, event handler, listener, site and User-Agent that init fills in, and uses
 * them on three paths. createDrmSessionManagerByToken builds a SessionManager whose sessions reach
 * the licence server through a LicenseCallback. downloadLicenseByToken reads a DASH manifest's
 * init data, runs an offline key exchange on a fresh CDM and stores the key set in
 * LicenseDatabase. removeLicense finds the stored records by content URI and upload file key,
 * sends a release for each and deletes it. Each of these three calls checkInitialized first, so
 * init must come before them.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ErrorStateDrmSession;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The Widevine SDK: DRM session managers for protected playback, and offline licences fetched
 * before a download and released with it. Licence requests go over HTTP to the licence URL with
 * the caller's tokens; a server's refusal becomes a WelmelixServerResponseException with its
 * error code.
 */
public class WelmelixWVMSDK {
    // As ExoPlayer's own session manager: an initial key or provisioning request is retried 3 times.
    private static final int INITIAL_DRM_REQUEST_RETRY_COUNT = 3;

    /**
     * Set only by init; it stays null until then, which checkInitialized treats as not
     * initialised.
     */
    private Context context;
    private Handler eventHandler;
    private WelmelixEventListener eventListener;
    /**
     * Empty rather than null before init, so LicenseCallback simply leaves out the site-id header.
     */
    private String siteId = "";
    private String userAgent;

    WelmelixWVMSDK() {
    }

    public void setWelmelixLoggingListener(WelmelixLoggingListener listener) {
        // The listener is static on WelmelixLog, so it receives every log call of the library, not
        // just those of this object.
        WelmelixLog.listener = listener;
    }

    public void setWelmelixEventListener(WelmelixEventListener listener) {
        // Read when a SessionManager creates a session, so a listener set later reaches only
        // sessions created after that.
        eventListener = listener;
    }

    /**
     * @param eventHandler    the handler that DRM events are delivered on
     * @param siteId          the site that stored licences belong to
     * @param applicationName the name in the User-Agent of licence requests
     */
    public void init(Context context, Handler eventHandler, String siteId, String applicationName) {
        // Only the application context is kept, so the SDK holds no reference to a passed
        // Activity.
        this.context = context.getApplicationContext();
        this.eventHandler = eventHandler;
        // A null site becomes empty; LicenseCallback then sends no site-id header and records
        // store an empty site.
        this.siteId = siteId == null ? "" : siteId;
        // ExoPlayer's User-Agent string with the application name, used for both manifest and
        // licence requests.
        this.userAgent = Util.getUserAgent(context, applicationName);
    }

    public DrmSessionManager createDrmSessionManagerByToken(UUID uuid, String licenseUrl, Uri contentUri, String bearerToken,
                                                           String uploadFileKey, String licenseToken, boolean multiSession) throws WelmelixDrmException {
        // Only the URLs and the upload file key are logged; the bearer and licence tokens are left
        // out.
        WelmelixLog.log(" Parameter \n licenseUrl = " + licenseUrl + "\n contentUri = " + contentUri + "\n uploadFileKey = " + uploadFileKey);
        checkInitialized();
        // Checked up front so an unsupported scheme fails here rather than inside the first
        // session.
        if (!FrameworkMediaDrm.isCryptoSchemeSupported(uuid)) {
            throw new WelmelixDrmException("The device does not support " + uuid);
        }
        // The upload file key is passed as the content id, while removeLicense looks records up
        // under both the URI and this key.
        return new SessionManager(uuid, new LicenseCallback(licenseUrl, bearerToken, uploadFileKey, licenseToken),
                contentUri, uploadFileKey, multiSession);
    }

    /**
     * Fetches and stores the offline licence of a DASH content before it is downloaded. A manifest
     * with no protection for the scheme needs no licence.
     */
    public void downloadLicenseByToken(UUID uuid, String licenseUrl, Uri mediaUri, String licenseToken) throws WelmelixDrmException {
        WelmelixLog.log(" Parameter \n licenseUrl = " + licenseUrl + "\n mediaUri = " + mediaUri);
        checkInitialized();
        DrmInitData.SchemeData schemeData;
        try {
            HttpDataSource dataSource = new DefaultHttpDataSourceFactory(userAgent).createDataSource();
            // Only the first period is inspected; a null format or no matching scheme data means
            // the content needs no licence.
            Format format = DashUtil.loadFormatWithDrmInitData(dataSource, DashUtil.loadManifest(dataSource, mediaUri).getPeriod(0));
            schemeData = format == null ? null : findSchemeData(format.drmInitData, uuid);
        } catch (IOException e) {
            // Manifest HTTP failures go through drmException, so an unresolvable host shows as the
            // cause.
            throw drmException(e);
        }
        if (schemeData == null) {
            return;
        }
        // A fresh CDM for each download, released in finally whether or not the exchange succeeds.
        ExoMediaDrm mediaDrm = newMediaDrm(uuid);
        byte[] sessionId = null;
        try {
            sessionId = mediaDrm.openSession();
            // Only the licence token and site reach the headers, because putHeader drops the empty
            // bearer and upload key strings.
            byte[] keySetId = exchangeKeys(mediaDrm, sessionId, schemeData, ExoMediaDrm.KEY_TYPE_OFFLINE, new LicenseCallback(licenseUrl, "", "", licenseToken));
            // Durations are read from the still-open session after the keys are provided and
            // before finally closes it.
            Map<String, String> keyStatus = mediaDrm.queryKeyStatus(sessionId);
            LicenseRecord record = new LicenseRecord();
            record.setKeySetId(keySetId);
            record.siteId = siteId;
            // The manifest URI as text is the first id that removeLicense searches.
            record.contentId = mediaUri.toString();
            record.playbackDurationRemaining = keyStatus.get("PlaybackDurationRemaining");
            record.licenseDurationRemaining = keyStatus.get("LicenseDurationRemaining");
            // The same yyyyMMddHHmm pattern that DatabaseThread compares the clock against.
            record.date = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            LicenseDatabase database = new LicenseDatabase(context);
            database.insert(record);
            database.close();
        } catch (WelmelixDrmException e) {
            // Rethrown as it is, so a server refusal keeps its subclass and error code instead of
            // being wrapped again.
            throw e;
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        } finally {
            // The session is closed only if openSession succeeded, and the CDM is released either
            // way.
            if (sessionId != null) {
                mediaDrm.closeSession(sessionId);
            }
            mediaDrm.release();
        }
    }

    /**
     * Releases the stored offline licences of a content at the licence server and forgets them.
     * With no stored licence there is nothing to do.
     */
    public void removeLicense(UUID uuid, String licenseUrl, Uri mediaUri, String bearerToken, String uploadFileKey, String licenseToken)
            throws WelmelixDrmException, NetworkConnectedException {
        WelmelixLog.log(" Parameter \n licenseUrl = " + licenseUrl + "\n mediaUri = " + mediaUri + "\n uploadFileKey = " + uploadFileKey);
        checkInitialized();
        LicenseDatabase database = new LicenseDatabase(context);
        try {
            // Each id is tried in turn, and a null or empty upload file key is skipped; both ids
            // can hold a record, and both are released.
            for (String contentId : new String[] {mediaUri.toString(), uploadFileKey}) {
                LicenseRecord record = contentId == null || contentId.isEmpty() ? null : database.findRecord(contentId, siteId);
                if (record == null) {
                    continue;
                }
                // The network is checked only once a record is found, so a content with nothing
                // stored returns without error while offline.
                if (!PathUtil.isNetworkConnected(context)) {
                    throw new NetworkConnectedException("Network is not connected.");
                }
                ExoMediaDrm mediaDrm = newMediaDrm(uuid);
                try {
                    // A release uses the stored key set id as its scope and sends no init data.
                    exchangeKeys(mediaDrm, record.getKeySetId(), null, ExoMediaDrm.KEY_TYPE_RELEASE,
                            new LicenseCallback(licenseUrl, bearerToken, uploadFileKey, licenseToken));
                } finally {
                    mediaDrm.release();
                }
                // The row is deleted only after the release exchange returns; if that throws, the
                // record stays for a later attempt.
                database.delete(contentId, siteId);
            }
        } finally {
            database.close();
        }
    }

    /** A key request of the CDM answered by the licence server; the CDM's key set id of the answer. */
    private static byte[] exchangeKeys(ExoMediaDrm mediaDrm, byte[] scope, DrmInitData.SchemeData schemeData, int keyType,
                                       LicenseCallback callback) throws WelmelixDrmException {
        try {
            // post sends the request bytes straight to the licence server instead of going through
            // the callback's execute methods, so a refusal arrives here as
            // WelmelixServerResponseException.
            ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope,
                    schemeData == null ? null : Collections.singletonList(schemeData), keyType, null);
            return mediaDrm.provideKeyResponse(scope, callback.post(request.getData()));
        } catch (WelmelixDrmException e) {
            throw e;
        } catch (IOException e) {
            throw drmException(e);
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        }
    }

    private void checkInitialized() throws WelmelixDrmException {
        if (context == null) {
            throw new WelmelixDrmException("The SDK is not initialised.");
        }
    }

    private static ExoMediaDrm newMediaDrm(UUID uuid) throws WelmelixDrmException {
        try {
            return FrameworkMediaDrm.newInstance(uuid);
        } catch (Exception e) {
            throw new WelmelixDrmException(e);
        }
    }

    // A host that cannot be resolved is told apart from other HTTP failures by the cause.
    private static WelmelixDrmException drmException(IOException e) {
        // For example, an IOException caused by an UnknownHostException becomes a
        // WelmelixDrmException whose cause is that UnknownHostException.
        return new WelmelixDrmException(e.getCause() instanceof UnknownHostException ? e.getCause() : e);
    }

    private static DrmInitData.SchemeData findSchemeData(DrmInitData drmInitData, UUID uuid) {
        // A null drmInitData gives null, and the first entry that matches the UUID and carries
        // data is the one returned.
        for (int i = 0; drmInitData != null && i < drmInitData.schemeDataCount; i++) {
            if (drmInitData.get(i).matches(uuid) && drmInitData.get(i).hasData()) {
                return drmInitData.get(i);
            }
        }
        return null;
    }

    /**
     * Sends key and provisioning requests to the licence URL with the caller's tokens as headers.
     */
    private class LicenseCallback implements MediaDrmCallback {
        private final String licenseUrl;
        private final Map<String, String> headers = new HashMap<String, String>();

        LicenseCallback(String licenseUrl, String bearerToken, String uploadFileKey, String licenseToken) {
            this.licenseUrl = licenseUrl;
            // The Bearer prefix is added only when a token exists, so "abc" gives "Bearer abc"
            // while null or empty sends no header.
            putHeader("Authorization", bearerToken == null || bearerToken.isEmpty() ? null : "Bearer " + bearerToken);
            putHeader("upload-file-key", uploadFileKey);
            putHeader("license-token", licenseToken);
            // siteId is read when the callback is built, so a later init does not change an
            // existing callback's header.
            putHeader("site-id", siteId);
        }

        private void putHeader(String name, String value) {
            if (value != null && !value.isEmpty()) {
                headers.put(name, value);
            }
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
            // Provisioning and key requests both go to the same licence URL with the same headers.
            return execute(request.getData());
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
            return execute(request.getData());
        }

        private byte[] execute(byte[] data) throws MediaDrmCallbackException {
            try {
                return post(data);
            } catch (WelmelixServerResponseException e) {
                // The session takes any exception of this call as the response; a refusal has to
                // reach it as it is, so that it ends the session with the server's code.
                throw WelmelixWVMSDK.<RuntimeException>sneakyThrow(e);
            } catch (IOException e) {
                // Any other IO failure becomes ExoPlayer's callback exception, carrying a DataSpec
                // for the licence URL, no response headers and zero bytes loaded.
                throw new MediaDrmCallbackException(new DataSpec.Builder().setUri(licenseUrl).build(), Uri.parse(licenseUrl),
                        Collections.<String, List<String>>emptyMap(), 0, e);
            }
        }

        byte[] post(byte[] data) throws IOException, WelmelixServerResponseException {
            // A new data source is made for each request, and the headers are the ones fixed at
            // construction.
            HttpDataSource dataSource = new DefaultHttpDataSourceFactory(userAgent).createDataSource();
            DataSpec dataSpec = new DataSpec.Builder().setUri(licenseUrl).setHttpMethod(DataSpec.HTTP_METHOD_POST)
                    .setHttpBody(data).setHttpRequestHeaders(headers).build();
            DataSourceInputStream in = new DataSourceInputStream(dataSource, dataSpec);
            try {
                // Reading opens the request, and a non-2xx status surfaces as
                // InvalidResponseCodeException.
                return Util.toByteArray(in);
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                throw refusal(e);
            } finally {
                // The stream is closed on every path, including a refusal.
                Util.closeQuietly(in);
            }
        }

        // The body of a refusal is {"error_code": n, "message": "..."}; without one, the HTTP
        // status is the code.
        private WelmelixServerResponseException refusal(HttpDataSource.InvalidResponseCodeException e) {
            try {
                // A body of {"error_code": 4003, "message": "expired"} gives code 4003; a non-JSON
                // body or a missing error_code falls back to the HTTP status, such as 403.
                JSONObject body = new JSONObject(Util.fromUtf8Bytes(e.responseBody));
                return new WelmelixServerResponseException(body.getInt("error_code"), body.optString("message"));
            } catch (Exception notJson) {
                return new WelmelixServerResponseException(e.responseCode, e.getMessage());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable e) throws E {
        // The cast is erased at runtime, so a checked exception passes through callers that do not
        // declare it, and the throw at the call site is never reached.
        throw (E) e;
    }

    /**
     * Creates WelmelixDrmSessions on the device's CDM for the formats that carry init data of the
     * scheme, feeds them the CDM's events, and provisions the device when a session asks for it.
     * Without multiSession all formats share one session. The CDM is opened by the first prepare
     * and closed by the last release.
     */
    private class SessionManager implements DrmSessionManager, WelmelixDrmSession.ProvisionCallback<ExoMediaCrypto> {
        private final UUID uuid;
        /**
         * Null before the first prepare, after the last release, or when opening the CDM failed.
         */
        private ExoMediaDrm mediaDrm;
        /**
         * Counts prepare calls not yet matched by release.
         */
        private int prepareCount;
        private final MediaDrmCallback callback;
        private final Uri contentUri;
        private final String contentId;
        private final boolean multiSession;
        private final List<WelmelixDrmSession<ExoMediaCrypto>> sessions = new ArrayList<WelmelixDrmSession<ExoMediaCrypto>>();
        private final List<WelmelixDrmSession<ExoMediaCrypto>> provisioningSessions = new ArrayList<WelmelixDrmSession<ExoMediaCrypto>>();

        SessionManager(UUID uuid, MediaDrmCallback callback, Uri contentUri, String contentId, boolean multiSession) {
            this.uuid = uuid;
            this.callback = callback;
            this.contentUri = contentUri;
            this.contentId = contentId;
            this.multiSession = multiSession;
        }

        @Override
        public void prepare() {
            // Only the first prepare opens the CDM; later calls only raise the count.
            if (prepareCount++ > 0) {
                return;
            }
            try {
                mediaDrm = newMediaDrm(uuid);
            } catch (WelmelixDrmException e) {
                // A failed open is logged rather than thrown, and because mediaDrm stays null,
                // acquireSession then returns error sessions.
                WelmelixLog.log(" The CDM cannot be opened: " + e);
                return;
            }
            mediaDrm.setOnEventListener((drm, sessionId, event, extra, data) -> {
                // A copy is iterated so that changes to the list during delivery do not break the
                // loop, and each event goes only to the sessions whose id matches.
                for (WelmelixDrmSession<ExoMediaCrypto> session : new ArrayList<WelmelixDrmSession<ExoMediaCrypto>>(sessions)) {
                    if (session.matchesSessionId(sessionId)) {
                        session.onRequestCompleted(event);
                    }
                }
            });
        }

        @Override
        public void release() {
            // With two prepares and one release the count is 1 and the CDM stays open; the second
            // release brings it to 0, frees it and nulls it so a later prepare opens a new one.
            if (--prepareCount == 0 && mediaDrm != null) {
                mediaDrm.release();
                mediaDrm = null;
            }
        }

        @Override
        public DrmSession acquireSession(Looper playbackLooper, DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            // Formats without DRM init data get no session, which matches getExoMediaCryptoType
            // returning null for them.
            if (format.drmInitData == null) {
                return null;
            }
            if (mediaDrm == null) {
                return new ErrorStateDrmSession(new DrmSession.DrmSessionException(new WelmelixDrmException("The CDM is not open.")));
            }
            DrmInitData.SchemeData schemeData = findSchemeData(format.drmInitData, uuid);
            if (schemeData == null) {
                return new ErrorStateDrmSession(new DrmSession.DrmSessionException(
                        new WelmelixDrmException("The media has no init data for " + uuid)));
            }
            // Released sessions are pruned first so they are never handed out again.
            sessions.removeIf(released -> released.getState() == DrmSession.STATE_RELEASED);
            WelmelixDrmSession<ExoMediaCrypto> session = null;
            for (WelmelixDrmSession<ExoMediaCrypto> existing : sessions) {
                // Without multiSession the first live session serves every format; with it, only a
                // session whose scheme data matches is reused.
                if (!multiSession || existing.matchesSchemeData(schemeData)) {
                    session = existing;
                    break;
                }
            }
            if (session == null) {
                // The session receives the listener, handler and site current at this moment,
                // along with this manager for provisioning.
                session = new WelmelixDrmSession<ExoMediaCrypto>(uuid, mediaDrm, this, schemeData, 0, null, null, callback,
                        playbackLooper, eventHandler, eventListener, INITIAL_DRM_REQUEST_RETRY_COUNT, context, contentUri, contentId, siteId);
                sessions.add(session);
            }
            // acquire is called on new and reused sessions alike, so each acquireSession call adds
            // one acquisition.
            session.acquire(eventDispatcher);
            return session;
        }

        @Override
        public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
            return format.drmInitData == null ? null : FrameworkMediaCrypto.class;
        }

        @Override
        public void onProvisionRequired(WelmelixDrmSession<ExoMediaCrypto> session) {
            provisioningSessions.add(session);
            // Only the first queued session starts provisioning; if three sessions need it, one
            // request goes out and the other two wait for its outcome.
            if (provisioningSessions.size() == 1) {
                session.requestProvision();
            }
        }

        @Override
        public void onProvisioned() {
            for (WelmelixDrmSession<ExoMediaCrypto> session : provisioningSessions) {
                // Every waiting session, including the one that asked, is opened again, and the
                // queue is then emptied so the next need starts a new request.
                session.open();
            }
            provisioningSessions.clear();
        }

        @Override
        public void onProvisionFailed(Exception e) {
            for (WelmelixDrmSession<ExoMediaCrypto> session : provisioningSessions) {
                // A provisioning failure is reported to every waiting session, not only to the one
                // that made the request.
                session.onError(e);
            }
            provisioningSessions.clear();
        }
    }
}
