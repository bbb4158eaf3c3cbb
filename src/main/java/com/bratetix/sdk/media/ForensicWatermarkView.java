/*
 * Shows a watermark pattern that native code regenerates about ten times a second, tiled over the
 * whole view. start sets up the native instance with a message, reads the tile size packed into
 * one int, and gets the native pixel buffer. It then posts a runnable that renders each numbered
 * pattern into an ARGB bitmap and reschedules itself on a fixed timeline. onLayout restarts the
 * cycle whenever the view size changes, and stop frees the native instance. mLocker serializes the
 * runnable with start and stop because they share the buffer, the index and the handle.
 */
package com.bratetix.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.sdk.media.util.Log;

import java.nio.ByteBuffer;

/**
 * 워터마크 패턴을 일정 간격으로 생성하여 타일 형태로 보여주는 View입니다.
 *
 * {@hide}
 */
public class ForensicWatermarkView extends RelativeLayout {

    private final String TAG = ForensicWatermarkView.class.getSimpleName();

    private long mVMInstance;
    private String mPartnerKey;
    private String mUserId;

    private int mDisplayWidth;
    private int mDisplayHeight;

    private int mWatermarkWidth;
    private int mWatermarkHeight;

    private int[] mIntArray;
    private ByteBuffer mBuffer;
    /**
     * Holds the last message given to start. It is nonzero once start has run, which is how
     * onLayout knows to restart. stop does not clear it.
     */
    private long mMessage;

    private ImageView mWatermarkView;

    private final int ALPHA = 2;
    private final float FRAME_RATE = 10.0f;
    /**
     * At 10 frames a second this is 1000 / 10 = 100 ms between patterns.
     */
    private final int INTERVAL = (int) (1000.0 / FRAME_RATE);

    private int mPatternIndex;
    private long mWatermarkStartTime;

    private Object mLocker = new Object();
    private Runnable mWatermarkRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLocker) {
                Log.e(TAG, "Pattern " + mPatternIndex + "th");
                vwm_pattern_generator(mVMInstance, mPatternIndex);
                Log.e(TAG, "Pattern Generated");
                // Ints are read in the buffer's byte order, one ARGB_8888 pixel each. get throws
                // BufferUnderflowException if the buffer holds fewer than width*height ints.
                mBuffer.asIntBuffer().get(mIntArray);

                Bitmap bitmap = Bitmap.createBitmap(mIntArray, mWatermarkWidth, mWatermarkHeight, Bitmap.Config.ARGB_8888);
                Log.e(TAG, "Pattern Maden");
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mWatermarkView.setBackgroundDrawable(drawable);
                Log.e(TAG, "Pattern Drawed");
                ++mPatternIndex;
                long delay = INTERVAL;
                // Delays are measured from the first frame's time, not the previous frame's, so
                // lateness does not add up. Example: start time 1000 and index 3 give a target of
                // 1300. At time 1320 the delay is -20, and postDelayed runs the next frame at
                // once.
                if(mWatermarkStartTime == 0) {
                    mWatermarkStartTime = System.currentTimeMillis();
                } else {
                    delay = (mWatermarkStartTime + mPatternIndex * INTERVAL) - System.currentTimeMillis();
                }
                Log.e(TAG, "Next Pattern " + mPatternIndex + "th --> delay " + delay);
                mHandler.postDelayed(mWatermarkRunnable, delay);
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the runnable runs
     * there.
     */
    private Handler mHandler = new Handler();

    public ForensicWatermarkView(Context context, String partner_key, String package_name) {
        super(context);
        System.loadLibrary("catenoid");
        System.loadLibrary("BratetixMedia_VWM");

        mPartnerKey = partner_key;
        mUserId = package_name;
        mVMInstance = vwm_initialize(context, partner_key, package_name, context.getPackageName());

        mWatermarkView = new ImageView(context);
        addView(mWatermarkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * View의 크기가 변경되면 다시 watermark를 생성해야 합니다.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int currentDisplayWidth = right - left;
        int currentDisplayHeight = bottom - top;

        // The first layout only records the size, because mMessage is still 0. A later resize
        // restarts generation so the pattern is sized to the new dimensions.
        if (mDisplayWidth != currentDisplayWidth ||
                mDisplayHeight != currentDisplayHeight) {
            mDisplayWidth = currentDisplayWidth;
            mDisplayHeight = currentDisplayHeight;
            if (mMessage != 0) {
                stop();
                start(mMessage);
            }
        }
    }

    protected int start(long message) {
        synchronized (mLocker) {
            // stop() frees the native instance, so a start after it initializes a new one.
            if(mVMInstance == 0) {
                mVMInstance = vwm_initialize(getContext(), mPartnerKey, mUserId, getContext().getPackageName());
            }

            // The negative native codes are returned to the caller as they are.
            if(mVMInstance == -2 || mVMInstance == -1) {
                return (int) mVMInstance;
            }

            if(mVMInstance == 0) {
                return -1000;
            }

            mMessage = message;
            vwm_ins_init(mVMInstance, ALPHA, FRAME_RATE, message);
            int nPatternSize = vwm_get_pattern_size(mVMInstance, mDisplayWidth, mDisplayHeight);
            // The width is packed into the high 16 bits and the height into the low 16. Example:
            // 0x00400020 gives 64 x 32.
            mWatermarkWidth = (nPatternSize >> 16) & 0xFFFF;
            mWatermarkHeight = nPatternSize & 0xFFFF;
            mBuffer = (ByteBuffer) vwm_get_byte_buffer(mVMInstance);
            mIntArray = new int[mWatermarkWidth * mWatermarkHeight];
            // The first pattern is posted with no delay. The runnable then sets the start time and
            // schedules the next frames itself.
            mHandler.post(mWatermarkRunnable);
            Log.d(TAG, "buffer size " + mBuffer.capacity() + " pattern size " + mWatermarkWidth + ", " + mWatermarkHeight);
            return 0;
        }
    }

    protected void stop() {
        synchronized (mLocker) {
            if (mVMInstance == 0) {
                return;
            }

            // Pending frames are removed before the native instance is freed. Holding the lock
            // means a running frame cannot be using it at the same moment.
            mHandler.removeCallbacks(mWatermarkRunnable);

            vwm_free(mVMInstance);
            mPatternIndex = 0;
            // The index and start time are reset so the next start begins a fresh timeline at
            // pattern 0.
            mVMInstance = mWatermarkStartTime = 0;
        }
    }

    private native long vwm_initialize(Object context, String partner_key, String user_id, String package_name);

    private native int vwm_ins_init(long instance, int alpha, float framerate, long user_message);

    private native int vwm_get_pattern_size(long instance, int width, int height);

    private native Object vwm_get_byte_buffer(long instance);

    private native void vwm_pattern_generator(long instance, int pattern_num);

    private native void vwm_free(long instance);

}
