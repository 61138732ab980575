/*
 * Shows an equirectangular photo or video in this TextureView and pans it with a view transform
 * rather than reprojecting it. A photo is drawn onto the surface once with a canvas. A video goes
 * to the same surface through a MediaPlayer that is prepared asynchronously, and play and seek
 * requests are kept until preparation finishes. Yaw and pitch come from scroll gestures or the
 * rotation vector sensor and are normalised in setAngles. updateTransform then scales and shifts
 * the texture, and the listeners receive taps, angle changes and, while a video plays, the
 * position every 40 ms.
 */
package com.taldarel.lyfieview.legacy.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Shows a 360 (equirectangular, 2:1) photo or video. The picture or the MediaPlayer's frames fill
 * the texture, and a transform pans it by the view angle: SPHERICAL shows the part in front of the
 * viewer at full height, LITTLE_PLANET and GLOBE show the whole 360 frame at once.
 * The angle follows drags (viewer mode 1) or the rotation vector sensor (viewer mode 2).
 * Messages to the main handler: 0 = loaded, 1 = playback completed, 100 = load error.
 */
public class SphericalMediaPlayer extends TextureView implements TextureView.SurfaceTextureListener,
        SensorEventListener {

    public enum ViewMode { SPHERICAL, LITTLE_PLANET, GLOBE }

    public interface FrameListener {
        void onFrameUpdate(int progressMs);
    }

    public interface TapListener {
        void onTap();
    }

    public interface FOVAngleValueListener {
        void onFOVAngleValue(float x, float y);
    }

    public static final int MSG_LOADED = 0;
    public static final int MSG_COMPLETED = 1;
    public static final int MSG_ERROR = 100;
    /**
     * setMediaURIPath opens any other type value as a video.
     */
    private static final int MEDIA_PHOTO = 1;
    /**
     * 40 ms between position reports gives 25 reports a second.
     */
    private static final long FRAME_INTERVAL_MS = 40;

    private Handler mainHandler;
    private FrameListener frameListener;
    private TapListener tapListener;
    private FOVAngleValueListener fovListener;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Bitmap texture;
    /**
     * Stays -1 until some media is set.
     */
    private int mediaType = -1;
    /**
     * True only from the player's onPrepared callback until the next releasePlayer; every method
     * that queries or drives playback checks it first.
     */
    private boolean prepared;
    /**
     * Keeps a play() made before preparation so that onPrepared can start playback.
     */
    private boolean playRequested;
    /**
     * A seek made before preparation, applied by onPrepared and then reset to 0.
     */
    private int pendingSeekMs;

    private ViewMode viewMode = ViewMode.SPHERICAL;
    private int viewerMode = 1;
    /**
     * setAngles keeps yaw in [-180, 180) and pitch in [-90, 90].
     */
    private float yaw;
    private float pitch;
    private final GestureDetector gestureDetector;
    private final SensorManager sensorManager;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    /** Reports the position while the video plays. */
    private final Runnable frameUpdate = new Runnable() {
        @Override
        public void run() {
            if (frameListener != null) {
                frameListener.onFrameUpdate(getCurrentPosition());
            }
            // Reposts itself until removeCallbacks stops it on pause, completion, error or
            // releasePlayer.
            postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public SphericalMediaPlayer(Context context) {
        this(context, null);
    }

    public SphericalMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep receiving the rest of the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (viewerMode == 1 && getHeight() > 0) {
                    // The full frame height covers 180 degrees, in both directions.
                    float degreesPerPixel = 180f / contentHeight();
                    // Example: on a 1080x1920 view in SPHERICAL mode the frame height is max(1920,
                    // 540) = 1920 px, so a 192 px drag turns the view by 18 degrees.
                    setAngles(yaw + distanceX * degreesPerPixel, pitch - distanceY * degreesPerPixel);
                }
                return true;
            }
        });
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setFOVAngleValueListener(FOVAngleValueListener listener) {
        fovListener = listener;
    }

    /**
     * Opens a video (type 0) or photo (type 1) file; playWhenReady then loads it.
     */
    public void setMediaURIPath(String path, int type) throws IOException {
        if (type == MEDIA_PHOTO) {
            // A photo replaces any video through setTexture; if decodeFile returns null for an
            // unreadable file, playWhenReady later reports MSG_ERROR.
            setTexture(BitmapFactory.decodeFile(path), type);
            return;
        }
        // The old player is released and the picture dropped, so only the newest source remains;
        // releasePlayer also resets prepared and playRequested.
        releasePlayer();
        texture = null;
        mediaType = type;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // The pending seek is applied before MSG_LOADED is sent, so a position set before
            // loading takes effect.
            mp.seekTo(pendingSeekMs);
            pendingSeekMs = 0;
            sendMessage(MSG_LOADED);
            if (playRequested) {
                play();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            removeCallbacks(frameUpdate);
            sendMessage(MSG_COMPLETED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            removeCallbacks(frameUpdate);
            sendMessage(MSG_ERROR);
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            return true;
        });
        // If the surface does not exist yet, onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setDataSource(path);
    }

    /**
     * Shows the given picture (type 1) once playWhenReady is called.
     */
    public void setTexture(Bitmap bitmap, int type) {
        releasePlayer();
        texture = bitmap;
        mediaType = type;
    }

    /**
     * Loads the media set last and shows it (the first frame for a video). Video playback
     * itself starts with play().
     */
    public void playWhenReady() {
        if (mediaPlayer != null) {
            // Preparation reports back through onPrepared, which sends MSG_LOADED.
            if (!prepared) {
                mediaPlayer.prepareAsync();
            }
        } else if (texture != null) {
            // The photo is drawn now if the surface is ready and otherwise in
            // onSurfaceTextureAvailable; MSG_LOADED is sent either way.
            drawTexture();
            sendMessage(MSG_LOADED);
        } else {
            sendMessage(MSG_ERROR);
        }
    }

    /** Starts the video, or starts it once loaded. Does nothing for a photo. */
    public void play() {
        playRequested = true;
        // Before preparation only the request is stored, and onPrepared calls play again.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Removing the callback before posting it keeps a single position loop running.
            removeCallbacks(frameUpdate);
            post(frameUpdate);
        }
    }

    public void pause() {
        playRequested = false;
        removeCallbacks(frameUpdate);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Seeks the video; before it is loaded, the position is kept for the next load. */
    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeekMs = ms;
        }
    }

    public int getCurrentPosition() {
        // Before loading, returns the pending seek, so a seek made early reads back.
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        releasePlayer();
        sensorManager.unregisterListener(this);
    }

    public void updateViewMode(ViewMode mode) {
        viewMode = mode;
        updateTransform();
    }

    /**
     * 1 = the view angle follows touch drags, 2 = it follows the device's motion.
     */
    public void setViewerMode(int mode) {
        viewerMode = mode;
        // The sensor listener is removed first so that switching modes never leaves two
        // registrations; in mode 1 no sensor stays registered.
        sensorManager.unregisterListener(this);
        if (mode == 2) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Azimuth becomes yaw and pitch becomes pitch, both converted to degrees.
        setAngles((float) Math.toDegrees(orientation[0]), (float) Math.toDegrees(orientation[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the texture so that the MediaPlayer can render into it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else {
            drawTexture();
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer == null) {
            drawTexture();
        }
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void releasePlayer() {
        removeCallbacks(frameUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playRequested = false;
    }

    private void sendMessage(int what) {
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(what);
        }
    }

    private void drawTexture() {
        // isAvailable is false until the SurfaceTexture exists, so an early call returns and
        // onSurfaceTextureAvailable draws later.
        if (texture == null || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            // The bitmap is stretched over the whole surface, and updateTransform's scale restores
            // its 2:1 shape on screen.
            canvas.drawBitmap(texture, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            unlockCanvasAndPost(canvas);
        }
    }

    private void setAngles(float x, float y) {
        // Example: x = 370 gives 10, then (10 + 540) % 360 = 190, minus 180 = 10; x = -190 gives
        // -190, then 350, then 170.
        yaw = ((x % 360f) + 540f) % 360f - 180f;
        pitch = Math.max(-90f, Math.min(90f, y));
        updateTransform();
        if (fovListener != null) {
            fovListener.onFOVAngleValue(yaw, pitch);
        }
    }

    /** Height of the whole 360 frame on screen; its width is twice that. */
    private float contentHeight() {
        float width = getWidth();
        float height = getHeight();
        if (viewMode == ViewMode.SPHERICAL) {
            // SPHERICAL makes the frame at least as tall and as wide as the view, so part of it is
            // off screen; the other modes fit the whole frame inside the view.
            return Math.max(height, width / 2);
        }
        return Math.min(height, width / 2);
    }

    /** Maps the texture, which fills the view, to the frame's place for the mode and angle. */
    private void updateTransform() {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0; onSurfaceTextureAvailable and later size changes call this
        // again.
        if (width == 0 || height == 0) {
            return;
        }
        float contentHeight = contentHeight();
        float contentWidth = contentHeight * 2;
        float dx = (width - contentWidth) / 2;
        if (viewMode == ViewMode.SPHERICAL) {
            // dx is clamped to [width - contentWidth, 0] so no gap shows at either edge; on a
            // 1080x1920 view the content is 3840x1920, the centred dx is -1380, and yaw 90 moves
            // it by 960 to -2340.
            dx = Math.max(width - contentWidth, Math.min(0, dx - yaw / 360f * contentWidth));
        }
        Matrix matrix = new Matrix();
        // By default the texture fills the view, so scaling by the content-to-view ratio turns it
        // into the content rectangle before the shift.
        matrix.setScale(contentWidth / width, contentHeight / height);
        matrix.postTranslate(dx, (height - contentHeight) / 2);
        setTransform(matrix);
    }
}
