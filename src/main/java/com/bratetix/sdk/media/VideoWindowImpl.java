/*
 * Relays the surface lifecycle of a wrapped SurfaceView to a single listener. The constructor only
 * stores the view, and init registers the callback on its holder, so no events arrive until init
 * runs. Events that fire while no listener is set are dropped.
 */
package com.bratetix.sdk.media;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratetix.sdk.media.util.Log;

/**
 * Forwards the surface callbacks of a SurfaceView to a VideoWindowListener.
 */
public class VideoWindowImpl {
	private static final String TAG = VideoWindowImpl.class.getSimpleName();
	private SurfaceView 		mVideoView;
	private VideoWindowListener mListener;
	
	public VideoWindowImpl(SurfaceView view) {
		mVideoView = view;
		mListener = null;
	}

	public void init() {
		SurfaceHolder sh = mVideoView.getHolder();
		sh.addCallback(mSHCallback);
		sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void release() {
	}
	
	/**
	 * Created along with the object, so it already exists when init registers it.
	 */
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "Video display surface is being changed.");
			// A null listener means the event is dropped, not queued for later.
			if ( mListener != null ) {
				mListener.onVideoSurfaceChanged( holder, format, width, height );
			}
			Log.w(TAG, "Video display surface changed");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.w(TAG, "Video display surface created");
			if ( mListener != null ) {
				mListener.onVideoSurfaceCreated(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "Video display surface destroyed");
			if ( mListener != null )
				mListener.onVideoSurfaceDestroyed(holder);
		}

	}; // end of SurfaceHolder.Callback
	
	/**
	 * Each callback reads the listener when the event fires, so this can be set before or after
	 * init.
	 */
	public void setListener(VideoWindowListener listener) {
		mListener = listener;
	}
}
