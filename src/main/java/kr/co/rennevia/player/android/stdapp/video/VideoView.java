/*
 * Positions a child SurfaceView inside this layout so video is shown at a chosen screen-size mode,
 * and lets a surface larger than the layout be panned. initVideoView must run first, because every
 * later sizing call lays out that surface. videoSizeChanged stores the video dimensions. onLayout
 * records the layout bounds and re-applies the last mode. updateVideoSize turns mode, bounds and
 * video size into mVideoRect and mSurfaceViewRect and lays out the surface. moveVideoFrame shifts
 * both rects within the bounds, and canMoveVideoScreen reports when such a shift is possible.
 */
package kr.co.rennevia.player.android.stdapp.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public class VideoView extends RelativeLayout
{
    /**
     * getmContext casts this to Activity, so that call throws ClassCastException when the view was
     * built with any other Context.
     */
    private Context mContext;
    private SurfaceView mSurfaceView;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Last mode accepted by updateVideoSize; onLayout re-applies it. 0 fits, 1 fills and crops, 3
     * keeps the video's own size, 4 zooms, and any other value stretches to the bounds.
     */
    private int mScreenSizeMode;
    /**
     * Mode 4 scales by this plus one, and every other mode resets it to 1.0; at 1.0 the zoom
     * therefore doubles the video rect.
     */
    private float mScalefactor = 1.0f;

    /**
     * Layout bounds with origin 0,0, so right equals width and bottom equals height.
     */
    private Rect mDisplayRect = null;
    /**
     * Centered placement from the last non-zoom mode; zoom reads only its width and height.
     */
    private Rect mVideoRect = null;
    /**
     * Where the surface is actually laid out: equal to mVideoRect except in zoom mode, where it is
     * the scaled rect.
     */
    private Rect mSurfaceViewRect = null;

    public VideoView(Context context)
    {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        this.mDisplayRect = new Rect();
        this.mVideoRect = new Rect();
        this.mSurfaceViewRect = new Rect();
    }

    Activity getmContext()
    {
        return (Activity) mContext;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The display rect is in this view's own coordinates, as the surface's layout is.
        mDisplayRect.set(0, 0, r - l, b - t);
        updateVideoSize(mScreenSizeMode);
    }

    /**
     * Zeroing the video size makes updateVideoSize return early until videoSizeChanged reports a
     * positive size.
     */
    public void initVideoView(SurfaceView surfaceView)
    {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mSurfaceView = surfaceView;
    }

    public void updateVideoSize(int size)
    {
        // Besides skipping work before the video size is known, this keeps the ratio math below
        // from dividing by zero. A call that returns here also leaves the previous mode unchanged.
        if (mVideoWidth <= 0 || mVideoHeight <= 0)
        {
            return;
        }

        int displayLeft = 0;
        int displayTop = 0;
        int displayRight = 0;
        int displayBottom = 0;
        int displayWidth = 0;
        int displayHeight = 0;
        int videoWidth = 0;
        int videoHeight = 0;

        displayLeft = mDisplayRect.left;
        displayTop = mDisplayRect.top;
        displayRight = mDisplayRect.right;
        displayBottom = mDisplayRect.bottom;
        displayWidth = mDisplayRect.width();
        displayHeight = mDisplayRect.height();
        videoWidth = mVideoWidth;
        videoHeight = mVideoHeight;

        mScreenSizeMode = size;
        int screenSize = mScreenSizeMode;
        // The cross-multiplied comparisons check aspect ratios without floating-point division.
        // Example: a 1920x1080 video in 1000x1000 bounds gives 1920*1000 > 1000*1080, so it
        // becomes 1777x1000 and overflows in width.
        if (screenSize == 1)
        {
            // fill the display, cropping the overflowing side
            if (videoWidth * displayHeight > displayWidth * videoHeight)
            {
                // view has room in height, video has room in width
                videoWidth = videoWidth * displayHeight / videoHeight;
                videoHeight = displayHeight;
            } else if (videoWidth * displayHeight < displayWidth * videoHeight)
            {
                // view has room in width, video has room in height
                videoHeight = videoHeight * displayWidth / videoWidth;
                videoWidth = displayWidth;
            } else
            {
                videoWidth = displayWidth;
                videoHeight = displayHeight;
            }
        } else if (screenSize == 0)
        {
            // fit inside the display, keeping the aspect ratio
            if (videoWidth * displayHeight > displayWidth * videoHeight)
            {
                // view has room in height, video has room in width
                videoHeight = videoHeight * displayWidth / videoWidth;
                videoWidth = displayWidth;
            } else if (videoWidth * displayHeight < displayWidth * videoHeight)
            {
                // view has room in width, video has room in height
                videoWidth = videoWidth * displayHeight / videoHeight;
                videoHeight = displayHeight;
            } else
            {
                videoWidth = displayWidth;
                videoHeight = displayHeight;
            }
        } else if (screenSize == 3)
        {
            // original video size
            videoWidth = mVideoWidth;
            videoHeight = mVideoHeight;
        } else
        {
            videoWidth = displayWidth;
            videoHeight = displayHeight;
        }

        if (mScreenSizeMode != 4)
        {
            mScalefactor = 1.0f;

            // Integer centering, so a video larger than the bounds gets negative offsets. For the
            // 1777-wide fill example, l = (1000-1777)/2 = -388 and r = 1389; for the 562-high fit
            // example, t = 219.
            int l = ((displayRight - displayLeft) - videoWidth) / 2;
            int r = l + videoWidth;
            int t = ((displayBottom - displayTop) - videoHeight) / 2;
            int b = t + videoHeight;

            mVideoRect.set(l, t, r, b);

            // 서페이스 뷰의 Rect값을 현재 비디오의 rect값으로 설정
            mSurfaceViewRect.set(mVideoRect);
            mSurfaceView.layout(l, t, r, b);
        } else
        {
            // zoomed mode: scale the current video rect around the display center
            float scale = mScalefactor + 1.0f;

            int videoRectWidth = mVideoRect.width();
            int videoRectHeight = mVideoRect.height();
            // Boxing to Float and calling intValue truncates the fraction.
            int surfaceviewW = ((Float) (videoRectWidth * (scale))).intValue();
            int surfaceviewH = ((Float) (videoRectHeight * (scale))).intValue();

            int l = (displayWidth - surfaceviewW) / 2;
            int t = (displayHeight - surfaceviewH) / 2;
            int r = l + surfaceviewW;
            int b = t + surfaceviewH;
            // The stored surface rect is the laid-out, scaled one, so panning moves the zoomed
            // surface.
            mSurfaceViewRect.set(l, t, r, b);
            mSurfaceView.layout(l, t, r, b);
        }
    }

    public void videoSizeChanged(int width, int height)
    {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth != 0 && mVideoHeight != 0)
        {
            // The surface buffer takes the video's own size; the later layout rect decides how
            // large it is drawn.
            mSurfaceView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    public int getVideoWidth()
    {
        return mVideoWidth;
    }

    public int getVideoHeight()
    {
        return mVideoHeight;
    }

    /**
     * This is the same overflow test that moveVideoFrame uses before it does anything.
     */
    public boolean canMoveVideoScreen()
    {
        if (mSurfaceViewRect.width() > mDisplayRect.width() || mSurfaceViewRect.height() > mDisplayRect.height())
        {
            return true;
        }

        return false;
    }

    /**
     * Positive dX moves the surface right and negative moves it left, clamped so that no gap opens
     * at an edge. Example: surface spanning -500..1500 in 1000-wide bounds; dX=600 would put left
     * at 100, so it is cut to 500 and left lands at 0. dX=-700 would put right at 800, so it is
     * cut to -500 and right lands at 1000.
     */
    public void moveVideoFrame(float dX, float dY)
    {
        int surfaceRectWidth = 0;
        int surfaceRectHeight = 0;

        if (mSurfaceViewRect.width() > mDisplayRect.width() || mSurfaceViewRect.height() > mDisplayRect.height())
        {
            int surfacemL = this.mSurfaceViewRect.left;
            int surfacemT = this.mSurfaceViewRect.top;
            int surfacemR = this.mSurfaceViewRect.right;
            int surfacemB = this.mSurfaceViewRect.bottom;
            surfaceRectWidth = this.mSurfaceViewRect.width();
            surfaceRectHeight = this.mSurfaceViewRect.height();
            int displayWidth = this.mDisplayRect.width();
            int displayHeight = this.mDisplayRect.height();

            int candidatedX = 0;
            int candidatedY = 0;
            int videoScreenL = 0;
            int videoScreenR = 0;
            int videoScreenT = 0;
            int videoScreenB = 0;

            if (surfaceRectWidth > displayWidth)
            {
                if (dX >= 0)
                { // left
                    candidatedX = (int) dX;
                    if (surfacemL + candidatedX > 0)
                    {
                        candidatedX = surfacemL * (-1);
                    }
                } else
                { // right
                    candidatedX = (int) dX;
                    if (surfacemR + candidatedX < this.mDisplayRect.right)
                    {
                        candidatedX = this.mDisplayRect.right - surfacemR;
                    }
                }
                videoScreenL = surfacemL;
                videoScreenR = surfacemR;
            } else
            {
                // An axis that fits is re-centered, and its delta stays 0.
                videoScreenL = (displayWidth - surfaceRectWidth) / 2;
                videoScreenR = videoScreenL + surfaceRectWidth;
            }

            if (surfaceRectHeight > displayHeight)
            {
                if (dY > 0)
                { // top
                    candidatedY = (int) dY;
                    if (surfacemT + candidatedY >= 0)
                    {
                        candidatedY = surfacemT * (-1);
                    }
                } else
                { // bottom
                    candidatedY = (int) dY;
                    if (surfacemB + candidatedY < this.mDisplayRect.bottom)
                    {
                        candidatedY = this.mDisplayRect.bottom - surfacemB;
                    }
                }
                videoScreenT = surfacemT;
                videoScreenB = surfacemB;
            } else
            {
                videoScreenT = (displayHeight - surfaceRectHeight) / 2;
                videoScreenB = videoScreenT + surfaceRectHeight;
            }

            this.mVideoRect.set(this.mVideoRect.left + candidatedX, this.mVideoRect.top + candidatedY,
                    this.mVideoRect.right + candidatedX, this.mVideoRect.bottom + candidatedY);
            this.mSurfaceViewRect.set(videoScreenL + candidatedX, videoScreenT + candidatedY, videoScreenR + candidatedX,
                    videoScreenB + candidatedY);
            this.mSurfaceView.layout(videoScreenL + candidatedX, videoScreenT + candidatedY, videoScreenR + candidatedX,
                    videoScreenB + candidatedY);
        }
    }
}
