/*
 * Drives the storage SDK through its lifecycle against a local content server. It initializes the
 * storage, sets the device folder and ids, then loads and downloads a VOD lecture and a DASH
 * lecture and waits for both to complete. It lists what was downloaded and tries a protected
 * lecture. It then removes one content, unloads the other, clears the cache and prints the used
 * size along the way. Finally it prints some SDK helpers and finishes the storage before stopping
 * the server.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.content.BratetixContent;
import com.bratetix.sdk.media.util.Utils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.ContentServer;

/**
 * J10, J11 and J13: the SDK's storage downloads a VOD and a DASH lecture, refuses a protected one,
 * removes and unloads; then a few of the SDK's helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageExample {
    /**
     * Only onComplete increments this counter; onError leaves it unchanged, and the wait loop
     * needs it to reach 2.
     */
    private int completed;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        BratetixStorage storage = BratetixStorage.getInstance(app);
        System.out.println("initialize " + storage.initialize("client-key", "access-token", "") + ", version " + storage.getVersion());
        File root = new File(app.getFilesDir(), "storage");
        // The storage root sits under the app's files folder, and the two ids are the SHA-1 and
        // MD5 hashes of the same string.
        System.out.println("setDevice " + storage.setDevice(root.getPath(), Utils.makeSHA1("device"), Utils.makeMD5("device"), false));
        storage.setOnBratetixStorageListener(new BratetixStorage.OnBratetixStorageListener() {
            public void onProgress(BratetixContent c) {
                System.out.println("progress " + c.getMediaContentKey() + " " + c.getReceivingSize() + " of " + c.getFileSize() + " bytes");
            }
            public void onComplete(BratetixContent c) { System.out.println("complete " + c.getMediaContentKey()); completed++; }
            public void onError(BratetixContent c, int errorCode) { System.out.println("error " + c.getMediaContentKey() + " " + errorCode); }
        });

        for (String lecture : new String[] {"vod", "dash"}) {
            BratetixContent content = new BratetixContent();
            // load fills in the content passed to it, and the content key read from it next is
            // what download is asked for.
            System.out.println("load " + lecture + " " + storage.load(server.info(lecture), "", content) + ", type " + content.getContentType());
            System.out.println("download " + content.getMediaContentKey() + " " + storage.download(content.getMediaContentKey()));
        }
        // The main looper is idled in 100 ms steps, with short real sleeps, until both completions
        // have been counted.
        while (completed < 2) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("used size after the downloads " + storage.getUsedSize(BratetixStorage.TYPE_ALL));
        for (BratetixContent c : storage.getDownloadContentList()) {
            System.out.println("listed " + c.getMediaContentKey() + " type " + c.getContentType() + " completed " + c.isCompleted());
        }

        BratetixContent secured = new BratetixContent();
        storage.load(server.info("protected"), "", secured);
        System.out.println("download protected-lecture " + storage.download("protected-lecture") + " (the licence server refused)");

        // Both results print on one line, and the used size printed next shows the state after
        // both calls.
        System.out.println("remove vod-lecture " + storage.remove("vod-lecture") + ", unload dash-lecture " + storage.unload("dash-lecture"));
        System.out.println("used size " + storage.getUsedSize(BratetixStorage.TYPE_ALL));
        storage.clearCache();
        System.out.println("used size after clearCache " + storage.getUsedSize(BratetixStorage.TYPE_ALL));
        // A few of the SDK's helpers, as the player uses them.
        System.out.println("player id " + Utils.getPlayerId(app) + ", storage " + Utils.getStoragePath(app) + ", CPU "
                + com.bratetix.sdk.media.util.CpuInfo.getInstance().getCpuName() + ", 3725000 ms as " + Utils.stringForTimeHMMSS(3725000)
                + ", tablet " + Utils.isTablet(app) + ", rooted " + Utils.isRooting());
        storage.finish();
        server.stop();
    }
}
