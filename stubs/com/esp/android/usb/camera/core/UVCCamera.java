/*
 * Stand-in for the camera maker's USB camera library (native code, not served by any registry):
 * UVCCamera, written from its callers. It opens a permitted device through its
 * USBMonitor.UsbControlBlock, keeps the preview size, fps and firmware register values, and
 * while previewing draws a generated 2:1 (360°, 1280x640) picture at the set fps onto the
 * preview surface, and onto the capture surface while recording. setFishTag, which writes the
 * 360 tag into an MP4 in the real library, logs the tag for the file here.
 */
package com.esp.android.usb.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UVCCamera {

    private static final String TAG = "UVCCamera";

    /** Size of the dewarped 360 frames the camera delivers to its surfaces. */
    private static final int SURFACE_WIDTH = 1280;
    private static final int SURFACE_HEIGHT = 640;
    private static final int MAX_FPS = 30;
    private static final String FW_VERSION = "1.0.0";

    private static Bitmap sFrame;

    private final Object mSync = new Object();
    private final Map<Integer, Integer> mRegisters = new HashMap<>();
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private boolean m360VR;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreviewMode;
    private int mFps = MAX_FPS;
    private boolean mRecording;
    private Surface mPreviewSurface;
    private Surface mCaptureSurface;
    private Thread mFrameThread;

    /** Returns 1 when the device is open, -1 when the control block is missing or closed. */
    public synchronized int open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || !ctrlBlock.isOpen()) {
            return -1;
        }
        mCtrlBlock = ctrlBlock;
        return 1;
    }

    public synchronized UsbDevice getDevice() {
        return mCtrlBlock != null ? mCtrlBlock.getDevice() : null;
    }

    public void set360VR(boolean vr) {
        m360VR = vr;
    }

    public int getSurfaceWidth() {
        return SURFACE_WIDTH;
    }

    public int getSurfaceHeight() {
        return SURFACE_HEIGHT;
    }

    /** The camera delivers 1 to 30 fps; other rates or an empty size throw. */
    public void setPreviewSize(int width, int height, int minFps, int maxFps, int mode, float bandwidth) {
        if (width <= 0 || height <= 0 || minFps < 1 || maxFps < minFps || maxFps > MAX_FPS) {
            throw new IllegalArgumentException("unsupported preview " + width + "x" + height + " @" + minFps + "-" + maxFps);
        }
        mPreviewWidth = width;
        mPreviewHeight = height;
        mPreviewMode = mode;
        mFps = maxFps;
    }

    /** The camera's default rate. */
    public void setPreviewSize(int width, int height, int mode) {
        setPreviewSize(width, height, 1, MAX_FPS, mode, 0.0F);
    }

    /** Writes the register's value as hex into hexValue[0]; 1 means read, -1 no open device. */
    public synchronized int getFWRegisterValue(String[] hexValue, int register) {
        if (mCtrlBlock == null) {
            return -1;
        }
        final Integer value = mRegisters.get(register);
        hexValue[0] = Integer.toHexString(value != null ? value : 0);
        return 1;
    }

    public synchronized int SetFWRegisterValue(int register, int value) {
        if (mCtrlBlock == null) {
            return -1;
        }
        mRegisters.put(register, value);
        return 1;
    }

    public synchronized String getFwVersionVaule() {
        return mCtrlBlock != null ? FW_VERSION : null;
    }

    public void setPreviewTexture(SurfaceTexture texture) {
        synchronized (mSync) {
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
            if (texture != null) {
                texture.setDefaultBufferSize(SURFACE_WIDTH, SURFACE_HEIGHT);
                mPreviewSurface = new Surface(texture);
            }
        }
    }

    public synchronized void startPreview() {
        if (mCtrlBlock == null || mFrameThread != null) {
            return;
        }
        mFrameThread = new Thread(mFrameLoop, "UVCCamera frames");
        mFrameThread.start();
    }

    public void stopPreview() {
        final Thread thread;
        synchronized (this) {
            thread = mFrameThread;
            mFrameThread = null;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Frames reach the capture surface between startRecord and stopRecord. */
    public void startRecord(int index, boolean recordMode) {
        mRecording = true;
    }

    public void stopRecord() {
        mRecording = false;
    }

    public void startCapture(Surface surface) {
        synchronized (mSync) {
            mCaptureSurface = surface;
        }
    }

    public void stopCapture() {
        synchronized (mSync) {
            mCaptureSurface = null;
        }
    }

    /**
     * Tags the MP4 at path as 360 media: fromCamera is true for the camera's own recordings and
     * false for files made from them. Returns 1 when tagged, -1 when there is no such file.
     */
    public int setFishTag(String path, boolean fromCamera) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        Log.i(TAG, "360 tag set: " + path + (fromCamera ? " (camera recording)" : ""));
        return 1;
    }

    public void close() {
        stopPreview();
        stopCapture();
        setPreviewTexture(null);
        synchronized (this) {
            mCtrlBlock = null;
        }
    }

    public void destroy() {
        close();
    }

    private final Runnable mFrameLoop = new Runnable() {
        @Override
        public void run() {
            final Bitmap frame = frame();
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (mSync) {
                    draw(mPreviewSurface, frame);
                    if (mRecording) {
                        draw(mCaptureSurface, frame);
                    }
                }
                try {
                    Thread.sleep(1000 / mFps);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    private static void draw(Surface surface, Bitmap frame) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            final Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            surface.unlockCanvasAndPost(canvas);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "frame dropped: " + e);
        }
    }

    /** An equirectangular test picture: colour gradients with a line every 30 degrees. */
    private static synchronized Bitmap frame() {
        if (sFrame == null) {
            final int[] pixels = new int[SURFACE_WIDTH * SURFACE_HEIGHT];
            for (int y = 0; y < SURFACE_HEIGHT; y++) {
                for (int x = 0; x < SURFACE_WIDTH; x++) {
                    final boolean line = x % (SURFACE_WIDTH / 12) == 0 || y % (SURFACE_HEIGHT / 6) == 0;
                    final int r = 255 * x / SURFACE_WIDTH;
                    final int g = 255 * y / SURFACE_HEIGHT;
                    pixels[y * SURFACE_WIDTH + x] = line ? Color.WHITE : Color.rgb(r, g, 255 - r);
                }
            }
            sFrame = Bitmap.createBitmap(pixels, SURFACE_WIDTH, SURFACE_HEIGHT, Bitmap.Config.ARGB_8888);
        }
        return sFrame;
    }
}
