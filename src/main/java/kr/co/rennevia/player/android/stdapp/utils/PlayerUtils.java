/*
 * Static helpers for the player: debug-gated logging under one tag, Handler message construction,
 * a non-cancelable OK/Cancel dialog and human-readable byte sizes.
 */
package kr.co.rennevia.player.android.stdapp.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;

import kr.co.rennevia.player.android.stdapp.R;

public class PlayerUtils {
    private final static double ONE_GIGABYTE = 1024 * 1024 * 1024;
    private final static double ONE_MEGABYTE = 1024 * 1024;
    private final static double ONE_KILOBYTE = 1024;

    public static boolean isDebug = false;

    public static String TAG = "PlayerUtils";

    public static final String TAG_PLAY = "play";
    public static final String TAG_MEDIA_CONTENT_KEY = "media_content_key";

    /**
     * Logs only when isDebug is true and returns the Log result; otherwise returns -1 without
     * logging.
     */
    public static int d(String string) {
        return (isDebug == false) ? -1 : Log.d(TAG, string);
    }

    public static int e(String string) {
        return (isDebug == false) ? -1 : Log.e(TAG, string);
    }

    public static int w(String string) {
        return (isDebug == false) ? -1 : Log.w(TAG, string);
    }

    public static int w(String tag, String string) {
        return (isDebug == false) ? -1 : Log.w(TAG, string);
    }

    /**
     * Builds a new Message carrying what, arg1 and arg2 for posting to a Handler.
     */
    public static Message MakeMessage(int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        return msg;
    }

    public static void showAlertDialogOkCancel(Activity act, String msg, MaterialDialog.SingleButtonCallback onPositiveCallback, MaterialDialog.SingleButtonCallback onNegativeCallback) {
        // No dialog is built for an activity that is already finishing.
        if ( act.isFinishing() )
            return;

        new MaterialDialog.Builder(act)
                .content(msg)
                .positiveText(R.string.common_ok)
                .onPositive(onPositiveCallback)
                .negativeText(R.string.common_cancel)
                .onNegative(onNegativeCallback)
                .cancelable(false)
                .show();
    }

    /**
     * GB uses >= but MB and KB use >, so exactly 1048576 bytes prints as 1024.00KB and exactly
     * 1024 bytes as 1024B; 1536 gives 1.50KB, and zero or negative sizes give 0B. Formatting
     * follows the default locale.
     */
    public static String getStringSize(long sizeBytes) {

        if(sizeBytes >= ONE_GIGABYTE) {
            return String.format("%1.2fGB", sizeBytes/ONE_GIGABYTE);
        }
        if(sizeBytes > ONE_MEGABYTE){
            return String.format("%1.2fMB", sizeBytes/ONE_MEGABYTE);
        }
        if(sizeBytes > ONE_KILOBYTE){
            return String.format("%1.2fKB", sizeBytes/ONE_KILOBYTE);
        }
        if(sizeBytes > 0){
            return String.format("%dB", sizeBytes);
        }

        return "0B";
    }
}
