/*
 * Encodes H.264 from an input Surface that the codec creates, so frames reach the codec without
 * passing through this class. The base thread drains output only when frameAvailableSoon is
 * called. prepare must run before getInputSurface returns anything but null, and the bit rate
 * scales with the frame size.
 */
package com.taldarel.lyfieview.legacy.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 fed straight from the camera: the camera draws into getInputSurface (UVCCamera.startCapture)
 * and the preview view only signals frameAvailableSoon.
 */
public class MediaSurfaceEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;
    private static final int I_FRAME_INTERVAL = 1;

    private final int mWidth;
    private final int mHeight;
    private Surface mSurface;

    public MediaSurfaceEncoder(final MediaMuxerWrapper muxer, final int width, final int height,
                               final MediaEncoderListener listener) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is 0.25 bits per pixel per frame at 25 fps; for 1280x720 that is 0.25 * 25
        // * 921600 = 5,760,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface has to come after configure and before start.
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        mListener.onPrepared(this);
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec != null) {
            // A surface-fed codec takes no queued end-of-stream buffer, so the codec is told
            // directly, and mIsEOS makes drain wait for the final output buffer.
            mMediaCodec.signalEndOfInputStream();
            mIsEOS = true;
        }
    }

    @Override
    protected void release() {
        // The surface is released before super.release stops the codec.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}
