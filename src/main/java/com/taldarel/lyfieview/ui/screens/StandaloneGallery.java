package com.taldarel.lyfieview.ui.screens;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.taldarel.lyfieview.ui.views.GalleryFragment;
import com.taldarel.lyfieview.util.GalleryUtils;
import com.taldarel.lyfieview.util.SystemGalleryItem;
import com.taldarel.lyfieview.util.SystemGalleryScanner;

import java.util.Collections;
import java.util.List;

/**
 * The recorder's gallery: the captured media in a GalleryFragment, filled the way ProfileFragment
 * fills it. Tapping an item opens it like the home screen's gallery does.
 */
public class StandaloneGallery extends AppCompatActivity implements OrientationManager.AutoRotation {
    private static final String TAG = StandaloneGallery.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GalleryFragment galleryFragment = new GalleryFragment();
    private Handler backgroundHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standalone_gallery);

        // Gallery scanning runs on this thread to keep it off the main thread.
        HandlerThread handlerThread = new HandlerThread(StandaloneGallery.class.getCanonicalName() + ".background");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        galleryFragment.setEventListener(item -> GalleryUtils.openSystemGalleryItem(this, item));
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.gallery_fragment_container, galleryFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanned on every return, so media deleted or added meanwhile shows. Posted, so the
        // fragment's view exists before the items arrive.
        mainHandler.post(this::refreshGallery);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backgroundHandler.getLooper().quitSafely();
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void refreshGallery() {
        final Context context = getApplicationContext();
        backgroundHandler.post(() -> new SystemGalleryScanner().getGalleryItems(context, items -> {
            Log.d(TAG, "Found media items: " + items.size());
            final List<SystemGalleryItem> syncedItems = Collections.synchronizedList(items);
            mainHandler.post(() -> galleryFragment.setItems(syncedItems));
        }));
    }
}
