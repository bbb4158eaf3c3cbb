/*
 * Plays lectures end to end with MediaPlayer under Robolectric against a local ContentServer, then
 * checks the recorded events, the player type, the furthest position reached and what the bookmark
 * and storage listeners report. setUp builds an activity holding a SurfaceView, sets up the
 * BratetixStorage singleton with a device directory, and picks a free port for each player. The
 * AppProcess rule tears that singleton state down after each test. Listener callbacks append short
 * strings to events, which the waits poll and the assertions print when they fail.
 */
package com.bratetix.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.content.BratetixContentDBHelper;
import com.bratetix.sdk.media.util.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.host.ContentServer;
import stubs.host.Decoders;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final AppProcess process = new AppProcess();

    /**
     * Holds one string per callback, such as "prepared", "error -7000" or "added 2 true"; play and
     * replay clear it, so each wait sees only its own run.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private SurfaceView surface;
    private ContentServer server;
    private BratetixStorage storage;
    private int port;
    /**
     * Largest getCurrentPosition seen while await polls; play resets it, and tests use it to show
     * that playback really advanced.
     */
    private int maxPosition;

    @Before
    public void setUp() throws Exception {
        Decoders.install();
        server = new ContentServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        surface = new SurfaceView(activity);
        layout.addView(surface);
        activity.setContentView(layout);
        // Storage is set up and given a device directory before any player or download uses it;
        // both ids passed are hashes of the same fixed string.
        storage = BratetixStorage.getInstance(activity);
        storage.initialize("client-key", "access-token", "");
        storage.setDevice(new File(activity.getFilesDir(), "storage").getPath(), Utils.makeSHA1("device"), Utils.makeMD5("device"), false);
        // Binding to port 0 lets the system choose a free port; the socket closes at once, and
        // only the number is handed to each MediaPlayer.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays a source as the player screen does: start on prepared, until it completes or fails. */
    private MediaPlayer play(Consumer<MediaPlayer> source, ForensicWatermarkView watermark) throws Exception {
        events.clear();
        maxPosition = 0;
        MediaPlayer mp = new MediaPlayer(activity, storage, port);
        // Playback starts only from the prepared callback, so a source that never prepares leaves
        // await waiting for completion until it times out.
        mp.setOnPreparedListener(p -> { events.add("prepared"); p.start(); });
        mp.setOnCompletionListener(p -> events.add("completed"));
        // Returning true marks the error handled; the extra code is recorded because the tests
        // tell failures apart by it.
        mp.setOnErrorListener((p, what, extra) -> { events.add("error " + extra); return true; });
        mp.setBratetixPlayerBookmarkListener(new BratetixPlayerBookmarkListener() {
            @Override public void onBookmark(List<BratetixBookmark> list, boolean has) { events.add("bookmarks " + list.size()); }
            @Override public void onGetBookmarkError(int error) { events.add("bookmark error " + error); }
            @Override public void onBookmarkUpdated(int time, boolean ok) { events.add("added " + time + " " + ok); }
            @Override public void onBookmarkDeleted(int time, boolean ok) { events.add("deleted " + time + " " + ok); }
        });
        mp.setForensicWatermarkView(watermark);
        mp.setDisplay(surface.getHolder());
        return replay(mp, source);
    }

    /** Sets a source on the same player and prepares it again. */
    private MediaPlayer replay(MediaPlayer mp, Consumer<MediaPlayer> source) throws Exception {
        events.clear();
        source.accept(mp);
        mp.prepareAsync();
        // Done on completion or on any error entry; the error check reads the whole list as text
        // because each error entry also carries its code.
        await(() -> events.contains("completed") || events.toString().contains("error"), mp);
        return mp;
    }

    private void await(BooleanSupplier done, MediaPlayer mp) throws InterruptedException {
        // Gives up after 30 seconds of wall time, and the final assertTrue then fails with the
        // events seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs 50 ms of queued main-looper work so posted callbacks fire, then sleeps 10 ms of
            // real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            if (mp != null) {
                maxPosition = Math.max(maxPosition, mp.getCurrentPosition());
            }
        }
        assertTrue(events.toString(), done.getAsBoolean());
    }

    @Test
    public void aVodLectureStreamsOnExoPlayerThroughTheMediaServer() throws Exception {
        // The last event must be completion, not merely present, so an error after completing
        // would fail the test.
        MediaPlayer mp = play(p -> p.setDataSourceByUrl(server.info("vod"), ""), null);
        assertEquals(events.toString(), "completed", events.get(events.size() - 1));
        // The player type this source must select; the watermarked test expects a different type.
        assertEquals(3, mp.getPlayerType());
        // Reaching at least 3500 ms shows the lecture actually played instead of completing at
        // once.
        assertTrue("position " + maxPosition, maxPosition >= 3500);

        // The same player plays again, while its engine still exists and after a release.
        replay(mp, p -> p.setDataSourceByUrl(server.info("vod"), ""));
        assertEquals(events.toString(), "completed", events.get(events.size() - 1));
        // Release followed by replay checks that the same object can take a source and prepare
        // again after its engine was freed.
        mp.release();
        replay(mp, p -> p.setDataSourceByUrl(server.info("vod"), ""));
        assertEquals(events.toString(), "completed", events.get(events.size() - 1));
        mp.release();
    }

    @Test
    public void aWatermarkedLecturePlaysOnTheEngineWithItsWatermark() throws Exception {
        // The watermark view sits in the same layout as the surface, and play hands it to the
        // player before the source is set.
        ForensicWatermarkView watermark = new ForensicWatermarkView(activity, "partner", "student01");
        ((FrameLayout) surface.getParent()).addView(watermark);
        MediaPlayer mp = play(p -> p.setDataSourceByUrl(server.info("watermark"), ""), watermark);
        assertTrue(events.toString(), events.contains("completed"));
        assertEquals(2, mp.getPlayerType());
        assertTrue("position " + maxPosition, maxPosition >= 3500);
        assertTrue(watermark.getChildAt(0).getBackground() instanceof BitmapDrawable);
        assertEquals(0, mp.getBandwidth());

        // A resized view draws its pattern again at the new size (an eighth of 160, 16 wide).
        watermark.setLayoutParams(new FrameLayout.LayoutParams(160, 160));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(16, ((BitmapDrawable) watermark.getChildAt(0).getBackground()).getBitmap().getWidth());
        mp.release();

        // The engine may be built on a thread that has no looper.
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // A plain Thread has no Looper, and an exception thrown there would not fail the test, so
        // it is stored and checked after join.
        Thread thread = new Thread(() -> {
            try {
                new BratetixMediaPlayer(activity, null);
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        assertNull(String.valueOf(failure.get()), failure.get());
    }

    @Test
    public void downloadedLecturesPlayByKeyAndBookmarksStayWithThem() throws Exception {
        List<String> downloads = new ArrayList<String>();
        // Errors are added too, so the wait below ends either way; the count alone therefore does
        // not prove that both downloads succeeded.
        storage.setOnBratetixStorageListener(new BratetixStorage.OnBratetixStorageListener() {
            @Override public void onProgress(BratetixContent c) { }
            @Override public void onComplete(BratetixContent c) { downloads.add(c.getMediaContentKey()); }
            @Override public void onError(BratetixContent c, int code) { downloads.add("error " + code); }
        });
        for (String lecture : new String[] {"vod", "dash"}) {
            // Each info document must load and its download must start with code 0; the keys used
            // are the lecture name plus "-lecture".
            assertEquals(0, storage.load(server.info(lecture), "", new BratetixContent()));
            assertEquals(0, storage.download(lecture + "-lecture"));
        }
        await(() -> downloads.size() >= 2, null);

        MediaPlayer mp = play(p -> p.setDataSourceByKey("dash-lecture", ""), null);
        assertTrue(events.toString(), events.contains("completed"));
        mp.release();

        mp = play(p -> p.setDataSourceByKey("vod-lecture", ""), null);
        assertTrue(events.toString(), events.contains("completed"));
        // The bookmark is given in milliseconds, 2000, and the listener is expected to report its
        // time as 2.
        mp.updateBratetixBookmark(2000, "two");
        await(() -> events.contains("added 2 true"), null);
        mp.release();

        // A new player for the same key must receive the bookmark saved through the previous
        // player, exactly one in all.
        mp = play(p -> p.setDataSourceByKey("vod-lecture", ""), null);
        assertTrue(events.toString(), events.contains("bookmarks 1"));
        mp.deleteBratetixBookmark(2000);
        await(() -> events.contains("deleted 2 true"), null);
        mp.release();
    }

    @Test
    public void refusedLicenceAuthorisationAndExpiryEndInTheirErrors() throws Exception {
        // Each failing player is released at once; only the recorded error code is checked.
        play(p -> p.setDataSourceByUrl(server.info("protected"), ""), null).release();
        assertTrue(events.toString(), events.contains("error -7000"));

        MediaPlayer mp = play(p -> p.setDataSourceByUrl(server.info("authorised"), ""), null);
        assertTrue(events.toString(), events.contains("error -8673"));
        assertEquals("Playback is not authorised on this device.", mp.getErrorString(-8673));
        mp.release();

        // A key with no download ends in an error, not in silence.
        play(p -> p.setDataSourceByKey("no-such-lecture", ""), null).release();
        assertTrue(events.toString(), events.contains("error -1004"));

        List<String> downloads = new ArrayList<String>();
        storage.setOnBratetixStorageListener(new BratetixStorage.OnBratetixStorageListener() {
            @Override public void onProgress(BratetixContent c) { }
            @Override public void onComplete(BratetixContent c) { downloads.add(c.getMediaContentKey()); }
            @Override public void onError(BratetixContent c, int code) { downloads.add("error " + code); }
        });
        // The expired lecture is loaded and downloaded first; the wait counts one callback,
        // complete or error, before its key is played.
        storage.load(server.info("expired"), "", new BratetixContent());
        storage.download("expired-lecture");
        await(() -> downloads.size() == 1, null);
        play(p -> p.setDataSourceByKey("expired-lecture", ""), null).release();
        assertTrue(events.toString(), events.contains("error -8674"));
    }
}
