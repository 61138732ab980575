/*
 * Stand-in for yasea's SrsPublisher (RTMP publisher, not served by any registry): no encoder and
 * no network. It drives its SrsCameraView as the real one does (preview size, camera, encoding)
 * and takes the RGBA frames the view hands over while publishing, counting them in place of
 * encoding and sending them to the RTMP url.
 */
package net.ossrs.yasea;

import android.util.Log;

public class SrsPublisher {

    private static final String TAG = "SrsPublisher";

    private final SrsCameraView cameraView;
    private int outputWidth;
    private int outputHeight;
    private boolean hdMode;
    private String rtmpUrl;
    private long frameCount;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
        cameraView.setPreviewCallback(new SrsCameraView.PreviewCallback() {
            @Override
            public void onGetRgbaFrame(byte[] data, int width, int height) {
                synchronized (SrsPublisher.this) {
                    if (rtmpUrl != null) {
                        frameCount++;
                    }
                }
            }
        });
    }

    public void setPreviewResolution(int width, int height) {
        cameraView.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoHDMode() {
        hdMode = true;
    }

    public void startCamera() {
        cameraView.startCamera();
    }

    public void stopCamera() {
        cameraView.stopCamera();
    }

    public synchronized void startPublish(String url) {
        rtmpUrl = url;
        frameCount = 0;
        cameraView.enableEncoding();
        Log.i(TAG, "publishing " + outputWidth + "x" + outputHeight + (hdMode ? " HD" : "") + " to " + url);
    }

    public synchronized void stopPublish() {
        cameraView.disableEncoding();
        if (rtmpUrl != null) {
            Log.i(TAG, "stopped publishing to " + rtmpUrl + " after " + frameCount + " frames");
        }
        rtmpUrl = null;
    }
}
