/*
 * Wraps a USB (UVC) camera in an Android view. It inflates a texture view, listens to a
 * CameraManager for connect and disconnect, and drives the device on its own looper thread. Public
 * calls on the UI thread only check state and send messages to CameraHandler. Its CameraThread
 * opens the camera, starts preview, records MP4 through a muxer with video and audio encoders, and
 * takes stills by recording briefly and saving one frame as a JPEG. Saved files come back through
 * MSG_MEDIA_UPDATE, which scans them, adds 360 metadata and reports to CameraViewListener. The
 * view and the thread share plain, unlocked fields such as mCameraReady, mPreviewReady,
 * mCaptureIdle and mRecordSec.
 */
package com.taldarel.lyfieview.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.legacy.encoder.MediaAudioEncoder;
import com.taldarel.lyfieview.legacy.encoder.MediaEncoder;
import com.taldarel.lyfieview.legacy.encoder.MediaMuxerWrapper;
import com.taldarel.lyfieview.legacy.encoder.MediaSurfaceEncoder;
import com.taldarel.lyfieview.legacy.encoder.MediaVideoEncoder;
import com.taldarel.lyfieview.legacy.widget.CameraViewInterface;
import com.taldarel.lyfieview.legacy.widget.UVCCameraTextureView;
import com.taldarel.lyfieview.util.FileUtils;
import com.taldarel.lyfieview.util.ImageUtils;
import com.esp.android.usb.camera.core.USBMonitor;
import com.esp.android.usb.camera.core.UVCCamera;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;

/**
 * Call initialize before start: without it cameraManager stays null, so start builds the thread
 * but never connects a device. stop closes the camera and keeps the thread for a later start,
 * while destroy asks the thread to release itself.
 */
public class CameraView extends FrameLayout {

    private static final boolean DEBUG = false;
    private static final String TAG = CameraView.class.getSimpleName();
    /**
     * Main-looper handler used only for the free-space polls of checkAvailableSpace, so clearing
     * it cancels only that chain.
     */
    private final Handler fileSizeCheckingHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.camera_texture_view)
    public UVCCameraTextureView mCameraView;
    /**
     * Reaches the camera thread only when initUI builds that thread. Replacing it later changes
     * the view's own error and preview callbacks, but not the thread's picture, video and
     * recording-state callbacks.
     */
    @Nullable
    private CameraViewListener cameraViewListener = null;
    private CameraManager cameraManager = null;
    private boolean shouldCropCameraView = true;
    /**
     * Stays 0 until setFps is called. It is passed to the camera thread when initUI creates it and
     * is used as both the minimum and the maximum fps in setPreviewSize.
     */
    private int mFps;
    private boolean mShowWatermark = false;
    private MediaVideoEncoder mVideoEncoder;
    private MediaAudioEncoder mAudioEncoder;
    /**
     * The camera thread's handler. It is null before initUI and after destroy, and every public
     * action checks it before sending a message.
     */
    private CameraHandler mHandler;
    private CameraViewInterface mUVCCameraView;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int[] mRecordTimeArray;
    private int[] mLapseModeArray;
    private int mCurrentSelfPosition = 0;
    /**
     * Written from the camera thread by handleCaptureFrame and again by the MSG_FRAME_CAPTURED
     * post; captureFrame returns whatever it holds at the moment of the call.
     */
    private Bitmap mCapturedFrame;
    /**
     * Cleared when a still is requested and set again only through MSG_CAPTURE_STILL_READY, so
     * only one still runs at a time.
     */
    private boolean mCaptureIdle = true;
    /**
     * Seconds counter, incremented on the UI thread by mRecordTime. It is reset by
     * handleStartRecordTime, notifyError and notifyDidRecordVideo.
     */
    private long mRecordSec = 0;
    private boolean mSelfControlEnable = false;
    public String newVideoFilePath = "";
    public String newImageFilePath = "";
    /**
     * Set to "image" by a still request and to "video" by either recording toggle.
     * handleUpdateMedia reports a saved JPEG only while this still reads "image".
     */
    public String capturedImageorVideo = "";
    /**
     * Set only by a successful handleOpen and cleared by start and stop; isCameraOpened needs it
     * together with a non-null camera.
     */
    private boolean mCameraReady = false;
    /**
     * True from a started recording until handleUpdateMedia finishes. While it is true,
     * mCheckWaitForSetMetaData keeps the camera alive after a close.
     */
    private boolean mWaitForSetMetaData = false;
    public static final String SETTINGS_PRF = "settings_prf";
    public static final String MEDIA_FORMAT_JPG = ".jpg";
    public static final String MEDIA_FORMAT_MP4 = ".mp4";
    private static final int MEDIA_FORMAT_VIDEO = 0;
    private static final int MEDIA_FORMAT_IMAGE = 1;
    public static final String ALBUM_NAME = "lyfieview";
    /**
     * Every saved still is rescaled to this 2160x1080 size, and the same size is written into its
     * spherical metadata.
     */
    public static final int OUTPUT_IMAGE_WIDTH = 2160;
    public static final int OUTPUT_IMAGE_HEIGHT = 1080;
    /**
     * Cap in GB that checkAvailableSpace compares the growing video file against.
     */
    private static final float VIDEO_SIZE_MAX_GB = 3.7F;
    /**
     * Requested preview size. handleStartPreview falls back to the three-argument setPreviewSize
     * if the camera rejects this size with these fps.
     */
    private static final int PREVIEW_WIDTH = 2048;
    private static final int PREVIEW_HEIGHT = 960;
    private static final int PREVIEW_MODE = 1;
    private boolean mPreviewReady = false;
    private static final float displayAspectRatio = 16F / 9F;
    private static final boolean mGLTextureDewarpStich = true;
    private static final boolean m360VR = false;
    private static final boolean mRecordMode = false;
    private static final boolean mLapseMode = false;
    private static final int mRealTimePosition = 0;
    private static final int mLapseModePosition = 0;

    /**
     * Posted on the camera handler, so it runs on the camera thread. It polls every 300 ms until
     * handleOpen has set mCameraReady. It then restarts the texture view with a 300 ms pause and
     * queues MSG_PREVIEW_START.
     */
    private final Runnable mCheckStartPreview = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null && mHandler.isCameraOpened()) {
                try {
                    if (mUVCCameraView != null) {
                        mUVCCameraView.onStop();
                        Thread.sleep(300);
                        mUVCCameraView.onStart();
                    }
                    startPreview();
                    // Removes any other queued copy of this runnable, so a second connectCamera
                    // can't start preview again.
                    mHandler.removeCallbacks(mCheckStartPreview);
                } catch (Exception e) {
                    Log.e(TAG, "startPreview exception:" + e.toString());
                }
            } else {
                if (mHandler != null) {
                    mHandler.postDelayed(mCheckStartPreview, 300);
                }
            }
        }
    };

    /**
     * Same polling as mCheckStartPreview, but once a second and without restarting the texture
     * view. It queues MSG_PREVIEW_START_FOR_REDUCE, which skips the firmware register steps.
     */
    private final Runnable mCheckStartPreviewForReduce = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null && mHandler.isCameraOpened()) {
                try {
                    startPreviewForReduce();
                    mHandler.removeCallbacks(mCheckStartPreviewForReduce);
                } catch (Exception e) {
                    Log.e(TAG, "startPreview exception:" + e.toString());
                }
            } else {
                if (mHandler != null) {
                    mHandler.postDelayed(mCheckStartPreviewForReduce, 1 * 1000L);
                }
            }
        }
    };
    private boolean mIsDisplayFront;
    /**
     * Any state other than CONNECTED is handled as a disconnect.
     */
    private CameraManager.EventListener cameraManagerEventListener = new CameraManager.EventListener() {
        @Override
        public void onCameraConnectionStateChange(@NonNull CameraManager.CameraConnectionState newState,
                                                  @NonNull USBMonitor.UsbControlBlock deviceControlBlock) {
            if (newState == CameraManager.CameraConnectionState.CONNECTED) {
                connectCamera(deviceControlBlock);
            } else {

                disconnectCamera();
            }
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the parent lets ButterKnife bind mCameraView from the
        // inflated root.
        final View root = LayoutInflater.from(context).inflate(R.layout.view_camera, this);
        ButterKnife.bind(this, root);
    }

    /**
     * Only queues MSG_CAPTURE_FRAME and returns at once. The bitmap returned is therefore the one
     * stored by an earlier capture, or null before any capture has finished. Each refused case
     * sends error 9999 through notifyError.
     */
    public Bitmap captureFrame() {
        if (mHandler != null && mHandler.isCameraOpened()) {
            if (mPreviewReady) {
                if (!mHandler.isRecording()) {
                    if (mCaptureIdle) {
                        mHandler.captureFrame();
                    } else {
                        notifyError(9999, "Camera is not idle");
                    }
                } else {
                    notifyError(9999, "capture:camera open , wait for recording ready");
                    Log.i(TAG, "capture:camera open , wait for recording ready");
                }
            } else {
                notifyError(9999, "capture:camera open , wait for preview ready");
                Log.i(TAG, "capture:camera open , wait for preview ready");
            }
        } else {
            notifyError(9999, "capture:no camera");
            Log.i(TAG, "capture:no camera");
        }

        return mCapturedFrame;
    }

    public boolean isPreviewReady() {
        return mPreviewReady;
    }

    public boolean isDisplayFront() {
        return mIsDisplayFront;
    }

    public boolean isAngleSwipeEnabled() {
        return mCameraView.isAngleSwipeEnabled();
    }

    public void setAngleSwipeEnabled(boolean angleSwipeEnabled) {
        mCameraView.setAngleSwipeEnabled(angleSwipeEnabled);
    }

    /**
     * Front maps to a 90 degree display mode and rear to 270. The encoders read this mode through
     * getDisplayMode whenever a recording or still starts.
     */
    public void setIsDisplayFront(boolean isDisplayFront) {
        mIsDisplayFront = isDisplayFront;
        final int angle;
        if (isDisplayFront) {
            angle = 90;
        } else {
            angle = 270;
        }
        mCameraView.setDisplayMode(angle);
    }

    public float getDisplayMode() {
        return mCameraView.getDisplayMode();
    }

    public void setShowWatermark(boolean enable) {
        mShowWatermark = enable;
    }

    public boolean isShowWatermark() {
        return mShowWatermark;
    }

    public void setCameraViewListener(@Nullable CameraViewListener listener) {
        this.cameraViewListener = listener;
    }

    public void startRecording() {
        // Start and stop both use the same toggle. Guarding it here makes a repeated call do
        // nothing instead of flipping the state back.
        if (!isRecording())
            startOrStopRecording();
    }

    public void stopRecording() {
        if (isRecording())
            startOrStopRecording();
    }

    public boolean isRecording() {
        return mHandler != null && mHandler.isRecording();
    }

    public void takePicture() {
        captureStillImage();
    }

    /**
     * mRecordSec counts whole ticks of mRecordTime, so 4 ticks report 4000 ms.
     */
    public long getRecordingTimeMs() {
        return 1000L * mRecordSec;
    }

    /**
     * Maps the setting to the register value 0, 1 or 2. With an open camera the value is written
     * at once through MSG_DO_SELF_CONTROL. Otherwise handleStartPreview writes it at the next
     * preview start.
     */
    public void setLightSetting(@NonNull LightSetting lightSetting) {
        switch (lightSetting) {
            case NEUTRAL:
                mCurrentSelfPosition = 0;
                break;
            case FRONT:
                mCurrentSelfPosition = 1;
                break;
            case REAR:
                mCurrentSelfPosition = 2;
                break;
        }
        if (mHandler != null && mHandler.isCameraOpened()) {
            mHandler.doSelfControl();
        }
    }

    /**
     * Stored so that initUI can apply it to a texture view found later.
     */
    public void setShouldCropImage(boolean crop) {
        shouldCropCameraView = crop;

        if (mUVCCameraView != null) {
            mUVCCameraView.setShouldCropWidth(crop);
        }
    }

    /**
     * The fps is handed to the camera thread, which applies it at its next preview start.
     */
    public void setFps(int fps) {
        mFps = fps;
        // With no running thread yet, the value is only kept in mFps for initUI to pass on.
        final CameraHandler.CameraThread thread = mHandler != null ? mHandler.mWeakThread.get() : null;
        if (thread != null) thread.mFps = fps;
    }

    /**
     * This builds the camera thread, so setCameraViewListener must be called before it for its
     * listener to reach that thread.
     */
    public void initialize(@NonNull CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        cameraManager.addEventListener(this.cameraManagerEventListener);

        initUI();
    }

    public boolean ismCameraReady() {
        return mCameraReady;
    }

    /**
     * Resets both ready flags and tells the listener preview isn't ready. Clearing mCameraReady
     * makes isCameraOpened false, so the delayed connectCamera passes its guard and opens again
     * even if a camera object is still held; handleOpen destroys that object first.
     */
    public void start() {
        mCameraReady = false;
        mPreviewReady = false;
        notifyPreviewIsReady(false);
        if (mUVCCameraView != null && mHandler != null) {
            mUVCCameraView.onStart();
            Log.e("tag", "when invoke resume pause!!");
        } else {
            initUI();
            Log.e("tag", "first time init camera!!");
        }
        mCaptureIdle = true;
        // View.postDelayed runs this on the UI thread after 100 ms. If no device is current,
        // nothing is opened here, and a later CONNECTED event goes through the same connectCamera.
        postDelayed(() -> {
            if (cameraManager != null) {
                final USBMonitor.UsbControlBlock currentDeviceControlBlock = cameraManager.getCurrentDeviceControlBlock();
                if (currentDeviceControlBlock != null) {
                    connectCamera(currentDeviceControlBlock);
                }
            }
        }, 100);
        readData();
    }

    /**
     * Acts only on an already open camera, restarting preview a second later without the firmware
     * register steps.
     */
    public void startForReduceTime() {
        if (mHandler != null && mHandler.isCameraOpened()) {
            mHandler.postDelayed(mCheckStartPreviewForReduce, 1 * 1000);
        }
    }

    /**
     * closeCamera blocks this thread in stopPreview until the camera thread has handled
     * MSG_PREVIEW_STOP, then queues MSG_CLOSE. The camera itself is destroyed later by
     * mCheckWaitForSetMetaData.
     */
    public void stop() {

        if (mHandler != null)
            mHandler.closeCamera();
        if (mUVCCameraView != null) {
            mUVCCameraView.onStop();
        }
        mCameraReady = false;
        mPreviewReady = false;
        notifyPreviewIsReady(false);

    }

    /**
     * MSG_RELEASE closes the camera and quits the thread's looper unless mIsRecording is still
     * set.
     */
    public void destroy() {
        if (mUVCCameraView != null) {
            mUVCCameraView.setMainHandler(null);
            mUVCCameraView = null;
        }
        if (mHandler != null) {
            mHandler.destroy();
            mHandler = null;
        }
    }

    /**
     * Does nothing if the camera already counts as opened. The preview check is queued behind
     * MSG_OPEN on the same thread, so it sees the outcome of the open.
     */
    private void connectCamera(final USBMonitor.UsbControlBlock controlBlock) {
        Log.d(TAG, "Connecting camera...");

        if (mHandler != null && !mHandler.isCameraOpened()) {
            mHandler.openCamera(controlBlock);
            mHandler.postDelayed(mCheckStartPreview, 100);
        }
    }

    private void disconnectCamera() {
        Log.d(TAG, "Disconnecting camera...");

        if (mHandler != null && mHandler.isCameraOpened()) {
            mHandler.closeCamera();
        }
    }

    /**
     * The checks run in order: camera open, preview ready, not recording, no still in progress.
     * Passing all of them clears mCaptureIdle until the camera thread sends
     * MSG_CAPTURE_STILL_READY.
     */
    private void captureStillImage() {
        if (mHandler != null && mHandler.isCameraOpened()) {
            if (mPreviewReady) {
                // isRecording also reads true while a still is being taken, because that path
                // holds a muxer too.
                if (!mHandler.isRecording()) {
                    if (mCaptureIdle) {
                        mCaptureIdle = false;
                        capturedImageorVideo = "image";
                        mHandler.captureStill();
                    } else {
                        notifyError(9999, "Camera is not idle");
                    }
                } else {
                    notifyError(9999, "capture:camera open , wait for recording ready");
                    Log.i(TAG, "capture:camera open , wait for recording ready");
                }
            } else {
                notifyError(9999, "capture:camera open , wait for preview ready");
                Log.i(TAG, "capture:camera open , wait for preview ready");
            }
        } else {
            notifyError(9999, "capture:no camera");
            Log.i(TAG, "capture:no camera");
        }
    }

    /**
     * Posts to the UI thread. Besides calling onError it hides the watermark and zeroes
     * mRecordSec, so any error, even a refused capture, resets the recording time.
     */
    private void notifyError(int errorCode, String errorMessage) {
        Log.e(TAG, errorCode + ":" + errorMessage);
        post(() -> {
            mCameraView.showWatermark(false);
            if (cameraViewListener != null)
                cameraViewListener.onError(errorCode, errorMessage);
            mRecordSec = 0;
        });
    }

    private void notifyWarning(int warningCode, String warningMessage) {
        Log.w(TAG, warningCode + ":" + warningMessage);
        post(() -> {
            if (cameraViewListener != null)
                cameraViewListener.onWarning(warningCode, warningMessage);
        });
    }

    /**
     * Both preview starts read the texture view's surface; the handler drops a null surface, so no
     * preview starts then.
     */
    private void startPreview() {
        mHandler.startPreview(mUVCCameraView.getSurfaceTexture());
    }

    private void startPreviewForReduce() {
        mHandler.startPreViewForReduce(mUVCCameraView.getSurfaceTexture());
    }

    private void notifyPreviewIsReady(boolean isPreviewReady) {
        post(() -> {
            if (cameraViewListener != null) {
                cameraViewListener.previewIsReady(isPreviewReady);
            }
        });
    }

    private void readData() {
        mRecordTimeArray = getContext().getResources().getIntArray(R.array.spinner_real_time_value);
        mLapseModeArray = getContext().getResources().getIntArray(R.array.spinner_lapse_mode_value);
    }

    /**
     * Blocks until the camera thread is running, because createHandler waits for its handler. A
     * null handler is reported as error -1 and leaves mHandler null, which every public action
     * then treats as no camera.
     */
    private void initUI() {
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.camera_texture_view);
        // Display ratio is fixed at 16:9, independent of the 2048x960 preview request.
        mUVCCameraView.setAspectRatio(displayAspectRatio);
        mUVCCameraView.setShouldCropWidth(shouldCropCameraView);
        mHandler = createHandler(getContext(), mFps, mUVCCameraView, cameraViewListener);
        if (mHandler == null) {
            Log.e(TAG, "mHandler is null");
            notifyError(-1, "Fatal error, Handler could not be created");
        } else {
            mUVCCameraView.setMainHandler(mHandler);
        }
    }

    /**
     * Toggles on the thread's view of recording, where a held muxer means stop. Both branches mark
     * the next media update as "video".
     */
    private void startOrStopRecording() {

        if (mHandler != null && mHandler.isCameraOpened() && mPreviewReady) {
            if (!mHandler.isRecording()) {
                capturedImageorVideo = "video";
                mHandler.startRecording();
            } else {
                capturedImageorVideo = "video";
                mHandler.stopRecording();
            }
        } else {
            notifyError(9999, "circle record:wait for preview ready");
            Log.i(TAG, "circle record:wait for preview ready");
        }

    }

    /**
     * The CameraHandler built with a null thread exists only as the enclosing instance that
     * CameraThread needs, and handleMessage drops any message sent to it. getHandler then blocks
     * until the new thread's run has created its own handler.
     */
    public CameraHandler createHandler(Context parent, int fps, CameraViewInterface cameraView, CameraViewListener cameraViewListener) {
        final CameraHandler.CameraThread thread = new CameraHandler(null).createCameraThread(parent, fps, cameraView);
        thread.setCameraThreadListener(cameraViewListener);
        thread.start();

        return thread.getHandler();
    }

    /**
     * Scales any frame to the fixed output size; for example, a 2048x960 frame becomes 2160x1080.
     */
    private static Bitmap resampleFor360(Bitmap bitmap) {
        return ImageUtils.scaleBitmap(bitmap, OUTPUT_IMAGE_WIDTH, OUTPUT_IMAGE_HEIGHT);
    }

    /**
     * A failure only shows a short toast and is logged; the picture is still reported as taken
     * afterwards.
     */
    private static void injectSphericalMetadata(Context context, String path) {
        try {
            // Add spherical metadata to the saved JPEG file
            ImageUtils.injectSphericalMetadata(path, OUTPUT_IMAGE_WIDTH, OUTPUT_IMAGE_HEIGHT);
        } catch (IOException | ImageReadException | ImageWriteException e) {
            Toast.makeText(context, "Failed to insert 360 metaData", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Failed to insert 360 metaData: " + e.getLocalizedMessage());
        }
    }

    /**
     * The thread's callbacks are posted through mainHandler and the view's through View.post,
     * never called directly from the camera thread.
     */
    public interface CameraViewListener {
        void didRecordVideo(String path);

        void didTakePicture(String path);

        void onError(int errorCode, @NonNull String errorMessage);

        void onWarning(int warningCode, @NonNull String warningMessage);

        void previewIsReady(boolean isReady);

        void recordingStateDidChange(@NonNull RecordingState recordingState);
    }

    public enum RecordingState {STOPPED, RECORDING}

    private enum RecordingMode {Video, Image}

    public enum LightSetting {NEUTRAL, FRONT, REAR}

    /**
     * Created inside CameraThread.run, so its messages and posted runnables run on the camera
     * thread. It holds that thread weakly: once the thread object is gone, queries report false
     * and messages are ignored.
     */
    public final class CameraHandler extends Handler implements CameraViewInterface.CameraHandler {

        private static final int MSG_OPEN = 0;
        private static final int MSG_CLOSE = 1;
        private static final int MSG_PREVIEW_START = 2;
        private static final int MSG_PREVIEW_STOP = 3;
        private static final int MSG_CAPTURE_STILL = 4;
        private static final int MSG_CAPTURE_START = 5;
        private static final int MSG_CAPTURE_STOP = 6;
        private static final int MSG_MEDIA_UPDATE = 7;
        private static final int MSG_CAPTURE_STILL_READY = 10;
        private static final int MSG_DO_SELF_CONTROL = 13;
        private static final int MSG_FRAME_CAPTURED = 15;
        private static final int MSG_CAPTURE_FRAME = 16;
        private static final int MSG_PREVIEW_START_FOR_REDUCE = 17;

        private static final int MSG_RELEASE = 9;
        private final WeakReference<CameraThread> mWeakThread;


        private CameraHandler(final CameraThread thread) {
            mWeakThread = new WeakReference<CameraThread>(thread);
        }

        public CameraThread createCameraThread(Context parent, int fps, CameraViewInterface cameraView) {
            return new CameraThread(parent, fps, cameraView);
        }

        public void destroy() {
            sendEmptyMessage(MSG_RELEASE);
        }

        public boolean isCameraOpened() {
            final CameraThread thread = mWeakThread.get();
            return thread != null && thread.isCameraOpened();
        }

        public boolean isRecording() {
            final CameraThread thread = mWeakThread.get();
            return thread != null && thread.isRecording();
        }

        public void openCamera(final USBMonitor.UsbControlBlock ctrlBlock) {
            sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
        }

        /**
         * stopPreview blocks the caller until the preview stop has been handled, and only then is
         * MSG_CLOSE queued.
         */
        public void closeCamera() {

            stopPreview();
            sendEmptyMessage(MSG_CLOSE);
        }

        public void startPreview(final SurfaceTexture st) {
            if (st != null) {
                sendMessage(obtainMessage(MSG_PREVIEW_START, st));
            }
        }

        public void startPreViewForReduce(final SurfaceTexture surfaceTexture) {
            if (surfaceTexture != null) {
                sendMessage(obtainMessage(MSG_PREVIEW_START_FOR_REDUCE, surfaceTexture));
            }
        }

        /**
         * Queues a recording stop first, so MSG_CAPTURE_STOP is handled before MSG_PREVIEW_STOP.
         * The stop message is sent while holding mSync, and wait releases that lock, so
         * handleStopPreview's notifyAll can't come before the wait starts. This must not run on
         * the camera thread, which would then wait for a message only it can handle.
         */
        public void stopPreview() {

            stopRecording();

            final CameraThread thread = mWeakThread.get();
            if (null == thread)
                return;
            synchronized (thread.mSync) {
                sendEmptyMessage(MSG_PREVIEW_STOP);
                try {
                    // An interrupt ends the wait early and is swallowed.
                    thread.mSync.wait();
                } catch (final InterruptedException e) {
                }
            }
        }

        public void captureFrame() {
            sendEmptyMessage(MSG_CAPTURE_FRAME);
        }

        public void captureStill() {
            sendEmptyMessage(MSG_CAPTURE_STILL);
        }

        public void startRecording() {
            sendEmptyMessage(MSG_CAPTURE_START);
        }


        public void stopRecording() {
            sendEmptyMessage(MSG_CAPTURE_STOP);
        }

        public void doSelfControl() {
            sendEmptyMessage(MSG_DO_SELF_CONTROL);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CameraThread thread = mWeakThread.get();
            // A handler made with a null thread, like the one createHandler builds, drops every
            // message here.
            if (thread == null) return;
            switch (msg.what) {
                case MSG_OPEN:
                    thread.handleOpen((USBMonitor.UsbControlBlock) msg.obj);
                    break;
                case MSG_CLOSE:
                    thread.handleClose();
                    break;
                case MSG_PREVIEW_START:
                    thread.handleStartPreview((SurfaceTexture) msg.obj);
                    break;
                case MSG_PREVIEW_START_FOR_REDUCE:
                    thread.handleStartPreviewForReduce((SurfaceTexture) msg.obj);
                    break;
                case MSG_PREVIEW_STOP:
                    thread.handleStopPreview();
                    break;
                case MSG_CAPTURE_STILL:
                    try {
                        // This one-second pause blocks every other message on the camera thread
                        // while it lasts.
                        Thread.sleep(1000);
                        thread.handleCaptureStill();
                    } catch (Exception e) {
                        Log.e(TAG, "exception:" + e.toString());
                    }
                    break;
                case MSG_FRAME_CAPTURED:
                    final Bitmap bitmap = (Bitmap) msg.obj;
                    // Posted back to this handler, so the assignment also runs on the camera
                    // thread, after messages already queued. handleCaptureFrame has already stored
                    // the same bitmap.
                    post(() -> {
                        mCapturedFrame = bitmap;
                        Log.d(TAG, "Frame captured!");
                    });
                    break;
                case MSG_CAPTURE_FRAME:
                    try {
                        thread.handleCaptureFrame();
                    } catch (Exception e) {
                        Log.e(TAG, "exception:" + e.toString());
                    }
                    break;
                case MSG_CAPTURE_START:
                    thread.handleStartRecording();
                    break;
                case MSG_CAPTURE_STOP:
                    thread.handleStopRecording();
                    break;
                case MSG_MEDIA_UPDATE:
                    thread.handleUpdateMedia(msg);
                    break;
                case MSG_CAPTURE_STILL_READY:
                    // Also posted to this handler, so mCaptureIdle is set on the camera thread,
                    // not the UI thread.
                    post(() -> mCaptureIdle = true);
                    break;
                case MSG_RELEASE:
                    thread.handleRelease();
                    break;
                case MSG_DO_SELF_CONTROL:
                    thread.handleDoSelfControl();
                    break;
                case MSG_UPDATE_PREVIEW:
                    // The listener hears only the false-to-true change. Since start and stop clear
                    // mPreviewReady, each restart reports readiness once more.
                    boolean prevState = mPreviewReady;
                    mPreviewReady = true;
                    if (!prevState) {
                        Log.e("tag", "mPreviewReady --->");
                        notifyPreviewIsReady(true);
                    }
                    break;
                default:
                    // Any other what value throws on the camera thread.
                    throw new RuntimeException("unsupported message:what=" + msg.what);
            }
        }

        /**
         * A looper thread that owns the UVCCamera, the muxer and the shutter sound. Its own
         * mHandler field shadows CameraView's, but both name the same handler once getHandler
         * returns. Much of the state it changes, such as mCameraReady, mSurfaceWidth and
         * mVideoEncoder, belongs to the enclosing CameraView.
         */
        class CameraThread extends Thread {
            private final String TAG = CameraThread.class.getSimpleName();
            private final WeakReference<Context> mWeakParent;
            private final WeakReference<CameraViewInterface> mWeakCameraView;
            /**
             * Guards publishing mHandler from run, and pairs the blocking wait in stopPreview with
             * the notify in handleStopPreview.
             */
            private final Object mSync = new Object();
            /**
             * Set by onPrepared for any encoder and cleared by a video encoder's onStopped. It
             * gates the space checks and decides whether handleRelease quits the looper.
             */
            private boolean mIsRecording;
            private int mFps;
            /**
             * shutter sound
             */
            private SoundPool mSoundPool;
            private int mSoundId;
            private CameraViewListener cameraThreadListener = null;

            /**
             * Tells onStopped whether the stopped encoder belonged to a recording, whose file is
             * reported, or to a still, whose clip is discarded.
             */
            private RecordingMode mRecordingMode = RecordingMode.Video;

            /**
             * Main-looper handler for listener callbacks; handleRelease clears everything pending
             * on it.
             */
            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            private UVCCamera mUVCCamera;
            private CameraHandler mHandler;
            private MediaMuxerWrapper mMuxer;

            public CameraThread(Context parent, int fps, CameraViewInterface cameraView) {
                super("CameraThread");
                mWeakParent = new WeakReference<Context>(parent);
                mWeakCameraView = new WeakReference<CameraViewInterface>(cameraView);
                mFps = fps;
                // The sound pool is built on the thread that constructs this object, before run
                // starts.
                loadShutterSound(parent);
            }

            @Override
            protected void finalize() throws Throwable {
                Log.i(CameraView.TAG, "CameraThread#finalize");
                super.finalize();
            }

            public void setCameraThreadListener(CameraViewListener cameraViewListener) {
                cameraThreadListener = cameraViewListener;
            }

            /**
             * Blocks the caller until run has created the handler. An interrupt ends the wait
             * early, and null can then be returned.
             */
            public CameraHandler getHandler() {
                synchronized (mSync) {
                    if (mHandler == null)
                        try {
                            mSync.wait();
                        } catch (final InterruptedException e) {
                        }
                }
                return mHandler;
            }

            public boolean isCameraOpened() {
                return mUVCCamera != null && mCameraReady;
            }

            public boolean isRecording() {

                // A held muxer counts as recording, and a still holds one too until its frame has
                // been written.
                return (mUVCCamera != null) && (mCameraReady) && (mMuxer != null);

            }

            public void handleOpen(final USBMonitor.UsbControlBlock ctrlBlock) {
                // Opening again first tears down any earlier camera on this thread, and drops the
                // teardown that an earlier handleClose left pending, so it can't destroy this camera.
                if (mHandler != null)
                    mHandler.removeCallbacks(mCheckWaitForSetMetaData);
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                    mUVCCamera.destroy();
                    mUVCCamera = null;
                }
                mUVCCamera = new UVCCamera();
                // open returns 1 on success. -2487 and every other result only report an error,
                // leaving the new camera object held and mCameraReady unchanged.
                final int result = mUVCCamera.open(ctrlBlock);
                if (result == 1) {
                    mUVCCamera.set360VR(m360VR);
                    // The surface size read here becomes the codec size of every later recording
                    // and still.
                    mSurfaceWidth = mUVCCamera.getSurfaceWidth();
                    mSurfaceHeight = mUVCCamera.getSurfaceHeight();

                    mCameraReady = true;

                } else if (result == -2487) {

                    final Context parent = mWeakParent.get();
                    if (null != parent) {
                        notifyError(result, parent.getString(R.string.error_eys_paraLUT_error));
                    }

                } else {

                    final Context parent = mWeakParent.get();
                    if (null != parent) {
                        notifyError(result, parent.getString(R.string.error_open_camera_fail));
                    }

                }

            }

            public void handleClose() {
                // Stopping first clears any muxer and tells the listener STOPPED, even when
                // nothing was recording.
                handleStopRecording();
                // The camera is not destroyed here. mCheckWaitForSetMetaData first polls once a
                // second until the metadata of a recording has been written. A handleOpen before
                // then drops it and tears down the earlier camera itself.
                if (mHandler != null)
                    mHandler.postDelayed(mCheckWaitForSetMetaData, 100);
            }

            /**
             * Tries the full preview-size call first and falls back to the three-argument one. If
             * both throw, handleClose only schedules the teardown, so mUVCCamera is still set and
             * the steps below still run.
             */
            public void handleStartPreview(final SurfaceTexture st) {

                if (mUVCCamera != null) {
                    try {
                        mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, mFps, mFps, PREVIEW_MODE, 0.0F);
                    } catch (final IllegalArgumentException e) {
                        try {
                            mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, 0);
                        } catch (final IllegalArgumentException e1) {
                            Log.e(TAG, "setPreviewSize IllegalArgumentException:" + e1.toString());
                            handleClose();
                        }
                    }

                    if (mUVCCamera != null) {
                        //---- get FW register value
                        String hexStringFW[] = new String[1];
                        // Reads register 132 as a hex string into hexStringFW[0].
                        int ret_fw = mUVCCamera.getFWRegisterValue(hexStringFW, 132);
                        Log.i(CameraView.TAG, "UVCCamera getFWRegisterValue result:" + ret_fw);
                        Log.i(CameraView.TAG, "UVCCamera getFWRegisterValue hexStringFW[0]:" + hexStringFW[0]);

                        if (!TextUtils.isEmpty(hexStringFW[0])) {
                            // Parsed as hex: "2" gives 2 and enables self control, while "0A"
                            // gives 10 and disables it. An empty read leaves mSelfControlEnable
                            // unchanged.
                            long longValue = Long.parseLong(hexStringFW[0], 16);
                            int intValue = (int) longValue;
                            Log.i(CameraView.TAG, "UVCCamera getFWRegisterValue intValue:" + intValue);
                            if (intValue == 0 || intValue == 1 || intValue == 2) {
                                mSelfControlEnable = true;
                            } else {
                                mSelfControlEnable = false;
                            }
                        }
                        // Next, the light setting chosen through setLightSetting is written to
                        // register 132, so a choice made while the camera was closed takes effect
                        // at this preview start.
                        Log.i(CameraView.TAG, "UVCCamera getFWRegisterValue mSelfControlEnable:" + mSelfControlEnable);

                        //---- set FW register value
                        int ret_set = mUVCCamera.SetFWRegisterValue(132, mCurrentSelfPosition);
                        Log.i(CameraView.TAG, "UVCCamera SetFWRegisterValue ret_set" + ret_set);

                        mUVCCamera.setPreviewTexture(st);

                        mUVCCamera.startPreview();

                    }
                }
            }

            /**
             * Same size setup as handleStartPreview, but without reading or writing the firmware
             * register.
             */
            public void handleStartPreviewForReduce(final SurfaceTexture surfaceTexture) {
                if (mUVCCamera != null) {
                    try {
                        mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, mFps, mFps, PREVIEW_MODE, 0.0F);
                    } catch (final IllegalArgumentException e) {
                        try {
                            mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, 0);
                        } catch (final IllegalArgumentException e1) {
                            Log.e(TAG, "setPreviewSize IllegalArgumentException:" + e1.toString());
                            handleClose();
                        }
                    }

                    if (mUVCCamera != null) {
                        mUVCCamera.setPreviewTexture(surfaceTexture);
                        mUVCCamera.startPreview();
                    }
                }
            }

            /**
             * Notifies even when there is no camera, so a caller blocked in stopPreview is always
             * released.
             */
            public void handleStopPreview() {
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                }
                synchronized (mSync) {
                    mSync.notifyAll();
                }
            }

            /**
             * Runs on the camera thread and pulls the bitmap from the texture view. It returns
             * early when the context or the handler is gone, leaving mCapturedFrame unchanged.
             */
            public void handleCaptureFrame() {
                final long start = System.currentTimeMillis();
                final Context parent = mWeakParent.get();
                if (parent == null || mHandler == null) {
                    return;
                }
                final Bitmap srcBitmap = mWeakCameraView.get().captureStillImage();
                mCapturedFrame = srcBitmap;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_CAPTURED, srcBitmap));
                Log.v(TAG, "handleCaptureStill end: (took " + (System.currentTimeMillis() - start) + "ms)");
            }

            /**
             * Takes a still by recording briefly. It starts the same muxer, video and audio
             * encoders as a recording, then asks the video encoder for one frame. The callback
             * saves that frame as a JPEG, stops the recording, deletes the clip and sends
             * MSG_CAPTURE_STILL_READY.
             */
            public void handleCaptureStill() {
                mRecordingMode = RecordingMode.Image;
                try {
                    final Context context = mWeakParent.get();
                    if ((mUVCCamera != null) && (mMuxer == null) && (context != null)) {
                        // Plays the shutter once at 0.2 volume on both channels, at normal rate.
                        mSoundPool.play(mSoundId, 0.2F, 0.2F, 0, 0, 1.0F);

                        mMuxer = new MediaMuxerWrapper(MEDIA_FORMAT_MP4);
                        mVideoEncoder = new MediaVideoEncoder(mMuxer, mMediaEncoderListener, context, isShowWatermark(), (int) getDisplayMode());
                        mVideoEncoder.setCodecSize(mSurfaceWidth, mSurfaceHeight);

                        if (mUVCCamera != null) {
                            mUVCCamera.startRecord(0, mRecordMode);

                            mAudioEncoder = new MediaAudioEncoder(mMuxer, mMediaEncoderListener, context);

                            mMuxer.prepare();
                            mMuxer.startRecording();
                        }

                        // Nothing below runs until the encoder delivers a frame. mMuxer stays set
                        // until then, so isRecording reads true meanwhile.
                        mVideoEncoder.setRequestFrameCapture(imageBitmap -> {
                            Log.v(TAG, "requestFrameCapture callback with bitmap: " + imageBitmap.getWidth() + "x" + imageBitmap.getHeight());

                            // Every frame is scaled to 2160x1080, whatever its source size.
                            Bitmap resampledBitmap = resampleFor360(imageBitmap);
                            Log.v(TAG, "final bitmap resolution: " + resampledBitmap.getWidth() + "x" + resampledBitmap.getHeight());

                            BufferedOutputStream os = null;
                            try {
                                final File file = MediaMuxerWrapper.getCaptureFile(Environment.DIRECTORY_DCIM, MEDIA_FORMAT_JPG);
                                os = new BufferedOutputStream(new FileOutputStream(file));
                                // Quality 100, the highest JPEG setting.
                                resampledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                os.flush();

                                // The path goes back through MSG_MEDIA_UPDATE, so scanning,
                                // metadata injection and the listener call happen on the camera
                                // thread, the same as for a video.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("file_path", file.getPath());
                                bundle.putInt("media_format", MEDIA_FORMAT_IMAGE);
                                msg.setData(bundle);

                                msg.what = MSG_MEDIA_UPDATE;
                                mHandler.sendMessage(msg);

                            } catch (final Exception e) {
                                Log.e(TAG, "handleCaptureStill Exception:" + e.toString());
                                notifyError(9999, "Unknown error");
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (final IOException e) {
                                    }
                                }
                            }

                            if (mUVCCamera != null) {
                                mUVCCamera.stopRecord();
                            }

                            if (mMuxer != null) {
                                mMuxer.stopRecording();
                                mMuxer = null;
                            }

                            mWeakCameraView.get().setStrictRecord(false);

                            // The video recorded only to grab the frame is not kept
                            String videoPath = mVideoEncoder.getOutputPath();
                            Log.d(TAG, "Removing temporary video file: " + videoPath);
                            new File(videoPath).delete();

                            // Re-enables captures whether or not the JPEG was written, since the
                            // catch above doesn't return.
                            mHandler.sendEmptyMessage(MSG_CAPTURE_STILL_READY);
                        });
                    }
                } catch (final Exception e) {
                    Log.e(CameraView.TAG, "handleStartRecording exception:" + e.toString());
                    // A failed setup leaves no muxer behind and lets captures run again.
                    mMuxer = null;
                    notifyError(9999, "Unknown error");
                    mHandler.sendEmptyMessage(MSG_CAPTURE_STILL_READY);
                }
            }

            /**
             * The seconds counter starts before the guard is checked. On success the method sets
             * mWaitForSetMetaData, so a close waits for the tagged file, and reports RECORDING.
             */
            public void handleStartRecording() {
                mRecordingMode = RecordingMode.Video;
                handleStartRecordTime();
                try {
                    final Context context = mWeakParent.get();
                    if ((mUVCCamera != null) && (mMuxer == null) && (context != null)) {

                        // A new muxer for each recording; its presence is what isRecording reads.
                        mMuxer = new MediaMuxerWrapper(MEDIA_FORMAT_MP4);
                        mVideoEncoder = new MediaVideoEncoder(mMuxer, mMediaEncoderListener, context, isShowWatermark(), (int) getDisplayMode());
                        mVideoEncoder.setCodecSize(mSurfaceWidth, mSurfaceHeight);

                        if (mUVCCamera != null) {

                            mUVCCamera.startRecord(0, mRecordMode);

                            mAudioEncoder = new MediaAudioEncoder(mMuxer, mMediaEncoderListener, context);
                            mMuxer.prepare();
                            mMuxer.startRecording();

                            mWaitForSetMetaData = true;
                            notifyRecordingStateDidChange(RecordingState.RECORDING);

                        }
                    }
                } catch (final Exception e) {
                    Log.e(CameraView.TAG, "handleStartRecording exception:" + e.toString());
                    // A failed setup leaves no muxer behind, so the view isn't left recording.
                    mMuxer = null;
                    notifyError(9999, "Unknown error");
                }
            }

            /**
             * With nothing recording, every step is skipped except clearing strict record and
             * reporting STOPPED.
             */
            public void handleStopRecording() {

                handleStopRecordTime();

                if (mUVCCamera != null) {
                    mUVCCamera.stopRecord();
                }

                if (mMuxer != null) {

                    mMuxer.stopRecording();
                    mMuxer = null;
                }

                mWeakCameraView.get().setStrictRecord(false);
                notifyRecordingStateDidChange(RecordingState.STOPPED);

            }

            /**
             * Runs on the camera thread for both media types. It scans the file into the media
             * store, then adds 360 metadata: setFishTag for a video, injectSphericalMetadata for
             * an image. Only then does it tell the listener. Clearing mWaitForSetMetaData at the
             * end lets a pending close destroy the camera.
             */
            public void handleUpdateMedia(Message msg) {
                Log.d(TAG, "handleUpdateMedia: " + FileUtils.getExtAvailableSpaceGB());
                if (msg == null) {

                    mainHandler.post(() -> notifyError(9999, "Message is null"));
                } else {

                    final Bundle bundle = msg.getData();

                    if (bundle == null) {
                        mainHandler.post(() -> notifyError(9999, "Data is null"));

                    } else {

                        final String path = bundle.getString("file_path");
                        final int mediaFormat = bundle.getInt("media_format");
                        // when parent activity is finishing
                        final Context context = mWeakParent.get();
                        // With the context gone, the thread releases itself instead of reporting
                        // the file.
                        if (context == null || context.getApplicationContext() == null) {
                            Log.w(CameraView.TAG, "MainActivity already destroyed");
                            handleRelease();

                            mainHandler.post(() -> notifyError(9999, "Unknown error"));
                        } else {
                            try {
                                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
                            } catch (Exception e) {
                                Log.e(CameraView.TAG, "handleUpdateMedia:", e);
                            }

                            if (mediaFormat == MEDIA_FORMAT_VIDEO) {
                                newVideoFilePath = path;

                                // ret stays 0 if setFishTag throws, so an exception is reported
                                // with error code 0; any result other than 1 counts as an error.
                                int ret = 0;
                                try {
                                    ret = mUVCCamera.setFishTag(path, true);
                                    Log.d(CameraView.TAG, "setFishTag ret:" + ret);
                                } catch (Exception e) {
                                    Log.e(CameraView.TAG, "setFishTag Exception:" + e.toString());
                                }

                                if (ret != 1) {

                                    final int finalRet = ret;
                                    mainHandler.post(() -> notifyError(finalRet, "Failed to insert 360 metaData"));
                                }


                                // Only a recording sends a video update (onStopped skips a still's
                                // clip), so a photo requested since then doesn't withhold the path.
                                if (!TextUtils.isEmpty(newVideoFilePath)) {
                                    notifyDidRecordVideo(newVideoFilePath);
                                } else {

                                    mainHandler.post(() -> notifyError(9999, "Unknown error"));
                                }

                            } else if (mediaFormat == MEDIA_FORMAT_IMAGE) {
                                newImageFilePath = path;

                                // Either recording toggle sets capturedImageorVideo to "video", so
                                // a toggle between the still request and this update sends an
                                // error instead of didTakePicture.
                                if (capturedImageorVideo.equalsIgnoreCase("image") && !TextUtils.isEmpty(newImageFilePath)) {

                                    injectSphericalMetadata(context, newImageFilePath);
                                    notifyDidTakePicture(newImageFilePath);
                                } else {

                                    mainHandler.post(() -> notifyError(9999, "Unknown error"));
                                }

                            } else {
                                mainHandler.post(() -> notifyError(9999, "Unknown error"));
                            }
                        }

                        // Cleared on every path that reaches this point, image or video, so
                        // mCheckWaitForSetMetaData stops waiting.
                        mWaitForSetMetaData = false;
                    }
                }

            }

            /**
             * Quitting the looper drops queued messages, including a pending
             * mCheckWaitForSetMetaData; the end of run then destroys the camera instead. While
             * mIsRecording is set, the looper keeps running.
             */
            public void handleRelease() {
                mainHandler.removeCallbacksAndMessages(null);

                handleClose();
                if (!mIsRecording) {
                    Looper.myLooper().quit();
                }
            }

            /**
             * Writes 0, 1 or 2 to register 132. Any other position writes nothing and logs -1.
             */
            public void handleDoSelfControl() {
                if (mUVCCamera != null) {

                    int ret_fw = -1;
                    if (mCurrentSelfPosition == 0) {
                        ret_fw = mUVCCamera.SetFWRegisterValue(132, 0);
                    } else if (mCurrentSelfPosition == 1) {
                        ret_fw = mUVCCamera.SetFWRegisterValue(132, 1);
                    } else if (mCurrentSelfPosition == 2) {
                        ret_fw = mUVCCamera.SetFWRegisterValue(132, 2);
                    }

                    Log.i(CameraView.TAG, "handleDoSelfControl mCurrentSelfPosition:" + mCurrentSelfPosition);
                    Log.i(CameraView.TAG, "handleDoSelfControl ret_fw:" + ret_fw);
                }

            }

            /**
             * Checks once a second while a recording's metadata is pending, then stops preview and
             * destroys the camera. It leaves mCameraReady as it is.
             */
            private final Runnable mCheckWaitForSetMetaData = new Runnable() {
                @Override
                public void run() {
                    if (mWaitForSetMetaData) {
                        Log.i(CameraView.TAG, "wait for set meta data");

                        if (mHandler != null)
                            mHandler.postDelayed(mCheckWaitForSetMetaData, 1 * 1000);

                    } else {
                        try {
                            Log.i(CameraView.TAG, "close camera");

                            if (mUVCCamera != null) {
                                mUVCCamera.stopPreview();
                                mUVCCamera.destroy();
                                mUVCCamera = null;
                            }

                            // Removes any other queued copy of this check.
                            mHandler.removeCallbacks(mCheckWaitForSetMetaData);

                        } catch (Exception e) {
                            Log.e(CameraView.TAG, "close camera exception:" + e.toString());
                        }
                    }
                }
            };

            /**
             * Each call first cancels pending checks, so calls from several prepared encoders
             * leave a single five-second chain on the main looper. Sizes are in GB, bytes divided
             * by 1024 three times. Example with 10 GB free: a 3.1 GB file gives 3.1 × 1.05 =
             * 3.255, under 3.7, but 3.1 × 1.2 = 3.72 ≥ 3.7, so warning 101 is sent and the check
             * repeats. At 3.6 GB, 3.6 × 1.05 = 3.78 ≥ 3.7, so warning 100 is sent and the chain
             * ends.
             */
            final void checkAvailableSpace() {
                fileSizeCheckingHandler.removeCallbacksAndMessages(null);
                if (mIsRecording && mVideoEncoder != null && mVideoEncoder.getOutputPath() != null) {
                    File file = new File(mVideoEncoder.getOutputPath());
                    // space in GB
                    float remainingSpace = FileUtils.getExtAvailableSpaceGB();
                    float currentFileSize = ((float) file.length()) / 1024.0f / 1024.0f / 1024.0f;

                    Log.d(TAG, String.format("Remaining space: %.2fGB, current projected size: %.2fGB", remainingSpace, currentFileSize));

                    // This branch only posts the warning and ends the polling; the recording
                    // itself is not stopped here.
                    if ((currentFileSize * 1.2f) >= remainingSpace || (currentFileSize * 1.05) >= VIDEO_SIZE_MAX_GB) { //Stop recording
                        mainHandler.post(() -> {
                            Log.w(TAG, "Recording is stop due to not enough space");
                            notifyWarning(100, "Recording is stop due to not enough space");
                        });
                    } else {
                        if ((currentFileSize * 1.3f) >= remainingSpace || (currentFileSize * 1.2) >= VIDEO_SIZE_MAX_GB) { //Warning : not enough space
                            mainHandler.post(() -> {
                                Log.w(TAG, "Your don’t have enough space. Recording will stop soon.");
                                notifyWarning(101, "Your don’t have enough space. Recording will stop soon.");
                            });
                        }

                        fileSizeCheckingHandler.postDelayed(this::checkAvailableSpace, 5000L);
                    }

                }
            }

            /**
             * The stream type is read by reflection from android.media.AudioSystem; if that fails
             * for any reason it stays STREAM_SYSTEM. Any earlier pool is released first, so only
             * one pool is held at a time.
             */
            private void loadShutterSound(Context parent) {
                int streamType = AudioManager.STREAM_SYSTEM;
                try {

                    final Class audioSystemClass = Class.forName("android.media.AudioSystem");
                    final Field sseField = audioSystemClass.getDeclaredField("STREAM_SYSTEM_ENFORCED");
                    streamType = sseField.getInt(null);
                } catch (final Exception e) {
                }
                if (mSoundPool != null) {
                    try {
                        mSoundPool.release();
                    } catch (final Exception e) {
                    }
                    mSoundPool = null;
                }
                // Up to two sounds at once, with default source quality.
                mSoundPool = new SoundPool(2, streamType, 0);
                mSoundId = mSoundPool.load(parent, R.raw.camera_click, 1);
            }

            /**
             * Publishes the handler under mSync and wakes getHandler, then loops until
             * handleRelease quits the looper. Afterwards it destroys any camera still held, clears
             * mHandler and releases the shutter sound.
             */
            @Override
            public void run() {
                Looper.prepare();
                synchronized (mSync) {
                    mHandler = new CameraHandler(this);
                    mSync.notifyAll();
                }
                Looper.loop();
                synchronized (mSync) {
                    if (mUVCCamera != null) {
                        mUVCCamera.stopPreview();
                        mUVCCamera.destroy();
                        mUVCCamera = null;
                    }
                    mHandler = null;
                    mSoundPool.release();
                    mSoundPool = null;
                    mSync.notifyAll();
                }
            }

            /**
             * mRecordTime is posted with no delay, so its first tick lands at once. About 2.5 s
             * into a recording, mRecordSec is 3 and getRecordingTimeMs reports 3000.
             */
            public void handleStartRecordTime() {

                mRecordSec = 0;

                if (mHandler != null) {
                    mHandler.post(mRecordTime);
                }

            }

            public void handleStopRecordTime() {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRecordTime);
                }
            }

            /**
             * Runs on the camera thread and reposts itself every second until handleStopRecordTime
             * removes it. Each tick increments mRecordSec on the UI thread.
             */
            private final Runnable mRecordTime = new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(() -> {
                        if (mHandler != null) {
                            mRecordSec++;
                        }
                    });

                    mHandler.postDelayed(mRecordTime, 1 * 1000);
                }
            };

            private final Runnable mWaitEncodeTime = new Runnable() {
                @Override
                public void run() {

                    mainHandler.post(() -> mRecordSec++);

                    if (mHandler != null) {
                        mHandler.postDelayed(mWaitEncodeTime, 1 * 1000);
                    }
                }
            };

            private void notifyRecordingStateDidChange(RecordingState recordingState) {
                mainHandler.post(() -> {
                    if (cameraThreadListener != null) {
                        cameraThreadListener.recordingStateDidChange(recordingState);
                    }
                });
            }

            /**
             * Hides the watermark before reporting the picture.
             */
            private void notifyDidTakePicture(@NonNull final String picturePath) {
                mainHandler.post(() -> {
                    mCameraView.showWatermark(false);
                    if (cameraThreadListener != null) {
                        cameraThreadListener.didTakePicture(picturePath);
                    }
                });
            }

            /**
             * Zeroes mRecordSec after the listener has the path, so the counter reads 0 until the
             * next recording.
             */
            private void notifyDidRecordVideo(@NonNull final String videoPath) {
                mainHandler.post(() -> {
                    if (cameraThreadListener != null) {
                        cameraThreadListener.didRecordVideo(videoPath);
                    }
                    mRecordSec = 0;
                });
            }

            /**
             * onPrepared runs once for each encoder, so the audio encoder also sets mIsRecording
             * and starts a space check.
             */
            private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
                @Override
                public void onPrepared(final MediaEncoder encoder) {
                    mIsRecording = true;
                    checkAvailableSpace();

                    if (encoder instanceof MediaVideoEncoder) {
                        try {
                            mWeakCameraView.get().setVideoEncoder(encoder);
                            Log.i(CameraView.TAG, "onPrepared MediaVideoEncoder:");

                        } catch (Exception e) {
                            Log.e(CameraView.TAG, "onPrepared:", e);
                        }
                    }
                    if (encoder instanceof MediaSurfaceEncoder) {
                        try {

                            mWeakCameraView.get().setVideoEncoder(encoder);
                            // A surface encoder gets camera frames through its input surface;
                            // stopCapture in onStopped undoes this.
                            mUVCCamera.startCapture(((MediaSurfaceEncoder) encoder).getInputSurface());
                            Log.i(CameraView.TAG, "onPrepared MediaSurfaceEncoder:");

                        } catch (Exception e) {
                            Log.e(CameraView.TAG, "onPrepared:", e);
                        }
                    }
                }

                @Override
                public void onRecording(final MediaEncoder encoder) {
                }

                @Override
                public void onStopped(final MediaEncoder encoder) {

                    // Only video-type encoders end a capture here; an audio encoder's stop changes
                    // nothing.
                    if (encoder instanceof MediaVideoEncoder || encoder instanceof MediaSurfaceEncoder)
                        try {
                            mIsRecording = false;
                            fileSizeCheckingHandler.removeCallbacksAndMessages(null);
                            mWeakCameraView.get().setVideoEncoder(null);
                            if (mUVCCamera != null) {
                                mUVCCamera.stopCapture();

                            }

                            mWeakCameraView.get().setStrictRecord(false);

                            // A still's clip is skipped, because its JPEG is reported from the
                            // frame callback and the clip is deleted there.
                            if (mRecordingMode == RecordingMode.Video) {
                                final String path = encoder.getOutputPath();
                                if (!TextUtils.isEmpty(path)) {

                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("file_path", path);
                                    bundle.putInt("media_format", MEDIA_FORMAT_VIDEO);
                                    msg.setData(bundle);

                                    // Waits 3 s on the calling thread, and the update is handled 1
                                    // s later, so the listener hears about the video about 4 s
                                    // after the encoder stops.
                                    Thread.sleep(3000L);
                                    msg.what = MSG_MEDIA_UPDATE;
                                    mHandler.sendMessageDelayed(msg, 1000L);

                                } else {
                                    // An empty path with the context gone also releases the
                                    // thread.
                                    final Context parent = mWeakParent.get();
                                    if (null == parent) {
                                        handleRelease();
                                    }

                                    mainHandler.post(() -> notifyError(9999, "Unknown error"));
                                }
                            }

                        } catch (Exception e) {
                            Log.e(CameraView.TAG, "onPrepared:", e);

                            mainHandler.post(() -> notifyError(9999, "Unknown error"));
                        }


                }
            };
        }
    }
}
