/*
 * Extends the aspect-ratio view contract with access to a SurfaceTexture, encoder attachment,
 * still capture, display, watermark and recording options, and a handler that takes integer
 * message codes such as MSG_UPDATE_PREVIEW.
 */
package com.taldarel.lyfieview.legacy.widget;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.taldarel.lyfieview.legacy.encoder.MediaEncoder;

public interface CameraViewInterface extends AspectRatioViewInterface {

    interface CameraHandler {
        // Message used to request an update of the camera preview.
        static final int MSG_UPDATE_PREVIEW = 100;

        /**
         * Takes a message code such as MSG_UPDATE_PREVIEW; what the boolean result means is up to
         * the implementation.
         */
        boolean sendEmptyMessage(int msg);
    }

    SurfaceTexture getSurfaceTexture();

    boolean hasSurface();

    void setVideoEncoder(MediaEncoder encoder);
    Bitmap captureStillImage();
    void setDisplayMode(float arcLength);
    void showWatermark(boolean show);
    void setStrictRecord(boolean isStrictRecord);

    void setMainHandler(CameraHandler cameraHandler);
}
