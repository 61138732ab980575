/*
 * Stand-in for yasea's SrsCameraView (the RTMP publisher's camera view, not served by any
 * registry), in the shape of its GLSurfaceView API: no Camera and no GL here. It keeps the
 * preview size, camera id, orientation, the frame callback and whether frames are wanted for
 * encoding. A subclass that owns a frame source overrides startCamera/stopCamera and hands
 * RGBA frames to the callback while encoding is enabled.
 */
package net.ossrs.yasea;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class SrsCameraView extends GLSurfaceView {

    public interface PreviewCallback {
        void onGetRgbaFrame(byte[] data, int width, int height);
    }

    private PreviewCallback previewCallback;
    private boolean encoding;
    private int previewWidth;
    private int previewHeight;

    public SrsCameraView(Context context) {
        this(context, null);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    public PreviewCallback getPreviewCallback() {
        return previewCallback;
    }

    /** Returns the size taken, {width, height}. */
    public int[] setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        return new int[] {width, height};
    }

    public int[] getPreviewResolution() {
        return new int[] {previewWidth, previewHeight};
    }

    public void enableEncoding() {
        encoding = true;
    }

    public void disableEncoding() {
        encoding = false;
    }

    public boolean isEncoding() {
        return encoding;
    }

    /** This view has no camera of its own: false. */
    public boolean startCamera() {
        return false;
    }

    public void stopCamera() {
    }
}
