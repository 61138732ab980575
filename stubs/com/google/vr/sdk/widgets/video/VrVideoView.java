/*
 * Stand-in for the Google VR SDK video widget (a renderer with native GVR libraries and ExoPlayer,
 * not served by any registry): a plain view that loads a video's length, plays it on a clock
 * (from the load, halted while rendering is paused) without showing pictures, and reports the
 * load, the completion and the display-mode changes to its listener on the main thread.
 * Seeking after completion plays on, as the real widget does.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.google.vr.sdk.widgets.common.VrWidgetView;

import java.io.IOException;

public class VrVideoView extends VrWidgetView {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    /** Length in ms, 0 when the video does not tell. */
    private long duration;
    private long basePosition;
    /** Uptime at which the clock last started, -1 while it stands. */
    private long playStart = -1;
    private boolean loaded;
    private boolean renderingPaused;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            synchronized (VrVideoView.this) {
                basePosition = duration;
                playStart = -1;
            }
            if (getEventListener() != null) {
                ((VrVideoEventListener) getEventListener()).onCompletion();
            }
        }
    };

    public VrVideoView(Context context) {
        this(context, null);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(VrVideoEventListener listener) {
        super.setEventListener(listener);
    }

    /** May be called off the main thread; the outcome reaches the listener. */
    public void loadVideo(Uri uri, Options options) throws IOException {
        long length = 0;
        String error = null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            final String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            length = value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            error = "Could not load " + uri + ": " + e;
        } finally {
            retriever.release();
        }
        final long loadedDuration = length;
        final String loadError = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (VrVideoView.this) {
                    stopClock();
                    duration = loadedDuration;
                    basePosition = 0;
                    loaded = loadError == null;
                    startClock();
                }
                reportLoad(loadError);
            }
        });
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized long getCurrentPosition() {
        long position = basePosition;
        if (playStart >= 0) {
            position += SystemClock.uptimeMillis() - playStart;
        }
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public synchronized void seekTo(long position) {
        stopClock();
        basePosition = duration > 0 ? Math.min(Math.max(position, 0), duration) : Math.max(position, 0);
        startClock();
    }

    @Override
    public synchronized void pauseRendering() {
        renderingPaused = true;
        stopClock();
    }

    @Override
    public synchronized void resumeRendering() {
        renderingPaused = false;
        startClock();
    }

    @Override
    public synchronized void shutdown() {
        stopClock();
        loaded = false;
        super.shutdown();
    }

    private void startClock() {
        if (!loaded || renderingPaused || playStart >= 0 || (duration > 0 && basePosition >= duration)) {
            return;
        }
        playStart = SystemClock.uptimeMillis();
        if (duration > 0) {
            mainHandler.postDelayed(completion, duration - basePosition);
        }
    }

    private void stopClock() {
        basePosition = getCurrentPosition();
        playStart = -1;
        mainHandler.removeCallbacks(completion);
    }
}
