package com.bratetix.sdk.media;

import com.bratetix.sdk.media.content.BratetixContentDBHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import kr.co.rennevia.player.android.stdapp.manager.PlayerPropertyManager;

/**
 * Ends the app's process after a test, as a phone would between runs: the singletons that the
 * Application set up go, so the next test's Application sets the SDK up afresh.
 */
public class AppProcess extends ExternalResource {
    @Override
    protected void after() {
        // Null when the test never opened storage, and then there is nothing to finish.
        BratetixStorage storage = ReflectionHelpers.getStaticField(BratetixStorage.class, "mStorageManager");
        if (storage != null) {
            storage.finish();
        }
        // Cleared so the next getInstance builds fresh instances against the next test's
        // Application.
        ReflectionHelpers.setStaticField(BratetixContentDBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlayerPropertyManager.class, "instance", null);
    }
}
