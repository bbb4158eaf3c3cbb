/*
 * Tests BratetixStorage against a local ContentServer: loading info documents, downloading a
 * progressive and a DASH lecture, keeping them across a finish and reopen, removing them, and the
 * codes returned for unreachable sources and refused licences. open returns the singleton set up
 * with a device directory under the app's files dir. It also attaches a listener that records
 * progress, completion and errors as strings in events, which await polls. The AppProcess rule
 * clears the singletons after each test, so every test starts with nothing stored.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Rule
    public final AppProcess process = new AppProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private ContentServer server;
    private File root;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        root = new File(app.getFilesDir(), "storage");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * May be called again after finish; each call sets the storage up again and replaces its
     * listener, and both setup calls must return 0.
     */
    private BratetixStorage open() {
        BratetixStorage storage = BratetixStorage.getInstance(app);
        assertEquals(0, storage.initialize("client-key", "access-token", ""));
        assertEquals(0, storage.setDevice(root.getPath(), Utils.makeSHA1("device"), Utils.makeMD5("device"), false));
        storage.setOnBratetixStorageListener(new BratetixStorage.OnBratetixStorageListener() {
            @Override public void onProgress(BratetixContent c) { events.add("progress " + c.getMediaContentKey()); }
            @Override public void onComplete(BratetixContent c) { events.add("complete " + c.getMediaContentKey()); }
            @Override public void onError(BratetixContent c, int errorCode) { events.add("error " + c.getMediaContentKey() + " " + errorCode); }
        });
        return storage;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds; each round runs 50 ms of queued main-looper work and sleeps 20
        // ms of real time for work on other threads.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(events.toString(), done.getAsBoolean());
    }

    @Test
    public void downloadsBothKindsKeepsThemForTheNextStartAndRemovesThem() throws Exception {
        BratetixStorage storage = open();
        BratetixContent vod = new BratetixContent();
        assertEquals(0, storage.load(server.info("vod"), "", vod));
        assertEquals(1, vod.getContentType());
        assertEquals(0, storage.download("vod-lecture"));
        await(() -> events.contains("complete vod-lecture"));
        assertTrue(events.contains("progress vod-lecture"));
        // A progressive download is stored under a directory named by the MD5 of its content key,
        // under the server's file name, and must match the source file's length.
        File media = new File(root, Utils.makeMD5("vod-lecture") + "/lecture.mp4");
        assertEquals(new File(ContentServer.ROOT, "lecture.mp4").length(), media.length());
        // Only the VOD lecture is on disk so far, so the used download size equals that one file.
        assertEquals(media.length(), storage.getUsedSize(BratetixStorage.TYPE_DOWNLOAD));

        BratetixContent dash = new BratetixContent();
        assertEquals(0, storage.load(server.info("dash"), "", dash));
        assertEquals(2, dash.getContentType());
        assertTrue(dash.getFileSize() > 0);
        assertEquals(0, storage.download("dash-lecture"));
        await(() -> events.contains("complete dash-lecture"));
        // DASH segments go under the external files dir, in no_bratetix under the raw key, not
        // under the device root.
        File dashDir = new File(app.getExternalFilesDir(null), "no_bratetix/dash-lecture");
        assertTrue(new File(dashDir, "chunk-1-4.m4s").isFile());
        // The stored row keeps the info document as JSON; its first item's attr must now mark the
        // download completed.
        JSONObject row = new JSONObject(BratetixContentDBHelper.getInstance(app).getJsonString("dash-lecture"));
        JSONObject attr = row.getJSONObject("result").getJSONArray("items").getJSONObject(0).getJSONObject("attr");
        assertTrue(attr.getBoolean("is_completed"));
        BratetixContent listed = new BratetixContent();
        assertTrue(storage.getBratetixContent(listed, "dash-lecture"));
        assertTrue(listed.isCompleted());
        // The list's second entry, after the VOD lecture, must no longer be downloading.
        assertFalse(storage.getDownloadContentList().get(1).isDownloading());

        // Finishing and opening again must rebuild the list from what was stored, with the VOD
        // file size kept.
        storage.finish();
        storage = open();
        List<BratetixContent> again = storage.getDownloadContentList();
        assertEquals(2, again.size());
        assertTrue(storage.getBratetixContent(listed, "vod-lecture"));
        assertTrue(listed.isCompleted());
        assertEquals(media.length(), listed.getFileSize());

        // Any non-negative result counts as success; the removals must also delete the file, the
        // DASH directory and the database row.
        assertTrue(storage.remove("vod-lecture") >= 0);
        assertTrue(storage.remove("dash-lecture") >= 0);
        assertEquals(0, storage.getDownloadContentList().size());
        assertFalse(media.exists());
        assertFalse(dashDir.exists());
        assertEquals(null, BratetixContentDBHelper.getInstance(app).getJsonString("dash-lecture"));
    }

    @Test
    public void refusalsAndUnreachableSources() throws Exception {
        BratetixStorage storage = open();
        BratetixContent content = new BratetixContent();
        // A host under .invalid never resolves, which gives one code; a missing file on a
        // reachable server gives another.
        assertEquals(-8802, storage.load("http://no-such-host.invalid/info.json", "", content));
        assertEquals(-8404, storage.load(server.url("info/none.json"), "", content));

        assertEquals(0, storage.load(server.info("protected"), "", content));
        // Loading a protected lecture succeeds; the refusal comes at download, as the negated
        // refusal code of the licence stub.
        assertEquals(-stubs.host.LicenseServer.REFUSAL_CODE, storage.download("protected-lecture"));

        assertEquals(0, storage.load(server.info("expired"), "", content));
        List<String> drm = new ArrayList<String>();
        // The listener records each response and then "complete", so two entries mean that one
        // response arrived before the update finished.
        storage.updateDownloadDRMInfo(new BratetixPlayerDRMUpdateListener() {
            @Override public void onDRMUpdateStart() { }
            @Override public void onDRMUpdateProcess(String request, String response) { drm.add(response); }
            @Override public void onDRMUpdateComplete() { drm.add("complete"); }
        }, false);
        await(() -> drm.size() == 2);
        assertTrue(drm.toString(), drm.contains("complete") && String.valueOf(drm).contains("\"error_code\":" + stubs.host.LicenseServer.REFUSAL_CODE));
        assertNotNull(storage.getLastError());
    }
}
