/*
 * Records mono 16-bit PCM at 44.1 kHz from the camcorder microphone and encodes it to AAC-LC at 64
 * kbit/s for the muxer's audio track. prepare configures and starts the codec. startRecording
 * starts one microphone thread, which reads a frame-sized chunk at a time, queues it with encode
 * and then calls frameAvailableSoon so the base encoder thread drains the output. On stop, the
 * base thread's call to signalEndOfInputStream waits for the microphone thread before it queues
 * the end-of-stream buffer.
 */
package com.taldarel.lyfieview.legacy.encoder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * AAC from the microphone: an AudioRecord thread reads PCM while recording and queues it into the
 * codec.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FRAMES_PER_BUFFER = 25;

    private AudioThread mAudioThread = null;

    public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final Context context) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        // The format has one channel, and the channel mask below also marks it as mono.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mListener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        // A second call while the thread reference is set starts no further microphone thread.
        if (mAudioThread == null) {
            mAudioThread = new AudioThread();
            mAudioThread.start();
        }
    }

    /**
     * The microphone thread stops on the stop request; it is waited for so that no sample follows
     * the end of the stream.
     */
    @Override
    protected void signalEndOfInputStream() {
        final AudioThread audioThread = mAudioThread;
        if (audioThread != null) {
            try {
                audioThread.join();
            } catch (final InterruptedException e) {
            }
        }
        super.signalEndOfInputStream();
    }

    @Override
    protected void release() {
        // On the stop path the thread has already been joined in signalEndOfInputStream, so only
        // the reference is left to clear.
        mAudioThread = null;
        super.release();
    }

    private class AudioThread extends Thread {
        AudioThread() {
            super("AudioThread");
        }

        @Override
        public void run() {
            // Urgent-audio priority helps the reads keep pace with the recorder while the encoder
            // is busy.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The recorder buffer is 1024 * 25 = 25600 bytes, or the platform minimum when that is
            // larger.
            final int bufferSize = Math.max(minBufferSize, SAMPLES_PER_FRAME * FRAMES_PER_BUFFER);
            final AudioRecord audioRecord;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (final Exception e) {
                Log.e(TAG, "AudioThread#run", e);
                return;
            }
            try {
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // One frame of 1024 16-bit mono samples is 2048 bytes, so each read covers
                    // about 23 ms at 44100 Hz.
                    final byte[] buf = new byte[SAMPLES_PER_FRAME * 2];
                    audioRecord.startRecording();
                    try {
                        // startRecording sets mIsCapturing before this thread starts, so the loop
                        // runs until capture ends, a stop is requested or the end of stream has
                        // been queued.
                        while (mIsCapturing && !mRequestStop && !mIsEOS) {
                            final int readBytes = audioRecord.read(buf, 0, buf.length);
                            if (readBytes > 0) {
                                // encode runs on this thread, so when no input buffer is free it
                                // asks for a drain through frameAvailableSoon instead of draining
                                // itself.
                                encode(buf, readBytes, getPTSUs());
                                frameAvailableSoon();
                            }
                        }
                    } finally {
                        // stop and release sit in finally blocks, so the microphone is freed even
                        // if read or encode throws.
                        audioRecord.stop();
                    }
                }
            } finally {
                audioRecord.release();
            }
        }
    }
}
