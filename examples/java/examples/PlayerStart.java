package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.content.BratetixContent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kr.co.rennevia.player.android.stdapp.utils.PlayerUtils;
import kr.co.rennevia.player.android.stdapp.video.PlayerActivity;
import stubs.host.ContentServer;
import stubs.host.Decoders;
import stubs.host.Screen;

/**
 * The app's start: the launcher Activity on a sample lecture (-Dlecture=vod, watermark, dash,
 * protected, authorised or expired), a media-info URL (-Durl=...) or the content key of a sample
 * lecture that it first downloads (-Dkey=vod-lecture, ...). It plays for -Dseconds (10), prints
 * what the screen shows once a second, after each line taps the next control that -Dtap names
 * (-Dtap=btnFullScreen,btnFullScreen), then taps the screen and writes target/player-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayerStart {

    @Test
    public void run() throws Exception {
        Decoders.install();
        // -Dlog sends Robolectric's Log output to stdout.
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        ContentServer server = new ContentServer();
        String lecture = System.getProperty("lecture", "vod");
        String key = System.getProperty("key");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra(PlayerUtils.TAG_PLAY, System.getProperty("title"));
        // A key plays a lecture downloaded first and opened by its content key. Otherwise the data
        // URI is opened, and -Durl replaces the sample's info URL.
        if (key != null) {
            download(server, key);
            intent.putExtra(PlayerUtils.TAG_MEDIA_CONTENT_KEY, key);
        } else {
            intent.setData(Uri.parse(System.getProperty("url", server.info(lecture))));
        }

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        Activity activity = controller.get();
        Screen.createSurfaces(activity);
        int seconds = Integer.parseInt(System.getProperty("seconds", "10"));
        // An empty -Dtap splits to one empty string, which the isEmpty check skips. An empty entry
        // such as "a,,b" leaves that second without a tap.
        String[] taps = System.getProperty("tap", "").split(",");
        // Stops early once the activity is finishing.
        for (int second = 1; second <= seconds && !activity.isFinishing(); second++) {
            idle(1000);
            System.out.println(second + "s: " + Screen.describe(activity));
            if (second <= taps.length && !taps[second - 1].isEmpty()) {
                System.out.println("tap " + taps[second - 1]);
                // Each tap names a view id in the app's own package.
                activity.findViewById(activity.getResources().getIdentifier(taps[second - 1], "id", activity.getPackageName())).performClick();
            }
        }
        if (!activity.isFinishing() && !activity.findViewById(kr.co.rennevia.player.android.stdapp.R.id.control_layer).isShown()) {
            // A tap shows the hidden controls, as the user would.
            Screen.tap(activity);
            idle(500);
        }
        Screen.shot(activity, new File("target/player-screen.png"));
        System.out.println("screen written to target/player-screen.png");
        controller.pause().destroy();
        server.stop();
    }

    /** Downloads the sample lecture that the key names, as the study app does before playing it. */
    private static void download(ContentServer server, String key) throws Exception {
        BratetixStorage storage = BratetixStorage.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        boolean[] done = {false};
        storage.setOnBratetixStorageListener(new BratetixStorage.OnBratetixStorageListener() {
            public void onProgress(BratetixContent c) { }
            public void onComplete(BratetixContent c) { done[0] = true; }
            public void onError(BratetixContent c, int code) { System.out.println("download error " + code); done[0] = true; }
        });
        // The info name is the key without "-lecture", so the key vod-lecture loads info vod.
        storage.load(server.info(key.replace("-lecture", "")), "", new BratetixContent());
        System.out.println("download " + key + " " + storage.download(key));
        // onError also sets the flag, so a failed download ends the wait. There is no timeout.
        while (!done[0]) {
            idle(100);
        }
    }

    /**
     * Moves the main looper's clock on 50 ms at a time and sleeps the same real time, so other
     * threads get real time too. ms is rounded up to a multiple of 50: 120 runs three steps, 150
     * ms. Zero runs none.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
