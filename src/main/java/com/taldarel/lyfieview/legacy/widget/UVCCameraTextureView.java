package com.taldarel.lyfieview.legacy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.taldarel.lyfieview.legacy.encoder.MediaEncoder;
import com.taldarel.lyfieview.legacy.encoder.MediaVideoEncoder;

/**
 * The camera preview: the camera draws its 360 frames into this view's SurfaceTexture and the view
 * shows them as they come. Each frame tells the camera handler that the preview runs
 * (MSG_UPDATE_PREVIEW), goes to the video encoder while one is set, and answers a pending
 * captureStillImage. Sizing (aspect ratio, width cropping) is UVCCameraTextureView2's.
 */
public class UVCCameraTextureView extends UVCCameraTextureView2 {

    private static final long CAPTURE_TIMEOUT_MS = 1000;

    private final Object mCaptureSync = new Object();
    private boolean mRequestCaptureStillImage;
    private Bitmap mCapturedImage;
    private CameraViewInterface.CameraHandler mMainHandler;
    /**
     * Set and cleared from the camera and encoder threads.
     */
    private volatile MediaEncoder mEncoder;
    /**
     * Between onStop and onStart frames still queued on the UI thread are dropped, so that a
     * stopped preview is not reported as running again.
     */
    private volatile boolean mStopped;
    /**
     * 90 shows the front, 270 (the start) the rear.
     */
    private float mDisplayMode = 270;
    private boolean mAngleSwipeEnabled = true;

    public UVCCameraTextureView(final Context context) {
        this(context, null);
    }

    public UVCCameraTextureView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * A TextureView gets its SurfaceTexture at its first hardware-accelerated draw, so the camera
     * could not start before. A detached texture is set now instead, which the view shows once it
     * draws; its frame callbacks stand for onSurfaceTextureUpdated until then.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getSurfaceTexture() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(st -> onFrame(), new Handler(Looper.getMainLooper()));
            setSurfaceTexture(surfaceTexture);
            onSurfaceTextureAvailable(surfaceTexture, getWidth(), getHeight());
        }
    }

    @Override
    public void onStart() {
        mStopped = false;
    }

    @Override
    public void onStop() {
        mStopped = true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        onFrame();
    }

    /**
     * Runs on the UI thread for every frame the camera delivers.
     */
    private void onFrame() {
        if (mStopped) {
            return;
        }
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(CameraViewInterface.CameraHandler.MSG_UPDATE_PREVIEW);
        }
        final MediaEncoder encoder = mEncoder;
        Bitmap frame = null;
        if (encoder instanceof MediaVideoEncoder) {
            frame = getBitmap();
            ((MediaVideoEncoder) encoder).frameAvailableSoon(frame);
        } else if (encoder != null) {
            encoder.frameAvailableSoon();
        }
        synchronized (mCaptureSync) {
            if (mRequestCaptureStillImage) {
                mRequestCaptureStillImage = false;
                mCapturedImage = frame != null ? frame : getBitmap();
                mCaptureSync.notifyAll();
            }
        }
    }

    /**
     * Waits on the calling (camera) thread for the next frame and returns it, or null when none
     * comes within a second (the UI thread may itself be waiting for the camera thread).
     */
    @Override
    public Bitmap captureStillImage() {
        synchronized (mCaptureSync) {
            mCapturedImage = null;
            mRequestCaptureStillImage = true;
            try {
                mCaptureSync.wait(CAPTURE_TIMEOUT_MS);
            } catch (final InterruptedException e) {
            }
            mRequestCaptureStillImage = false;
            return mCapturedImage;
        }
    }

    @Override
    public void setMainHandler(final CameraViewInterface.CameraHandler cameraHandler) {
        mMainHandler = cameraHandler;
    }

    @Override
    public void setVideoEncoder(final MediaEncoder encoder) {
        mEncoder = encoder;
    }

    @Override
    public void setDisplayMode(final float angle) {
        mDisplayMode = angle;
    }

    public float getDisplayMode() {
        return mDisplayMode;
    }

    public boolean isAngleSwipeEnabled() {
        return mAngleSwipeEnabled;
    }

    public void setAngleSwipeEnabled(final boolean angleSwipeEnabled) {
        mAngleSwipeEnabled = angleSwipeEnabled;
    }
}
