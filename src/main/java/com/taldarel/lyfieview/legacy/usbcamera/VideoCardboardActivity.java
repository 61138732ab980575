/*
 * Plays a local video file named in the "bundle_video" intent extra inside a VrVideoView. The file
 * is addressed by a MediaStore content URI when a matching row exists and by a file URI otherwise,
 * and it is loaded on a background AsyncTask. The event listener records the load outcome in
 * loadVideoStatus. When the caller set mBackFBPlayer, a successful load switches to the requested
 * fullscreen mode and seeks to the passed position, and a later return to embedded mode starts
 * SphericalPlayerActivity with the path and current position, then finishes. The lifecycle methods
 * forward pause, resume and destroy to the widget, and the saved state carries the position to
 * seek to after recreation.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import com.taldarel.lyfieview.R;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.File;
import java.io.IOException;

/**
 * Plays a local video file in a VrVideoView, optionally switching to a requested display mode
 * and returning to the spherical player when the view goes back to embedded mode.
 */
public class VideoCardboardActivity extends Activity {

    private static final String TAG = VideoCardboardActivity.class.getSimpleName();
    /**
     * Gates the logging of the query URI in getVideoIdFromFilePath.
     */
    private static final boolean DEBUG = true;
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int SELECT_VIDEO_REQUEST = 1000;
    private static final String EXTRA_LOCAL_ONLY = "android.intent.extra.LOCAL_ONLY";

    /**
     * Public codes returned by getLoadVideoStatus so callers can tell whether loading has finished
     * and how.
     */
    public static final int LOAD_VIDEO_STATUS_UNKNOWN = 0;
    public static final int LOAD_VIDEO_STATUS_SUCCESS = 1;
    public static final int LOAD_VIDEO_STATUS_ERROR = 2;
    /**
     * Starts as UNKNOWN and is set to SUCCESS or ERROR by the load's outcome.
     */
    private int loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;

    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_IS_PAUSED = "isPaused";

    /**
     * Created by the layout in onCreate; every lifecycle method and callback below assumes it is
     * non-null.
     */
    protected VrVideoView videoWidgetView;
    private Uri fileUri;
    private VrVideoView.Options videoOptions = new VrVideoView.Options();
    private VideoLoaderTask backgroundVideoLoaderTask;
    /**
     * Static, so it is shared by all instances of this activity; each onCreate with a bundle
     * overwrites it, and onDisplayModeChanged reads it back when handing off to the player.
     */
    private static String mSourceFilePath = null;

    private boolean mNoCustomize = false;
    private boolean isTouch = false;
    private boolean mBackMain = false;
    private boolean mBackFBPlayer = false;
    /**
     * Position handed over by the caller; it is sought to only when a fullscreen mode is requested
     * in onLoadSuccess.
     */
    private int mProgressTime;
    /**
     * Compared against VrVideoView.DisplayMode constants; the default 0, or any other value,
     * leaves the widget's display mode unchanged after load.
     */
    private int mRequireDisplayMode = 0;
    private static boolean mExited = false;

    /**
     * Stays UNKNOWN until a listener callback or an IOException in the loader sets SUCCESS or
     * ERROR.
     */
    public int getLoadVideoStatus() {
        return loadVideoStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gvr_main_layout);

        videoWidgetView = (VrVideoView) findViewById(R.id.video_view);
        // The listener is installed before any load starts, so the load callbacks always reach it.
        videoWidgetView.setEventListener(new ActivityEventListener());
        videoWidgetView.setStereoModeButtonEnabled(false);
        videoWidgetView.setFullscreenButtonEnabled(false);
        videoWidgetView.setInfoButtonEnabled(false);

        // Reset on each creation so a status from an earlier load is not reported for this one.
        loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;
        mExited = false;

        // Read the video path and playback options passed by the caller
        Bundle bundle = getIntent().getBundleExtra("bundle_video");
        // Without the bundle nothing is loaded, and the status stays UNKNOWN.
        if (bundle != null) {
            mSourceFilePath = bundle.getString("path");
            // Missing keys read as false or 0, which means no hand-back to the player and no
            // display-mode switch.
            mBackMain = bundle.getBoolean("main");
            mBackFBPlayer = bundle.getBoolean("mBackFBPlayer");
            mProgressTime = bundle.getInt("progressTime");
            mRequireDisplayMode = bundle.getInt("mRequireDisplayMode");
            Log.i(TAG, "onCreate mSourceFilePath:" + mSourceFilePath);
            Log.i(TAG, "onCreate mBackMain:" + mBackMain);
            Log.i(TAG, "onCreate  mBackFBPlayer:" + mBackFBPlayer);
            Log.i(TAG, "onCreate mProgressTime:" + mProgressTime);
            Log.i(TAG, "onCreate mRequireDisplayMode:" + mRequireDisplayMode);

            File file = new File(mSourceFilePath);
            // For a path that does not exist, no load starts and the status stays UNKNOWN, with
            // only the earlier path log to show for it.
            if (file.exists()) {
                Log.i(TAG, "media file exists");
                // Returns -1 when the file has no MediaStore row; the file itself is loaded then.
                int videoId = getVideoIdFromFilePath(mSourceFilePath, getContentResolver());
                // For example, an id of 42 gives EXTERNAL_CONTENT_URI with "/42" appended, while
                // -1 falls back to a file URI built from the path itself.
                Uri require_uri = videoId == -1 ? Uri.fromFile(file)
                        : Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(videoId));
                Log.v(TAG, "require_uri:" + require_uri);

                try {
                    // Fresh options are built per load; TYPE_MONO tells the widget the frame holds
                    // one monoscopic panorama rather than a stereo pair.
                    VrVideoView.Options options = new VrVideoView.Options();
                    options.inputType = VrVideoView.Options.TYPE_MONO;
                    if (backgroundVideoLoaderTask != null) {
                        // Cancel any task from a previous intent sent to this activity.
                        backgroundVideoLoaderTask.cancel(true);
                    }
                    backgroundVideoLoaderTask = new VideoLoaderTask();
                    backgroundVideoLoaderTask.execute(Pair.create(require_uri, options));
                    mExited = false;
                } catch (Exception e) {
                    Log.e(TAG, "player SELECT_VIDEO_REQUEST Exception:" + e.toString());
                }
            }
        } else {
            Log.e(TAG, "can not get bundle_video");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored as a long under the same key onRestoreInstanceState reads, so the position
        // survives recreation.
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Set the current playing position to the last known position of the video.
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        videoWidgetView.seekTo(progressTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause+");

        try {
            // Exceptions from the widget are logged and swallowed, so the lifecycle call still
            // completes.
            videoWidgetView.pauseRendering();
            Log.i(TAG, "onPause-");
        } catch (Exception e) {
            Log.e(TAG, "onPause Exception:" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        try {
            videoWidgetView.resumeRendering();
        } catch (Exception e) {
            Log.e(TAG, "onResume Exception:" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy+");
        try {
            // The widget is shut down before super.onDestroy so its resources are released while
            // the activity still exists.
            videoWidgetView.shutdown();
            Log.i(TAG, "onDestroy-");
        } catch (Exception e) {
            Log.e(TAG, "onDestroy Exception:" + e.toString());
        }
        super.onDestroy();
    }

    /**
     * Helper class extending VrVideoEventListener and listening to a number of VrVideoView events.
     */
    private class ActivityEventListener extends VrVideoEventListener {

        @Override
        public void onLoadSuccess() {
            loadVideoStatus = LOAD_VIDEO_STATUS_SUCCESS;
            Log.i(TAG, "Sucessfully loaded video " + videoWidgetView.getDuration());
            // The display-mode switch and the seek happen only when the caller asked to return to
            // the player afterwards.
            if (mBackFBPlayer) {
                Log.i(TAG, "Sucessfully loaded video check require DisplayMode");
                if (mRequireDisplayMode == VrVideoView.DisplayMode.FULLSCREEN_STEREO) {
                    Log.i(TAG, "require DisplayMode is cardboard view");
                    videoWidgetView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_STEREO);
                    // The seek comes after the mode switch. A mode value other than the two
                    // fullscreen ones skips both, so playback keeps its default position.
                    videoWidgetView.seekTo(mProgressTime);
                } else if (mRequireDisplayMode == VrVideoView.DisplayMode.FULLSCREEN_MONO) {
                    Log.i(TAG, "require DisplayMode is full screen");
                    videoWidgetView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_MONO);
                    videoWidgetView.seekTo(mProgressTime);
                }
            }
        }

        @Override
        public void onLoadError(String errorMessage) {
            loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
            Log.e(TAG, "Error loading video: " + errorMessage);
        }

        @Override
        public void onCompletion() {
            // On reaching the end, the position is moved back to 0.
            videoWidgetView.seekTo(0);
        }

        @Override
        public void onDisplayModeChanged(int newDisplayMode) {
            Log.i(TAG, "onDisplayModeChanged:" + newDisplayMode);

            // The check reads the widget's current mode, and it acts only when the caller set
            // mBackFBPlayer.
            if (videoWidgetView.getDisplayMode() == VrVideoView.DisplayMode.EMBEDDED && mBackFBPlayer) {
                Log.i(TAG, "EMBEDDED and back FB Player");
                Intent intent = new Intent(VideoCardboardActivity.this, SphericalPlayerActivity.class);
                // CLEAR_TOP makes an existing SphericalPlayerActivity in the task receive this
                // intent, and any activities above it are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle_video = new Bundle();
                bundle_video.putString("path", mSourceFilePath);
                bundle_video.putInt("type", SphericalPlayerActivity.MEDIA_VIDEO);
                bundle_video.putBoolean("mBackFBPlayer", true);
                // Get the current playback position of the video.
                int progressTime = (int) videoWidgetView.getCurrentPosition();
                bundle_video.putInt("progressTime", progressTime);
                intent.putExtra("bundle_video", bundle_video);
                VideoCardboardActivity.this.startActivity(intent);
                // Finishing removes this activity, so going back does not return to the VR view.
                finish();
            }
        }
    }

    /**
     * A non-static inner class, so it works directly on the activity's videoWidgetView and
     * loadVideoStatus from the background thread.
     */
    class VideoLoaderTask extends AsyncTask<Pair<Uri, VrVideoView.Options>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<Uri, VrVideoView.Options>... fileInformation) {
            try {
                // An absent or empty argument, or a null URI, returns false without loading or
                // changing the status.
                if (fileInformation == null || fileInformation.length < 1
                        || fileInformation[0] == null || fileInformation[0].first == null) {
                    return false;
                }

                Log.d(TAG, "VideoLoaderTask loadVideo:");
                // Load the video off the UI thread.
                videoWidgetView.loadVideo(fileInformation[0].first, fileInformation[0].second);
            } catch (IOException e) {
                // Only an IOException is caught; it marks the status ERROR here, because the
                // listener's onLoadError may not be the path that reports it.
                loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
                Log.e(TAG, "Could not open video: " + e);
            }

            return true;
        }

    }

    /**
     * Looks up the MediaStore _ID of an external video whose DATA column matches filePath with SQL
     * LIKE and takes the first row. Because the path is passed without escaping, a '%' or '_' in
     * it acts as a wildcard. Any failure, including no match or a null cursor, is logged and
     * returns -1.
     */
    private int getVideoIdFromFilePath(String filePath, ContentResolver contentResolver) {
        int videoId = -1;
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        if (DEBUG) {
            Log.d(TAG, "videosUri = " + videosUri.toString());
        }

        String[] projection = {MediaStore.Video.Media._ID};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    videosUri,
                    projection,
                    MediaStore.Video.Media.DATA + " LIKE ?",
                    new String[] {filePath},
                    null);
            // The result of moveToFirst is not checked. For an empty result the getInt below
            // throws, the catch handles it, and videoId stays -1.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getInt(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getVideoIdFromFilePath Exception:" + e.toString());
        } finally {
            // The finally block closes the cursor on both the success and the exception path, and
            // skips the close when the query itself returned nothing.
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "Video ID is " + videoId);
        return videoId;
    }
}
