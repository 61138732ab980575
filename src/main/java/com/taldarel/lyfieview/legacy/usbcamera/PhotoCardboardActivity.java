/*
 * Shows a single image file in a VR panorama widget. onCreate reads a file path from the
 * "bundle_photo" extra and, if the file exists, starts an ImageLoaderTask. The task decodes the
 * image on a worker thread and hands the bitmap to the widget on the UI thread.
 * ActivityEventListener switches the widget to fullscreen stereo once loading succeeds. When the
 * widget falls back to embedded mode, the listener reopens the same path in
 * SphericalPlayerActivity and finishes this activity. Rendering follows the activity's pause and
 * resume, and onDestroy shuts the widget down and cancels the task.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;

import com.taldarel.lyfieview.R;
import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoCardboardActivity extends AppCompatActivity {
    private static final String TAG = PhotoCardboardActivity.class.getSimpleName();
    private VrPanoramaView panoWidgetView = null;
    /**
     * One options object shared with the loader; its input type is set before the load starts, and
     * the same instance travels to the background task inside the Pair.
     */
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
    /**
     * Set to true or false only by the widget's load callbacks below; it stays false until a load
     * outcome is reported.
     */
    public boolean loadImageSuccessful;
    /**
     * Kept so a load still running can be cancelled when a new one starts or when the activity is
     * destroyed.
     */
    private ImageLoaderTask backgroundImageLoaderTask = null;

    private String mFilePath = null;

    private boolean mBackMain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_cardboard);
        panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);

        panoWidgetView.setEventListener(new ActivityEventListener());
        // The widget's built-in buttons are hidden, so display-mode changes come only from the
        // listener below and from the widget itself.
        panoWidgetView.setStereoModeButtonEnabled(false);
        panoWidgetView.setFullscreenButtonEnabled(false);
        panoWidgetView.setInfoButtonEnabled(false);

        Intent intent = getIntent();
        Bundle bundle;
        bundle=intent.getBundleExtra("bundle_photo");

        if( bundle != null) {
            mFilePath = bundle.getString("path");
            mBackMain = bundle.getBoolean("main");
            Log.d(TAG, "File path: " + mFilePath);
            final File file = new File(mFilePath);
            if (file.exists()) {
                Log.d(TAG, "File exist");
                try {
                    // TYPE_MONO makes the widget treat the whole bitmap as one panorama rather
                    // than as a stacked stereo pair.
                    panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
                    if (backgroundImageLoaderTask != null) {
                        // Cancel any task from a previous loading.
                        backgroundImageLoaderTask.cancel(true);
                    }
                    // Load the bitmap in a background thread to avoid blocking the UI thread.
                    backgroundImageLoaderTask = new ImageLoaderTask();
                    // The file is wrapped as a file Uri together with the options; doInBackground
                    // turns the Uri back into a path with getPath.
                    backgroundImageLoaderTask.execute(Pair.create(Uri.fromFile(file), panoOptions));

                } catch (Exception e) {
                    Log.e(TAG, "player SELECT_PHOTO_REQUEST Exception:" + e.toString());
                }
            }

        }
    }

    @Override
    protected void onPause() {
        // Rendering is paused before the superclass call so the widget stops drawing before the
        // activity is paused.
        panoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the 3D rendering.
        panoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // Destroy the widget and free memory.
        panoWidgetView.shutdown();
        // The task is cancelled after the widget is shut down; the isCancelled check inside the
        // task keeps a late bitmap from reaching the dead widget.
        if (backgroundImageLoaderTask != null) {
            backgroundImageLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    private class ActivityEventListener extends VrPanoramaEventListener {
        @Override
        public void onLoadSuccess() {
            loadImageSuccessful = true;
            // Once the bitmap is in the widget, the view switches straight to the side-by-side
            // stereo viewer mode.
            panoWidgetView.setDisplayMode(VrPanoramaView.DisplayMode.FULLSCREEN_STEREO);
        }

        @Override
        public void onLoadError(String errorMessage) {
            loadImageSuccessful = false;
            Log.e(TAG, "Error loading pano: " + errorMessage);
        }

        @Override
        public void onDisplayModeChanged(int newDisplayMode) {
            Log.i(TAG, "onDisplayModeChanged:" + newDisplayMode);
            // Only a change back to embedded mode leaves this screen: the same file is passed to
            // SphericalPlayerActivity as a photo, under the "bundle_video" key that the player
            // reads.
            if(panoWidgetView.getDisplayMode() == VrPanoramaView.DisplayMode.EMBEDDED)
            {
                Intent i = new Intent(PhotoCardboardActivity.this, SphericalPlayerActivity.class);
                // With CLEAR_TOP, if the player is already in the task, every activity above it,
                // this one included, is cleared instead of a second player being stacked on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("path", mFilePath);
                bundle.putInt("type", SphericalPlayerActivity.MEDIA_PHOTO);
                i.putExtra("bundle_video", bundle);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * The Boolean result is false when the input is missing or the file cannot be opened or read,
     * and true otherwise.
     */
    class ImageLoaderTask extends AsyncTask<Pair<Uri, VrPanoramaView.Options>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<Uri, VrPanoramaView.Options>... fileInformation) {
            Boolean result = false;
            // Guards against a null or empty varargs array, a null Pair, or a Pair without a Uri
            // before anything is dereferenced.
            if (fileInformation == null || fileInformation.length < 1
                    || fileInformation[0] == null || fileInformation[0].first == null) {
                Log.e(TAG, "Invalid file information");
                result = false;
                return result;
            } else {
                result = true;
            }

            InputStream istr = null;
            try {
                Log.d(TAG, "--- "+fileInformation[0].first.getPath());
                // Works only because the Uri was built with Uri.fromFile, so its path is a plain
                // file-system path.
                istr = new FileInputStream(new File(fileInformation[0].first.getPath()));
                final VrPanoramaView.Options panoOptions = fileInformation[0].second;
                // decodeStream reads the whole stream before returning, so closing the stream in
                // the finally block cannot affect the bitmap.
                final Bitmap bitmap = BitmapFactory.decodeStream(istr);
                // The panorama widget is called from the UI thread, and doInBackground runs on a
                // worker thread. A task cancelled in onDestroy leaves the shut-down widget alone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            panoWidgetView.loadImageFromBitmap(bitmap, panoOptions);
                        }
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "Could not load file: " + e);
                result = false;
                return result;
            } finally {
                try {
                    if (istr != null){
                        istr.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Could not close input stream: " + e);
                }
            }
            return result;
        }
    }
}
