package com.taldarel.lyfieview.legacy.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.taldarel.lyfieview.R;

import java.io.IOException;

/**
 * H.264 from the frames the preview view hands over with frameAvailableSoon(Bitmap). Each frame is
 * drawn at the codec size (with the watermark when asked), converted to YUV420 semi-planar and
 * queued on the encoder thread.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String TAG = "MediaVideoEncoder";

    public interface FrameCaptureCallback {
        void onFrameCaptured(Bitmap bitmap);
    }

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;
    private static final int I_FRAME_INTERVAL = 1;

    private final boolean mShowWatermark;
    private final String mWatermarkText;
    private int mWidth = 1920;
    private int mHeight = 960;
    private Bitmap mPendingFrame;
    private FrameCaptureCallback mFrameCaptureCallback;
    private Bitmap mFrame;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int[] mArgb;
    private byte[] mYuv;

    /**
     * displayMode is the view's display angle (90 or 270); the frames come as the view shows them.
     */
    public MediaVideoEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                             final Context context, final boolean showWatermark, final int displayMode) {
        super(muxer, listener);
        mShowWatermark = showWatermark;
        mWatermarkText = context.getString(R.string.app_name);
    }

    /**
     * Sizes are rounded down to even numbers, as YUV420 needs.
     */
    public void setCodecSize(final int width, final int height) {
        if (width > 1 && height > 1) {
            mWidth = width & ~1;
            mHeight = height & ~1;
        }
    }

    /**
     * The next frame encoded is also handed to the callback, once, on the encoder thread.
     */
    public void setRequestFrameCapture(final FrameCaptureCallback callback) {
        synchronized (mSync) {
            mFrameCaptureCallback = callback;
        }
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mListener.onPrepared(this);
    }

    /**
     * Called by the preview view for each new frame. Only the latest frame waits for the encoder
     * thread.
     */
    public boolean frameAvailableSoon(final Bitmap frame) {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mPendingFrame = frame;
        }
        return frameAvailableSoon();
    }

    @Override
    protected void queueInput() {
        final Bitmap frame;
        final FrameCaptureCallback callback;
        synchronized (mSync) {
            frame = mPendingFrame;
            mPendingFrame = null;
            callback = frame != null ? mFrameCaptureCallback : null;
            if (callback != null) mFrameCaptureCallback = null;
        }
        if (frame == null || !mIsCapturing) return;
        if (mFrame == null) {
            mFrame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mFrame);
            mArgb = new int[mWidth * mHeight];
            mYuv = new byte[mWidth * mHeight * 3 / 2];
        }
        mCanvas.drawBitmap(frame, null, new Rect(0, 0, mWidth, mHeight), mPaint);
        if (mShowWatermark) {
            drawWatermark();
        }
        if (callback != null) {
            callback.onFrameCaptured(mFrame.copy(Bitmap.Config.ARGB_8888, false));
            // As with frames that come after a stop, one the callback stopped for is not encoded.
            if (mRequestStop) return;
        }
        mFrame.getPixels(mArgb, 0, mWidth, 0, 0, mWidth, mHeight);
        toYuv420SemiPlanar(mArgb, mYuv, mWidth, mHeight);
        encode(mYuv, mYuv.length, getPTSUs());
    }

    /**
     * The app's name, centred near the bottom (the nadir of the 360 image).
     */
    private void drawWatermark() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        paint.setTextSize(mHeight / 20f);
        paint.setTextAlign(Paint.Align.CENTER);
        mCanvas.drawText(mWatermarkText, mWidth / 2f, mHeight - paint.getTextSize(), paint);
    }

    /**
     * ARGB to NV12 (a Y plane, then interleaved U and V at half resolution), BT.601.
     */
    private static void toYuv420SemiPlanar(final int[] argb, final byte[] yuv, final int width, final int height) {
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                final int c = argb[j * width + i];
                final int r = (c >> 16) & 0xff;
                final int g = (c >> 8) & 0xff;
                final int b = c & 0xff;
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
