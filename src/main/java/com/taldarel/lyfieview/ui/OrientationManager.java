package com.taldarel.lyfieview.ui;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * This class listens for Activity lifecycle changes and will set the orientation for any activity implementing the
 * OrientationManager.AutoRotation interface.
 */
public class OrientationManager {
    private static final String TAG = OrientationManager.class.getSimpleName();

    /**
     * Whether the requested PORTRAIT and LANDSCAPE orientations are replaced by their reversed counterparts.
     */
    private boolean orientationReversed = false;

    /**
     * Weak so a finished activity is not kept alive. Null until the first resume.
     */
    @Nullable
    private WeakReference<Activity> currentActivity = null;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "Current activity is now: " + activity.getClass().getSimpleName());
            // Every resumed activity becomes current, AutoRotation or not, so
            // setOrientationReversed targets the foreground one.
            OrientationManager.this.currentActivity = new WeakReference<>(activity);
            setOrientationForActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Retrieve the lifecycle callbacks. These should be registered to the host application.
     *
     * @return the lifecycle callbacks.
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /**
     * Determine whether the orientations are reversed.
     *
     * @return true if the orientations are reversed, false otherwise.
     */
    public boolean isOrientationReversed() {
        return orientationReversed;
    }

    /**
     * Set whether the orientations are reversed and apply it to the current activity.
     *
     * @param orientationReversed whether the orientations are reversed.
     */
    public void setOrientationReversed(boolean orientationReversed) {
        this.orientationReversed = orientationReversed;
        // The flag is stored even with no live activity and takes effect at the next resume.
        Activity activity = this.currentActivity != null ? this.currentActivity.get() : null;
        if (activity != null) {
            setOrientationForActivity(activity);
        }
    }

    private void setOrientationForActivity(@NonNull Activity activity) {
        // Activities not implementing AutoRotation keep whatever orientation they already have.
        if (activity instanceof AutoRotation) {
            int defaultOrientation = ((AutoRotation) activity).desiredOrientation();
            // Validated before reversing, so any other value throws during onActivityResumed.
            if (!(defaultOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || defaultOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                throw new IllegalArgumentException("Only supporting orientations PORTRAIT and LANDSCAPE");
            }
            if (isOrientationReversed()) {
                defaultOrientation = reversedOrientation(defaultOrientation);
            }
            Log.d(TAG, "Setting orientation for " + activity.getClass().getSimpleName() + " to: " + defaultOrientation);
            activity.setRequestedOrientation(defaultOrientation);
        }
    }

    /**
     * PORTRAIT becomes REVERSE_PORTRAIT and LANDSCAPE becomes REVERSE_LANDSCAPE. The default
     * branch cannot be reached from setOrientationForActivity, which validates first.
     */
    private int reversedOrientation(int defaultOrientation) {
        switch (defaultOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                throw new IllegalArgumentException("Only supporting orientations PORTRAIT and LANDSCAPE");
        }
    }

    /**
     * Activities implementing this interface will be automatically rotated when they appear.
     */
    public interface AutoRotation {
        /**
         * Determines the rotation desired. Must be equal to either  PORTRAIT or LANDSCAPE.
         *
         * @return the desired orientation.
         */
        int desiredOrientation();
    }
}
