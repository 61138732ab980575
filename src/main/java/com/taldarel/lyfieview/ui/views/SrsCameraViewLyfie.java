package com.taldarel.lyfieview.ui.views;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.taldarel.lyfieview.util.ImageUtils;

import net.ossrs.yasea.SrsCameraView;

/**
 * The publisher's camera view over the 360 camera: it is never shown. Between startCamera and
 * stopCamera it takes CameraView's frames on a thread of its own and, while the publisher encodes,
 * hands them as RGBA at the preview resolution to the publisher's callback.
 */
public class SrsCameraViewLyfie extends SrsCameraView {

    private static final long FRAME_INTERVAL_MS = 1000 / 15;

    private final CameraView cameraView;
    private HandlerThread frameThread;
    private Handler frameHandler;

    public SrsCameraViewLyfie(@NonNull CameraView cameraView) {
        super(cameraView.getContext());
        this.cameraView = cameraView;
    }

    @Override
    public boolean startCamera() {
        if (frameThread == null) {
            frameThread = new HandlerThread(SrsCameraViewLyfie.class.getSimpleName());
            frameThread.start();
            frameHandler = new Handler(frameThread.getLooper());
            frameHandler.post(pullFrame);
        }
        return true;
    }

    @Override
    public void stopCamera() {
        if (frameThread != null) {
            frameHandler.removeCallbacks(pullFrame);
            frameThread.quit();
            frameThread = null;
            frameHandler = null;
        }
    }

    /**
     * captureFrame returns the frame taken by the call before and asks for the next one.
     */
    private final Runnable pullFrame = new Runnable() {
        @Override
        public void run() {
            if (cameraView.isPreviewReady()) {
                final Bitmap frame = cameraView.captureFrame();
                final PreviewCallback callback = getPreviewCallback();
                if (frame != null && callback != null && isEncoding()) {
                    deliver(frame, callback);
                }
            }
            final Handler handler = frameHandler;
            if (handler != null) {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    private void deliver(Bitmap frame, PreviewCallback callback) {
        final int[] size = getPreviewResolution();
        if (size[0] > 0 && size[1] > 0 && (frame.getWidth() != size[0] || frame.getHeight() != size[1])) {
            frame = ImageUtils.scaleBitmap(frame, size[0], size[1]);
        }
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        final int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        final byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            final int c = argb[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) (c >>> 24);
        }
        callback.onGetRgbaFrame(rgba, width, height);
    }
}
