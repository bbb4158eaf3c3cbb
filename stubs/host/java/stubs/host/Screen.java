// Stand-in for the device's display: it creates the surfaces of an Activity's SurfaceViews (the
// window system does that on a phone), reads back what the screen shows, and draws it into a PNG.
// Its SurfaceView shadow hands out the surface that it created, so that a player renders to it.
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

public class Screen {

    /** Creates the surface of every SurfaceView in the window, at the view's size. */
    public static void createSurfaces(Activity activity) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof SurfaceView) {
                SurfaceViewShadow.Holder holder = (SurfaceViewShadow.Holder) ((SurfaceView) view).getHolder();
                holder.reader = ImageReader.newInstance(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), PixelFormat.RGBA_8888, 2);
                holder.frame.set(0, 0, view.getWidth(), view.getHeight());
                // surfaceDestroyed is never called in this stub, unlike Android, which calls it
                // before a surface goes away; a second call here reports a new surface as created
                // while the old one was never destroyed.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    /** A SurfaceView whose holder gives the surface that the display created for it. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewShadow extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
            /** Kept here so that its surface lives as long as the view: a collected reader releases it. */
            ImageReader reader;
            final Rect frame = new Rect();

            @Override
            public Surface getSurface() {
                return reader == null ? null : reader.getSurface();
            }

            @Override
            public Rect getSurfaceFrame() {
                return frame;
            }

            /** As on a phone, a new buffer size lays the view out again. */
            @Override
            public void setFixedSize(int width, int height) {
                // The width and height are ignored, so the surface keeps the view's size, unlike
                // Android, where the buffer takes the fixed size given here.
                realView.requestLayout();
            }
        }
    }

    /** A finger's tap on the video, left of the middle, where no control sits. */
    public static void tap(Activity activity) {
        View window = activity.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        float x = window.getWidth() / 4f;
        float y = window.getHeight() / 3f;
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts shown in the window and in the dialog on top of it, and the latest toast. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                text.append(text.length() == 0 ? "" : " | ").append(((TextView) view).getText());
            } else if (view instanceof ProgressBar && !(view instanceof SeekBar) && view.isShown()) {
                text.append(text.length() == 0 ? "" : " | ").append("(loading)");
            }
        }
        if (text.length() == 0) {
            text.append("(video only, the controls are hidden)");
        }
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof SurfaceView && view.isShown()) {
                text.append(" || video: ").append(view.getWidth()).append("x").append(view.getHeight())
                        .append(" at ").append(view.getLeft()).append(",").append(view.getTop());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append(" || dialog:");
            for (View view : views(dialog.getWindow().getDecorView())) {
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    text.append(" ").append(((TextView) view).getText());
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append(" || toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return text.toString();
    }

    /** Draws the window, with a dialog showing over it, into a PNG. */
    public static void shot(Activity activity, File png) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
