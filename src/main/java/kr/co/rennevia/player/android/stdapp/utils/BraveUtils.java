package kr.co.rennevia.player.android.stdapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Time labels, dialogs, toasts and images of the player screen.
 */
public class BraveUtils {

    /**
     * 75 gives "01:15", 3725 gives "1:02:05".
     */
    public static String formattingTime(int seconds) {
        // Hours show only from 3600 seconds up; below that the minutes are not wrapped, so 3599
        // gives "59:59".
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The negative button appears only with a label. Nothing is shown while the activity finishes.
     */
    public static void showAlertDialog(Activity act, String title, String content, String positive, String negative,
                                       MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        // A window cannot be attached to a finishing activity, so the call is dropped.
        if (act.isFinishing())
            return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(act)
                .title(title)
                .content(content)
                .positiveText(positive)
                .cancelable(false);
        // Without a callback the positive button just closes the dialog.
        if (onPositive != null)
            builder.onPositive(onPositive);
        if (negative != null) {
            builder.negativeText(negative);
            // A negative callback without a label is ignored, as no button exists to call it.
            if (onNegative != null)
                builder.onNegative(onNegative);
        }
        builder.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sizes the view and shows the bitmap in it; without one the view keeps its background.
     */
    public static void setImage(ImageView imageView, Bitmap bitmap, int width, int height) {
        // With no layout params yet, the size is left alone and only the bitmap is set.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
        imageView.setImageBitmap(bitmap);
    }
}
