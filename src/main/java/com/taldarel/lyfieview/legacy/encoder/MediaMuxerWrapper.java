package com.taldarel.lyfieview.legacy.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one video and one audio track into an MP4 under Movies/lyfieview. The encoders register
 * themselves when they are built; the muxer starts once each of them has added its track and stops
 * once each has stopped.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";
    private static final String DIR_NAME = "lyfieview";
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private int mEncoderCount, mStartedCount, mStoppedCount;
    private boolean mIsStarted;
    private MediaEncoder mVideoEncoder, mAudioEncoder;

    public MediaMuxerWrapper(String ext) throws IOException {
        if (TextUtils.isEmpty(ext)) ext = ".mp4";
        final File file = getCaptureFile(Environment.DIRECTORY_MOVIES, ext);
        if (file == null) {
            throw new IOException("The capture folder can not be written");
        }
        mOutputPath = file.toString();
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null) mVideoEncoder.prepare();
        if (mAudioEncoder != null) mAudioEncoder.prepare();
    }

    public void startRecording() {
        if (mVideoEncoder != null) mVideoEncoder.startRecording();
        if (mAudioEncoder != null) mAudioEncoder.startRecording();
    }

    public void stopRecording() {
        if (mVideoEncoder != null) mVideoEncoder.stopRecording();
        mVideoEncoder = null;
        if (mAudioEncoder != null) mAudioEncoder.stopRecording();
        mAudioEncoder = null;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(final MediaEncoder encoder) {
        if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else {
            if (mVideoEncoder != null) throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        }
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * Called by each encoder once its track is added. Returns whether the muxer has started.
     */
    synchronized boolean start() {
        mStartedCount++;
        if (mEncoderCount > 0 && mStartedCount == mEncoderCount) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        return mIsStarted;
    }

    /**
     * Called by each encoder once it has stopped; the last one stops and releases the muxer.
     */
    synchronized void stop() {
        mStoppedCount++;
        if (mStoppedCount == mEncoderCount) {
            if (mIsStarted) {
                mMediaMuxer.stop();
            }
            mMediaMuxer.release();
            mIsStarted = false;
        }
    }

    synchronized int addTrack(final MediaFormat format) {
        if (mIsStarted) throw new IllegalStateException("muxer already started");
        return mMediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        if (mIsStarted) mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }

    /**
     * A new file named after the current time in the lyfieview folder of the public directory of
     * the given type, or null when that folder can not be written.
     */
    public static File getCaptureFile(final String type, final String ext) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
        Log.d(TAG, "path=" + dir.toString());
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, getDateTimeString() + ext);
        }
        return null;
    }

    private static String getDateTimeString() {
        final Date now = new Date();
        synchronized (mDateTimeFormat) {
            return mDateTimeFormat.format(now);
        }
    }
}
