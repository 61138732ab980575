package com.taldarel.lyfieview.legacy.encoder;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the MediaCodec encoders that feed one track of a MediaMuxerWrapper. Each encoder owns a
 * thread that drains the codec's output into the muxer whenever frameAvailableSoon is called, and
 * on a stop request ends the stream, drains the rest and releases the codec.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";

    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onRecording(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object mSync = new Object();
    /**
     * True from startRecording until the end of the stream has been drained.
     */
    protected volatile boolean mIsCapturing;
    protected volatile boolean mRequestStop;
    private int mRequestDrain;
    protected volatile boolean mIsEOS;
    private boolean mMuxerStarted;
    private int mTrackIndex;
    protected MediaCodec mMediaCodec;
    private final MediaMuxerWrapper mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected final MediaEncoderListener mListener;
    private Thread mThread;
    private long prevOutputPTSUs = 0;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        mMuxer = muxer;
        muxer.addEncoder(this);
        mListener = listener;
        synchronized (mSync) {
            mThread = new Thread(this, getClass().getSimpleName());
            mThread.start();
            try {
                mSync.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    public String getOutputPath() {
        return mMuxer.getOutputPath();
    }

    /**
     * Asks the encoder thread to drain. Returns false when the encoder is not capturing.
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        while (true) {
            final boolean requestStop;
            final boolean requestDrain;
            synchronized (mSync) {
                requestStop = mRequestStop;
                requestDrain = mRequestDrain > 0;
                if (requestDrain) mRequestDrain--;
            }
            if (requestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (requestDrain) {
                queueInput();
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        // A request that came after the look above is not waited for.
                        if (mRequestDrain == 0 && !mRequestStop) mSync.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
        mListener.onRecording(this);
    }

    /**
     * Only flags the stop; the encoder thread ends the stream, so this may be called from any
     * thread, including the encoder's own.
     */
    void stopRecording() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    protected void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (final Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mMediaCodec = null;
        }
        try {
            mMuxer.stop();
        } catch (final Exception e) {
            Log.e(TAG, "failed stopping muxer", e);
        }
        mMuxerStarted = false;
        try {
            mListener.onStopped(this);
        } catch (final Exception e) {
            Log.e(TAG, "failed onStopped", e);
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues raw data into the codec, split over as many input buffers as it takes. A null or
     * empty buffer ends the stream.
     */
    protected void encode(final byte[] buffer, final int length, final long presentationTimeUs) {
        int offset = 0;
        while (mIsCapturing && mMediaCodec != null) {
            final int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex >= 0) {
                final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                inputBuffer.clear();
                if (length <= 0) {
                    mIsEOS = true;
                    mMediaCodec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
                final int size = Math.min(length - offset, inputBuffer.remaining());
                inputBuffer.put(buffer, offset, size);
                mMediaCodec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0);
                offset += size;
                if (offset >= length) return;
            } else if (Thread.currentThread() == mThread) {
                // No free input buffer: the codec waits for its output to be drained.
                drain();
            } else {
                frameAvailableSoon();
            }
        }
    }

    /**
     * Runs on the encoder thread before each drain, for encoders that queue their input there.
     */
    protected void queueInput() {
    }

    /**
     * Moves encoded data from the codec to the muxer until the codec has nothing more for now, or
     * until the end of the stream.
     */
    protected void drain() {
        if (mMediaCodec == null) return;
        final MediaMuxerWrapper muxer = mMuxer;
        while (mIsCapturing) {
            final int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Nothing more for now; at the end of the stream, wait for its last buffer.
                if (!mIsEOS) break;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) throw new RuntimeException("format changed twice");
                mTrackIndex = muxer.addTrack(mMediaCodec.getOutputFormat());
                mMuxerStarted = true;
                // The muxer starts once every encoder has added its track.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !mRequestStop) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (outputIndex >= 0) {
                final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(outputIndex);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The config data went to the muxer with the output format.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && muxer.isStarted()) {
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                mMediaCodec.releaseOutputBuffer(outputIndex, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * A presentation time that never goes back, as the muxer requires.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) result = prevOutputPTSUs;
        return result;
    }
}
