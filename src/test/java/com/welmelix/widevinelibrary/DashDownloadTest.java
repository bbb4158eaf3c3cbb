/*
 * Tests the DASH manifest track selector and the segment download task against two local HTTP
 * servers: the shared content server, and a plain one built here. Every download goes through the
 * same helper. It parses the manifest, keeps the best-quality representations, writes the reduced
 * manifest, hands its path to the task, then pumps the Robolectric main looper until the listener
 * logs "done". The listener and the completion callback append one string per event to a shared
 * events list. The tests then read that list to check progress, completion and errors.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import com.bratetix.sdk.media.AppProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import stubs.host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DashDownloadTest {
    @Rule
    public final AppProcess process = new AppProcess();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both servers start in field initializers, so each test instance gets its own; a start
     * failure comes out of the constructor as IllegalStateException.
     */
    private final ContentServer server = startServer();
    private final HttpServer plain = startPlainServer();
    /**
     * Event log in arrival order; the wait loops poll its contents and its size, and assertion
     * messages print it to show how far a task got.
     */
    private final List<String> events = new ArrayList<String>();

    private static ContentServer startServer() {
        try {
            return new ContentServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server that ignores Range and sends each file whole, chunked; nocodecs.mpd has an audio set without codecs. */
    private static HttpServer startPlainServer() {
        try {
            // Port 0 lets the system pick a free port; plainUrl reads the chosen one back from
            // getAddress.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                // A path containing nocodecs is read from the same path with lecture in its place,
                // so dash/nocodecs.mpd serves the bytes of dash/lecture.mpd.
                String path = ex.getRequestURI().getPath().replace("nocodecs", "lecture");
                byte[] body = Files.readAllBytes(new File(ContentServer.ROOT, path).toPath());
                // The path differs only for a renamed request, so only that manifest loses its
                // audio codecs attribute; every other file is sent byte for byte.
                if (!path.equals(ex.getRequestURI().getPath())) {
                    body = new String(body, "UTF-8").replace(" codecs=\"mp4a.40.2\"", "").getBytes("UTF-8");
                }
                // A length of 0 makes the JDK server use chunked encoding, so no Content-Length is
                // sent, and the status is always 200 with the whole file, whatever Range was
                // asked.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(body);
                ex.close();
            });
            http.start();
            return http;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String plainUrl(String path) {
        return "http://127.0.0.1:" + plain.getAddress().getPort() + "/" + path;
    }

    @After
    public void stopServer() {
        // Runs after each test so the next instance can bind fresh ports; stop(0) closes the plain
        // server without waiting for open exchanges.
        server.stop();
        plain.stop(0);
    }

    @Test
    public void bestQualityManifestKeepsOnlyTheChosenRepresentations() throws Exception {
        MpdTrackSelector selector = new MpdTrackSelector(context);
        // lecture.mpd holds one period whose first video set has bandwidths 60000 and 120000 and
        // whose first audio set declares mp4a.40.2.
        assertTrue(selector.parseMpd(Uri.parse(server.url("dash/lecture.mpd"))));
        assertEquals(1, selector.getNumberOfPeriod());
        assertEquals(2, selector.getNumberOfVideoRepresentation(0, 0));
        assertEquals(Arrays.asList("60000", "120000"), selector.getVideoBandwidthList(0, 0));
        assertArrayEquals(new String[] {"mp4a.40.2"}, selector.getAudioCodecs(0, 0));

        // After best-quality selection, the written manifest keeps video 120000 and audio 32000,
        // drops video 60000, and carries no DownloadFlag text.
        selector.selectBestQuality();
        String manifest = new String(Files.readAllBytes(new File(selector.writeModifiedMpd()).toPath()), "UTF-8");
        assertTrue(manifest.contains("bandwidth=\"120000\""));
        assertTrue(manifest.contains("bandwidth=\"32000\""));
        assertFalse(manifest.contains("bandwidth=\"60000\""));
        assertFalse(manifest.contains("DownloadFlag"));

        // A set with no usable representation is left as it is.
        MpdTrackSelector bare = new MpdTrackSelector(context);
        assertTrue(bare.parseMpd(Uri.parse(plainUrl("dash/nocodecs.mpd"))));
        // With the codecs attribute stripped, the selector counts zero audio representations.
        // Selection still runs, and the assertions below show the video choice is applied as
        // before.
        assertEquals(0, bare.getNumberOfAudioRepresentation(0, 0));
        bare.selectBestQuality();
        manifest = new String(Files.readAllBytes(new File(bare.writeModifiedMpd()).toPath()), "UTF-8");
        assertTrue(manifest.contains("bandwidth=\"120000\""));
        assertFalse(manifest.contains("bandwidth=\"60000\""));
    }

    @Test
    public void downloadsEverySegmentOfTheBestTracksThenRemovesThem() throws Exception {
        // Served by the content server, which honours Range.
        WelmelixDownloadTask task = download("lecture");

        File base = new File(context.getExternalFilesDir(null), "downloads/lecture");
        // Representations 1 and 2 are the kept tracks; each must have its init segment and four
        // chunks equal to the served files.
        for (String rep : new String[] {"1", "2"}) {
            assertTrue(new File(base, "init-" + rep + ".m4s").isFile());
            for (int n = 1; n <= 4; n++) {
                assertSameFile("chunk-" + rep + "-" + n + ".m4s", new File(base, "chunk-" + rep + "-" + n + ".m4s"));
            }
        }
        // No chunk file may appear for representation 0.
        assertFalse(new File(base, "chunk-0-1.m4s").exists());
        // The segment-count progress callback must have reported current 2 of total 2 at 100
        // percent.
        assertTrue(events.toString(), events.contains("segment 2/2 100"));
        assertTrue(events.contains("finished"));
        assertTrue(task.isDownloadCompleted());
        // The manifest URI here carries a query string, yet getLocalUri still resolves it to an
        // existing local file.
        assertTrue(new File(task.getLocalUri(Uri.parse(server.url("dash/lecture.mpd?token=t")), "lecture").getPath()).isFile());

        // Removal deletes the whole download folder, and the task no longer counts as completed.
        task.removeDownloadContent();
        assertFalse(base.exists());
        assertFalse(task.isDownloadCompleted());
    }

    @Test
    public void resumesAPartlyWrittenSegmentWithARange() throws Exception {
        // The second server ignores Range and gives no length: the segment is fetched whole again.
        for (String name : new String[] {"resumed", "resumed-whole"}) {
            // Seeds a folder as if an earlier run had stopped midway: init segment and first chunk
            // complete, second chunk cut short.
            File work = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            // mkdirs returns false if the folder exists, so each name is used once per test run.
            assertTrue(work.mkdirs());
            Files.copy(new File(ContentServer.ROOT, "dash/init-1.m4s").toPath(), new File(work, "init-1.m4s").toPath());
            Files.copy(new File(ContentServer.ROOT, "dash/chunk-1-1.m4s").toPath(), new File(work, "chunk-1-1.m4s").toPath());
            byte[] second = Files.readAllBytes(new File(ContentServer.ROOT, "dash/chunk-1-2.m4s").toPath());
            try (FileOutputStream out = new FileOutputStream(new File(work, "chunk-1-2.m4s"))) {
                // Only the first 1000 of the served chunk's bytes are written.
                out.write(second, 0, 1000);
            }

            // Cleared so the wait in download looks for this pass's done, not the previous pass's.
            events.clear();
            download(name.equals("resumed") ? server.url("dash/lecture.mpd") : plainUrl("dash/lecture.mpd"), name);

            File base = new File(context.getExternalFilesDir(null), "downloads/" + name);
            // Every chunk of representation 1 must match the served bytes, including the truncated
            // second one.
            for (int n = 1; n <= 4; n++) {
                assertSameFile("chunk-1-" + n + ".m4s", new File(base, "chunk-1-" + n + ".m4s"));
            }
        }
    }

    @Test
    public void aFailedDownloadCallbackStopsTheTaskWithAnError() throws Exception {
        // The download callback returns false for every segment; the task must then report a
        // network error right after start and never reach done.
        WelmelixDownloadTask task = new WelmelixDownloadTask(context, Uri.parse(server.url("dash/lecture.mpd")), "refused", new Listener(),
                new Handler(Looper.getMainLooper()), (url, total, current, path) -> false, "downloads");
        task.execute();
        long end = System.currentTimeMillis() + 20000;
        // Waits for two events, start and the error, then idles 500 ms more so a late done would
        // still show up.
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(events.toString(), events.get(1).startsWith("network error"));
        assertFalse(events.toString(), events.contains("done"));
    }

    private WelmelixDownloadTask download(String name) throws Exception {
        return download(server.url("dash/lecture.mpd"), name);
    }

    /**
     * The reduced manifest path is set on the task before execute, in the same order for every
     * download here.
     */
    private WelmelixDownloadTask download(String url, String name) throws Exception {
        Uri uri = Uri.parse(url);
        MpdTrackSelector selector = new MpdTrackSelector(context);
        assertTrue(selector.parseMpd(uri));
        selector.selectBestQuality();
        // The completion callback logs finished separately from the listener's done.
        WelmelixDownloadTask task = new WelmelixDownloadTask(context, uri, name, new Listener(), new Handler(Looper.getMainLooper()),
                "downloads", null, () -> events.add("finished"));
        task.setModifiedMpdPath(selector.writeModifiedMpd());
        task.execute();
        // Robolectric's main looper only runs when idled. The loop advances it 50 ms at a time and
        // sleeps 20 ms so the task's work can progress, giving up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains("done") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The message is the event log, so a timeout shows the last event reached.
        assertTrue(events.toString(), events.contains("done"));
        return task;
    }

    private static void assertSameFile(String served, File local) throws Exception {
        // Passing the file or null makes a missing file fail with its path as the message.
        assertNotNull(local.getPath(), local.exists() ? local : null);
        assertArrayEquals(local.getPath(), Files.readAllBytes(new File(ContentServer.ROOT, "dash/" + served).toPath()), Files.readAllBytes(local.toPath()));
    }

    /**
     * Each callback appends a fixed tag; tests match these strings exactly, so changing a format
     * breaks the assertions.
     */
    private class Listener implements WelmelixDownloadTask.WelmelixDownloadEventListener {
        @Override public void onPreExecute() { events.add("start"); }
        @Override public void onPostExecute() { events.add("done"); }
        @Override public void onCancelled() { events.add("cancelled"); }
        @Override public void onProgressUpdate(String fileName, int totalSegment, int currentSegment, int percent) {
            events.add("segment " + currentSegment + "/" + totalSegment + " " + percent);
        }
        @Override public void onProgressUpdate(String fileName, long currentBytes, long totalBytes, int percent, int totalCount, int currentCount) {
            events.add("bytes " + currentBytes + "/" + totalBytes);
        }
        @Override public void onNetworkError(NetworkConnectedException e) { events.add("network error " + e); }
        @Override public void onWelmelixDownloadError(WelmelixDownloadException e) { events.add("download error " + e); }
    }
}
