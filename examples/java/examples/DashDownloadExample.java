/*
 * Downloads a DASH lecture served by a local content server, then removes it. A track selector
 * parses the manifest, prints the offered bandwidths, picks tracks and writes a rewritten
 * manifest, and the download task gets that manifest's path before it runs. The task reports
 * through a listener, and the test keeps advancing Robolectric's main looper until one of the
 * ending callbacks sets the done flag. It then prints the written files, the task's completion
 * state and its local URI, deletes the content and checks whether the folder still exists.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welmelix.widevinelibrary.MpdTrackSelector;
import com.welmelix.widevinelibrary.NetworkConnectedException;
import com.welmelix.widevinelibrary.WelmelixDownloadException;
import com.welmelix.widevinelibrary.WelmelixDownloadTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.ContentServer;

/** J14: downloads the sample DASH lecture in its best quality, then deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DashDownloadExample {
    /**
     * Only the four ending callbacks set this, and the wait loop below spins until one of them has
     * run.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        Uri uri = Uri.parse(server.url("dash/lecture.mpd"));

        MpdTrackSelector selector = new MpdTrackSelector(context);
        selector.parseMpd(uri);
        // These lists are printed before selectBestQuality, so the output shows the bandwidths the
        // choice is made from.
        System.out.println("video bandwidths " + selector.getVideoBandwidthList(0, 0) + ", audio " + selector.getAudioBandwidthList(0, 0));
        selector.selectBestQuality();

        WelmelixDownloadTask task = new WelmelixDownloadTask(context, uri, "lecture", new WelmelixDownloadTask.WelmelixDownloadEventListener() {
            public void onPreExecute() { System.out.println("download started"); }
            public void onPostExecute() { done = true; }
            public void onCancelled() { done = true; }
            public void onProgressUpdate(String name, int total, int current, int percent) {
                System.out.println("track " + current + "/" + total + " " + percent + "%");
            }
            public void onProgressUpdate(String name, long bytes, long totalBytes, int percent, int total, int current) { }
            public void onNetworkError(NetworkConnectedException e) { System.out.println("network error " + e); done = true; }
            public void onWelmelixDownloadError(WelmelixDownloadException e) { System.out.println("error " + e); done = true; }
        }, new Handler(Looper.getMainLooper()), null);
        task.setModifiedMpdPath(selector.writeModifiedMpd());
        task.execute();
        // Robolectric runs messages posted to the main looper only when the test idles it. Each
        // pass advances looper time by 50 ms and sleeps 20 ms so the task's own work can progress.
        while (!done) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        File dir = new File(context.getExternalFilesDir(null), "lecture");
        // A TreeSet sorts the names, so the listing prints in the same order on every run.
        for (String name : new java.util.TreeSet<String>(java.util.Arrays.asList(dir.list()))) {
            System.out.println("written " + name + " " + new File(dir, name).length() + " bytes");
        }
        System.out.println("isDownloadCompleted " + task.isDownloadCompleted());
        System.out.println("local URI " + task.getLocalUri(uri, "lecture"));
        task.removeDownloadContent();
        System.out.println("after delete, exists " + dir.exists());
        server.stop();
    }
}
