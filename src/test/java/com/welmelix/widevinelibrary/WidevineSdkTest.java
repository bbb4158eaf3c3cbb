/*
 * Drives the Widevine SDK against a local content server and the licence server it exposes, whose
 * refusals carry a known code and whose requests are counted. setUp starts the servers, takes the
 * SDK from its factory and initialises it with a main-looper Handler and a site id. It also
 * installs a listener that collects session-manager errors. The tests cover licence download by
 * token, DRM session managers for protected content, licence removal, and the licence database
 * with its device-clock thread.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import com.bratetix.sdk.media.AppProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.ContentServer;
import stubs.host.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class WidevineSdkTest {
    @Rule
    public final AppProcess process = new AppProcess();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onDrmSessionManagerError; only the session test reads it.
     */
    private final List<Exception> errors = new ArrayList<Exception>();
    private ContentServer content;
    private LicenseServer licence;
    private WelmelixWVMSDK sdk;

    @Before
    public void setUp() throws Exception {
        content = new ContentServer();
        licence = content.licence;
        sdk = WelmelixWVMSDKFactory.getInstance(context);
        // Runs before every test, so each test starts from an initialised SDK with its callbacks
        // posted to the main looper, which the tests idle by hand.
        sdk.init(context, new Handler(Looper.getMainLooper()), "site", "test");
        sdk.setWelmelixEventListener(new WelmelixEventListener() {
            @Override public void onDrmKeysLoaded(Map<String, String> licenseInfo) { }
            @Override public void onDrmKeysRestored() { }
            @Override public void onDrmKeysRemoved() { }
            @Override public void onDrmSessionManagerError(Exception e) { errors.add(e); }
        });
    }

    @After
    public void tearDown() {
        content.stop();
    }

    @Test
    public void aProtectedDownloadsLicenceIsRefusedWithTheServersCode() throws Exception {
        try {
            // protected.mpd carries DRM data, so a licence request is made; the refusal surfaces
            // as a server-response exception holding the server's code.
            sdk.downloadLicenseByToken(C.WIDEVINE_UUID, licence.url(), Uri.parse(content.url("dash/protected.mpd")), "token");
            fail();
        } catch (WelmelixServerResponseException e) {
            assertEquals(LicenseServer.REFUSAL_CODE, e.getErrorCode());
        }
        // Exactly one request reaches the server, so the refusal is not retried.
        assertEquals(1, licence.requests.get());
    }

    @Test
    public void clearManifestNeedsNoLicence() throws Exception {
        // For the clear lecture manifest the call returns normally with zero licence requests.
        sdk.downloadLicenseByToken(C.WIDEVINE_UUID, licence.url(), Uri.parse(content.url("dash/lecture.mpd")), "token");
        assertEquals(0, licence.requests.get());
    }

    @Test
    public void unreachableHostsAndFailedRequestsAreToldApart() {
        try {
            // The .invalid domain never resolves, giving an UnknownHostException cause. A manifest
            // the server lacks gives an HttpDataSourceException cause instead, both inside the
            // same DRM exception type.
            sdk.downloadLicenseByToken(C.WIDEVINE_UUID, licence.url(), Uri.parse("http://no-such-host.invalid/a.mpd"), "");
            fail();
        } catch (WelmelixDrmException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.net.UnknownHostException);
        }
        try {
            sdk.downloadLicenseByToken(C.WIDEVINE_UUID, licence.url(), Uri.parse(content.url("dash/missing.mpd")), "");
            fail();
        } catch (WelmelixDrmException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof HttpDataSource.HttpDataSourceException);
        }
    }

    @Test
    public void aSessionForAProtectedFormatEndsInTheRefusal() throws Exception {
        // Once the session reaches its error state, its error's cause and the first listener error
        // both hold the refusal code.
        DrmSessionManager manager = sdk.createDrmSessionManagerByToken(C.WIDEVINE_UUID, licence.url(), Uri.parse(content.url("dash/protected.mpd")), "", "upload-key", "token", false);
        DrmSession session = openSession(manager);
        assertEquals(LicenseServer.REFUSAL_CODE, ((WelmelixServerResponseException) session.getError().getCause()).getErrorCode());
        assertEquals(LicenseServer.REFUSAL_CODE, ((WelmelixServerResponseException) errors.get(0)).getErrorCode());
        // The session is released before its manager.
        session.release(null);
        manager.release();

        // A licence server that cannot be reached ends the session in an error too, after the retries.
        int closed;
        // Binding port 0 and closing the socket yields a port with nothing listening, so licence
        // requests to it are refused at connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        manager = sdk.createDrmSessionManagerByToken(C.WIDEVINE_UUID, "http://127.0.0.1:" + closed + "/licence", Uri.parse(content.url("dash/protected.mpd")), "", "upload-key", "token", false);
        session = openSession(manager);
        // Only the presence of an error is checked here, not its type.
        assertTrue(String.valueOf(session.getError()), session.getError() != null);
        session.release(null);
        manager.release();
    }

    /** Prepares the manager and opens a session for the protected lecture's format, until it fails. */
    private DrmSession openSession(DrmSessionManager manager) throws Exception {
        String url = content.url("dash/protected.mpd");
        manager.prepare();
        HttpDataSource dataSource = new DefaultHttpDataSourceFactory("test").createDataSource();
        // The DRM init data is read from the manifest's first period with ExoPlayer's DashUtil,
        // apart from the SDK.
        DrmInitData drmInitData = DashUtil.loadFormatWithDrmInitData(dataSource, DashUtil.loadManifest(dataSource, Uri.parse(url)).getPeriod(0)).drmInitData;
        // A format with no DRM init data must give no session.
        assertNull(manager.acquireSession(Looper.getMainLooper(), null, new Format.Builder().build()));

        // Acquiring with the protected format starts the key request. The loop idles the main
        // looper in 100 ms steps for up to 15 seconds until the state is STATE_ERROR.
        DrmSession session = manager.acquireSession(Looper.getMainLooper(), null, new Format.Builder().setDrmInitData(drmInitData).build());
        long end = System.currentTimeMillis() + 15000;
        while (session.getState() != DrmSession.STATE_ERROR && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle delivers messages queued as the state changed, such as the listener's error
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrmSession.STATE_ERROR, session.getState());
        return session;
    }

    @Test
    public void removingWithNoStoredLicenceEndsCleanly() throws Exception {
        // With nothing stored for this content, removal makes no licence request at all.
        sdk.removeLicense(C.WIDEVINE_UUID, licence.url(), Uri.parse(content.url("dash/protected.mpd")), "", "upload-key", "");
        assertEquals(0, licence.requests.get());
    }

    @Test
    public void licenceRecordsAndAClockBehindThem() throws Exception {
        // A record round-trips by content and site: the remaining duration comes back as stored,
        // the key set id as three bytes, and another site finds nothing.
        LicenseDatabase database = new LicenseDatabase(context);
        LicenseRecord record = new LicenseRecord();
        record.siteId = "site";
        record.contentId = "content";
        record.setKeySetId(new byte[] {1, 2, 3});
        record.licenseDurationRemaining = "600";
        record.date = "209912312359";
        database.insert(record);
        LicenseRecord found = database.findRecord("content", "site");
        assertEquals("600", found.licenseDurationRemaining);
        assertEquals(3, found.getKeySetId().length);
        assertNull(database.findRecord("content", "other site"));
        database.close();

        List<Message> posted = new ArrayList<Message>();
        // Message.obtain copies each message, because the looper recycles the original once
        // handleMessage returns.
        Thread thread = new DatabaseThread(context, new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { posted.add(Message.obtain(msg)); }
        });
        thread.start();
        // join waits for the thread to end, then idle delivers whatever it posted, so the count
        // below is final.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());
        assertEquals(1, posted.get(0).what);
        assertTrue(posted.get(0).obj instanceof DetectedDeviceTimeModifiedException);
    }
}
