package kr.co.rennevia.player.android.stdapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratetix.sdk.media.AppProcess;
import com.bratetix.sdk.media.BratetixStorage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.rennevia.player.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.config.BratetixConstant;
import kr.co.rennevia.player.android.stdapp.manager.PlayerPropertyManager;
import kr.co.rennevia.player.android.stdapp.utils.PlayerUtils;
import stubs.host.ContentServer;
import stubs.host.Decoders;
import stubs.host.Screen;

/**
 * The expected surface rectangles in the tests are worked out from this 640x360 dp landscape
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayerScreenTest {
    /**
     * A JUnit rule wraps each test, setUp and tearDown included.
     */
    @Rule
    public final AppProcess process = new AppProcess();
    private ContentServer server;
    /**
     * Null while no screen is open, which lets close run twice, from a test and from tearDown,
     * without a second teardown.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registered before any launch, so the player finds codecs for the lectures' media.
        Decoders.install();
        // Each test gets its own server on a free port, so info URLs differ between tests.
        server = new ContentServer();
    }

    @After
    public void tearDown() {
        // The screen is destroyed first, while the server it may still be reading from is up.
        close();
        server.stop();
    }

    private void close() {
        if (controller != null) {
            // Pause, stop and destroy follow the lifecycle order the controller expects.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the player screen on a lecture as the launcher does, and waits until it plays or fails. */
    private void launch(String lecture) throws InterruptedException {
        // The title shown is built from the lecture name, so "vod" gives "Lecture vod", as j1
        // checks.
        launch(server.info(lecture), "Lecture " + lecture);
    }

    private void launch(String url, String title) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .setData(Uri.parse(url)).putExtra(PlayerUtils.TAG_PLAY, title);
        // setup() runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        Screen.createSurfaces(activity);
        // A dialog also ends the wait, because an error or resume prompt can appear while loading
        // is still shown.
        until(() -> !view(R.id.loading).isShown() || dialog() != null);
    }

    /**
     * Polls for up to 20 s of real time; each pass advances the main looper 50 ms and sleeps 20 ms
     * so background threads can progress.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is evaluated once more, so a timeout fails with Screen.describe's text as
        // the message.
        assertTrue(Screen.describe(activity), done.getAsBoolean());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Layout position relative to the parent, not to the screen.
     */
    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // performClick is true only when a click listener ran, so a dead button fails here; the
        // idle then runs what the click posted.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may have been dismissed already, so only a showing MaterialDialog
        // counts.
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /**
     * Sends a down, ten evenly spaced moves 20 ms apart and an up at 220 ms; moving from 0.6 to
     * 0.15 of the height gives steps of 0.045 of the height.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j1TheLauncherStartsOnTheApplicationsSdkAndPlaysToTheEnd() throws Exception {
        BratetixStorage storage = BratetixStorage.getInstance(RuntimeEnvironment.getApplication());
        // The storage's native instance is nonzero and ready before any launch.
        assertTrue(storage.getNativeInstance() != 0 && storage.isReady());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(
                kr.co.rennevia.modoogong.android.stdapp.R.integer.bratetix_media_server_port), BratetixConstant.PORT);

        launch("vod");
        assertEquals("Lecture vod", text(R.id.txtTitle));
        assertTrue(view(R.id.control_layer).isShown());
        // The vod lecture lasts 4 s; after it reaches 00:02 the test waits for the end, where the
        // button reads Play again and the seek bar is back at 0.
        until(() -> text(R.id.txtCurrentTime).equals("00:02"));
        assertEquals("00:04", text(R.id.txtDuration));
        until(() -> text(R.id.btnPlayPause).equals("Play"));
        assertEquals(0, ((android.widget.SeekBar) view(R.id.seekBar)).getProgress());
        idle(800);
        assertFalse(view(R.id.loading).isShown());
    }

    @Test
    public void j2ALectureWhoseThumbnailIsAPlainImagePlays() throws Exception {
        // The real vod document is fetched and only its thumbnail name is swapped, so the media
        // URLs in it still point at the content server.
        byte[] doc = new String(new URL(server.info("vod")).openStream().readAllBytes(), "UTF-8")
                .replace("thumbnail.40x30x4.png", "poster.png").getBytes("UTF-8");
        // Port 0 picks a free port; the handler returns the same document for every path.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, doc.length);
            ex.getResponseBody().write(doc);
            ex.close();
        });
        http.start();
        try {
            launch("http://127.0.0.1:" + http.getAddress().getPort() + "/info.json", "Plain thumbnail");
            until(() -> text(R.id.txtCurrentTime).equals("00:01"));
        } finally {
            // Stops only this extra server; the launched screen is closed by tearDown.
            http.stop(0);
        }
    }

    @Test
    public void j5AZoomedVideoPansWithinTheViewBelowAnOffset() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        VideoView view = new VideoView(host);
        SurfaceView surface = new SurfaceView(host);
        view.addView(surface);
        view.initVideoView(surface);
        // The 100-pixel top margin puts the video view below an offset inside its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(640, 360);
        params.topMargin = 100;
        parent.addView(view, params);
        host.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        view.videoSizeChanged(160, 120);

        // Fit, then zoom: the doubled surface (960x720) pans to the view's own right and bottom edges.
        view.updateVideoSize(0);
        // The offset to a huge negative value is clamped: left is 640 - 960 = -320 and top is 360
        // - 720 = -360, both relative to the video view, so the 100-pixel margin does not appear.
        view.updateVideoSize(4);
        assertTrue(view.canMoveVideoScreen());
        view.moveVideoFrame(-10000, -10000);
        assertEquals(new Rect(-320, -360, 640, 360), bounds(surface));
    }

    @Test
    public void j5ControlsActOnThePlayerAndTheScreen() throws Exception {
        launch("vod");
        click(R.id.btnPlayPause);
        assertEquals("Play", text(R.id.btnPlayPause));
        // One step up from the starting rate shows 1.1x.
        click(R.id.btnRateUp);
        assertEquals("1.1x", text(R.id.txtRate));
        click(R.id.btnMute);
        assertTrue(view(R.id.btnMute).isActivated());
        // The first SurfaceView found under the surface container is the one whose bounds are
        // checked.
        View surface = Screen.views(view(R.id.surface_view)).stream().filter(v -> v instanceof SurfaceView).findFirst().get();
        // A 160x120 frame fitted to 360 high is 480 wide and centred from 80 to 560.
        until(() -> bounds(surface).equals(new Rect(80, 0, 560, 360)));
        click(R.id.btnFullScreen);
        assertFalse(view(R.id.btnFullScreen).isActivated());
        // At its own size the 160x120 frame is centred: (640 - 160) / 2 = 240 and (360 - 120) / 2
        // = 120.
        assertEquals(new Rect(240, 120, 400, 240), bounds(surface));
        click(R.id.btnFullScreen);
        assertEquals(new Rect(80, 0, 560, 360), bounds(surface));
        click(R.id.btnRotationLock);
        assertTrue(view(R.id.btnRotationLock).isActivated());
        int orientation = activity.getRequestedOrientation();
        click(R.id.btnRotate);
        // With rotation locked, the rotate button must still change the requested orientation.
        assertTrue(orientation != activity.getRequestedOrientation());

        // Volume up shows the volume gesture label and clears mute.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(text(R.id.txtGestureLabel).startsWith("Volume"));
        assertFalse(view(R.id.btnMute).isActivated());
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals("Pause", text(R.id.btnPlayPause));

        View window = activity.getWindow().getDecorView();
        // An upward drag at 0.2 of the width shows the brightness label.
        drag(window.getWidth() * 0.2f, window.getHeight() * 0.6f, window.getWidth() * 0.2f, window.getHeight() * 0.15f);
        assertTrue(text(R.id.txtGestureLabel).startsWith("Brightness"));
        until(() -> text(R.id.txtCurrentTime).equals("00:03"));
        android.widget.SeekBar seekBar = (android.widget.SeekBar) view(R.id.seekBar);
        int before = seekBar.getProgress();
        // A short leftward drag at mid-height seeks back; the label is gone once the drag ends.
        drag(window.getWidth() * 0.15f, window.getHeight() * 0.5f, window.getWidth() * 0.11f, window.getHeight() * 0.5f);
        assertFalse(view(R.id.txtSeekLabel).isShown());
        // The wait lets the seek settle before progress is compared: it must go back, but by no
        // more than 2400 ms.
        idle(1100);
        assertTrue(before + " -> " + seekBar.getProgress(), seekBar.getProgress() < before && seekBar.getProgress() >= before - 2400);

        // A tap must flip the control layer's visibility, whichever state it was in.
        boolean shown = view(R.id.control_layer).isShown();
        Screen.tap(activity);
        until(() -> view(R.id.control_layer).isShown() != shown);
    }

    @Test
    public void j6ASavedPositionAsksToResumeUnlessAutoContinueSaysSo() throws Exception {
        launch("vod");
        until(() -> text(R.id.txtCurrentTime).equals("00:02"));
        click(R.id.btnPlayPause);
        // Paused at 00:02 and given time before close, so the position is saved when the screen is
        // destroyed.
        idle(1200);
        close();

        PlayerPropertyManager.getInstance(RuntimeEnvironment.getApplication()).setAutoContinuePlay(false);
        launch("vod");
        until(() -> dialog() != null);
        assertTrue(Screen.describe(activity), Screen.describe(activity).contains("Continue from 00:02?"));
        // Accepting resumes from the saved 2 s, so progress is at least 2000 ms.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle(200);
        assertTrue(((android.widget.SeekBar) view(R.id.seekBar)).getProgress() >= 2000);
        close();

        PlayerPropertyManager.getInstance(RuntimeEnvironment.getApplication()).setAutoContinuePlay(true);
        // Cleared so getLatestDialog cannot return the prompt from the previous launch.
        ShadowDialog.reset();
        launch("vod");
        // With auto-continue on, no prompt shows and playback still starts from the saved 2 s.
        idle(300);
        assertEquals(null, dialog());
        assertTrue(((android.widget.SeekBar) view(R.id.seekBar)).getProgress() >= 2000);
    }

    @Test
    public void j7BookmarksAreAddedListedJumpedToAndDeleted() throws Exception {
        launch("vod");
        until(() -> text(R.id.txtCurrentTime).equals("00:01"));
        click(R.id.btnPlayPause);
        click(R.id.btnBookmarks);
        assertTrue(view(R.id.bookmark_layer).isShown());
        until(() -> !view(R.id.bookLoading).isShown());
        click(R.id.btnBookmarkAdd);
        until(() -> text(R.id.txtBookmarkCount).equals("Bookmarks (1)"));
        RecyclerView list = (RecyclerView) view(R.id.bookmarkList);
        // Measuring with 0, an unspecified spec, and laying out by hand makes the list create its
        // rows, which it would not do otherwise here.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        View row = list.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.bookThumbnail)).getDrawable());
        String time = ((TextView) row.findViewById(R.id.txtTime)).getText().toString();

        click(R.id.btnBookmarkAdd);
        // Adding at the same paused position gives the duplicate toast instead of a second
        // bookmark.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is already a bookmark"));
        row.performClick();
        idle(100);
        // The seconds after "mm:" in the row's time, e.g. "00:01" gives 1000 ms, must match
        // progress within 999 ms.
        assertEquals(Integer.parseInt(time.substring(3)) * 1000, ((android.widget.SeekBar) view(R.id.seekBar)).getProgress(), 999);

        click(R.id.btnBookmarkDelete);
        // Laid out again so the rows show their delete buttons.
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        until(() -> text(R.id.txtBookmarkCount).equals("Bookmarks (0)"));
    }

    @Test
    public void j8ErrorsShowTheirDialogAndCloseAndTvOutIsWarned() throws Exception {
        // Each lecture is paired with the code its error dialog must show; accepting the dialog
        // finishes the screen.
        for (String[] error : new String[][] {{"protected", "-7000"}, {"expired", "-8674"}}) {
            launch(error[0]);
            until(() -> dialog() != null);
            assertTrue(Screen.describe(activity), Screen.describe(activity).contains("Playback error (" + error[1] + ")"));
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(activity.isFinishing());
            // Closed inside the loop, since the next launch replaces the controller.
            close();
        }

        // The watermark lecture's document sets disable_tvout to 1, so plugging HDMI gives the
        // restart toast.
        launch("watermark");
        activity.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        idle(100);
        assertEquals(activity.getString(R.string.toast_bratetix_restart_after_remove_hdmi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j9SettingsAreReadAtTheStartAndBrightnessIsSaved() throws Exception {
        PlayerPropertyManager settings = PlayerPropertyManager.getInstance(RuntimeEnvironment.getApplication());
        // Set before launch, since the screen reads them at start.
        settings.setPlayRate(1.5f);
        settings.setScreenOrientation(android.content.res.Configuration.ORIENTATION_PORTRAIT);
        launch("vod");
        assertEquals("1.5x", text(R.id.txtRate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        View window = activity.getWindow().getDecorView();
        // A downward drag on the left dims the screen and saves a brightness under 255.
        drag(window.getWidth() * 0.2f, window.getHeight() * 0.2f, window.getWidth() * 0.2f, window.getHeight() * 0.9f);
        int saved = settings.getScreenBrightness();
        assertTrue(saved < 255);
        close();

        launch("vod");
        // The saved value is applied as a fraction of 255, e.g. 128 gives about 0.502.
        assertEquals(saved / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /**
     * Advances the looper in 50 ms steps, rounding up: 1100 gives 22 steps and 100 gives two; each
     * step also sleeps 20 ms of real time.
     */
    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
