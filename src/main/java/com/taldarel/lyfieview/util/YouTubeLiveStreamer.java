package com.taldarel.lyfieview.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsPublisher;

/**
 * Publishes a camera view's frames over RTMP to a YouTube ingestion url with yasea. The stream is
 * 360, so 2:1 at YouTube's 720p width.
 */
public class YouTubeLiveStreamer {
    private static final String TAG = YouTubeLiveStreamer.class.getSimpleName();

    private static final int STREAM_WIDTH = 1280;
    private static final int STREAM_HEIGHT = 640;

    private SrsPublisher publisher;

    public YouTubeLiveStreamer(@NonNull Context context) {
    }

    public void stream(@NonNull SrsCameraView cameraView, @NonNull String rtmpUrl) {
        stopPublishing();
        publisher = new SrsPublisher(cameraView);
        publisher.setPreviewResolution(STREAM_WIDTH, STREAM_HEIGHT);
        publisher.setOutputResolution(STREAM_WIDTH, STREAM_HEIGHT);
        publisher.setVideoHDMode();
        publisher.startCamera();
        publisher.startPublish(rtmpUrl);
        Log.d(TAG, "Streaming to " + rtmpUrl);
    }

    /**
     * Does nothing when not publishing, so it may be called more than once.
     */
    public void stopPublishing() {
        if (publisher != null) {
            publisher.stopPublish();
            publisher.stopCamera();
            publisher = null;
        }
    }
}
