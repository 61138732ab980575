/*
 * Fills the view with a strip of video thumbnails. setVideo and onSizeChanged both call
 * loadFrames, which does nothing until a Uri and a non-zero size are known. It then reads frames
 * on an AsyncTask background thread, and onPostExecute swaps in the new list on the UI thread and
 * redraws. onDraw places each frame at the running sum of the widths before it.
 */
package com.taldarel.lyfieview.legacy.trimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames of a video side by side across the view's width, taken at even steps of its duration.
 * Each frame keeps the video's aspect at the view's height.
 */
public class TimeLineView extends View {
    private static final String TAG = TimeLineView.class.getSimpleName();

    private Uri videoUri;
    /**
     * Replaced whole and never changed in place, so onDraw sees either the old list or the new
     * one.
     */
    private List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
    }

    /** Reads the frames in the background once both the video and the size are known. */
    private void loadFrames() {
        final int width = getWidth();
        final int height = getHeight();
        if (videoUri == null || width == 0 || height == 0) {
            return;
        }
        // Captures the Uri and size now, so a later setVideo or resize cannot change what this
        // task reads. Each call starts its own task, and whichever finishes last sets the frames.
        final Uri uri = videoUri;
        new AsyncTask<Void, Void, List<Bitmap>>() {
            @Override
            protected List<Bitmap> doInBackground(Void... voids) {
                List<Bitmap> result = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    // The duration metadata is in milliseconds, while getFrameAtTime takes
                    // microseconds.
                    long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    Bitmap first = retriever.getFrameAtTime(0);
                    // Keeps the first frame's aspect at the view height: a 1920x1080 video at
                    // height 108 gives frames 192 wide. Without a first frame a square is used.
                    int frameWidth = first == null ? height : Math.max(1, first.getWidth() * height / first.getHeight());
                    // Rounds up so the strip covers the width. Width 500 with 192-pixel frames
                    // gives 3 frames, the last one reaching past the right edge.
                    int count = (width + frameWidth - 1) / frameWidth;
                    for (int i = 0; i < count; i++) {
                        // Frame i is taken at i/count of the duration, from 0 up to short of the
                        // end. Null frames are skipped, leaving a shorter strip.
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            result.add(Bitmap.createScaledBitmap(frame, frameWidth, height, true));
                        }
                    }
                    retriever.release();
                } catch (RuntimeException | IOException e) {
                    // The frames read before the error are still returned and shown.
                    Log.e(TAG, "Can not read frames: " + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Bitmap> result) {
                frames = result;
                invalidate();
            }
        }.execute();
    }
}
