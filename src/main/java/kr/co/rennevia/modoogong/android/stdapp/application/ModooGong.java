package kr.co.rennevia.modoogong.android.stdapp.application;

import android.app.Application;
import android.content.res.Resources;

import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.util.Utils;

import kr.co.rennevia.modoogong.android.stdapp.R;
import kr.co.rennevia.player.android.stdapp.config.BratetixConstant;

/**
 * The study app: it sets the media SDK up from its own settings before any player exists.
 */
public class ModooGong extends Application {
    /** Whether the "ask a question" menus offer the subject and the question type. */
    public static boolean isShowQAMenuSubject;
    public static boolean isShowQAMenuType;

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = getResources();
        // BratetixConstant is set first because the storage below is initialized with
        // BratetixConstant.KEY.
        BratetixConstant.init(res.getString(R.string.bratetix_client_key), res.getInteger(R.integer.bratetix_media_server_port),
                res.getBoolean(R.bool.bratetix_debug));

        // Done in the Application's onCreate, which runs before any activity starts, so the
        // storage is ready for every player.
        BratetixStorage storage = BratetixStorage.getInstance(this);
        storage.initialize(BratetixConstant.KEY, res.getString(R.string.bratetix_access_token), "");
        storage.setDevice(Utils.getStoragePath(this), Utils.getPlayerIdSha1(this), Utils.getPlayerIdMd5(this), Utils.isTablet(this));
    }
}
