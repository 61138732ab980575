/*
 * Bootstraps the app process: loads a native image library when the class loads, installs multidex
 * before onCreate, then in onCreate starts crash reporting, analytics, messaging, deep-link and
 * Facebook SDKs, builds the three shared services and the injection component, loads the FFmpeg
 * binary and fetches remote config. A camera listener registered with CameraManager records
 * connection times and switches screen orientation as a USB camera attaches or detaches. Screens
 * reach the component through getComponent, which casts the application context.
 */
package com.taldarel.lyfieview;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;
import com.taldarel.lyfieview.ui.OrientationManager;
import com.esp.android.usb.camera.core.USBMonitor;
import com.facebook.FacebookSdk;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.segment.analytics.Analytics;
import com.squareup.leakcanary.LeakCanary;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.Date;

public class LyfieApplication extends Application {
    private static final String TAG = LyfieApplication.class.getSimpleName();

    static {
        // Runs once when the class loads, before any instance code; if the library cannot be
        // found, an UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("NativeImageProcessor");
    }

    private AppComponent appComponent;
    private AppPreferences appPreferences;
    private OrientationManager orientationManager;
    /**
     * Reads appPreferences and orientationManager, which are assigned only in onCreate; the
     * listener is added after both exist, so its callbacks see non-null fields.
     */
    private CameraManager.EventListener cameraManagerEventListener = new CameraManager.EventListener() {
        @Override
        public void onCameraConnectionStateChange(@NonNull CameraManager.CameraConnectionState newState, @NonNull USBMonitor.UsbControlBlock deviceControlBlock) {
            // Only CONNECTED stores a timestamp and reverses orientation; every other state
            // restores the normal orientation.
            if (newState == CameraManager.CameraConnectionState.CONNECTED) {
                Log.d(TAG, "Camera is now connected");
                appPreferences.setLastCameraConnectionTime(new Date());
                orientationManager.setOrientationReversed(true);
            } else {
                Log.d(TAG, "Camera is now disconnected");
                orientationManager.setOrientationReversed(false);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes in secondary dex files can load once onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The heap-analysis process LeakCanary spawns also runs onCreate; returning here skips all
        // setup there, so appComponent stays null in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        LeakCanary.install(this);
        Fabric.with(this, new Crashlytics(), new Answers());

        Analytics analytics = new Analytics.Builder(LyfieApplication.this, getResources().getString(R.string.segment_com_write_key))
                .trackApplicationLifecycleEvents()
                .recordScreenViews()
                .build();
        Analytics.setSingletonInstance(analytics);

        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.interccom_app_id));
        Branch.getAutoInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Persistence has to be enabled before any other use of the database instance, which is
        // why this precedes UserManager's construction.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        orientationManager = new OrientationManager();
        registerActivityLifecycleCallbacks(orientationManager.getLifecycleCallbacks());

        appPreferences = new AppPreferences(getSharedPreferences());
        final UserManager userManager = new UserManager(FirebaseAuth.getInstance(), FirebaseDatabase.getInstance());
        CameraManager cameraManager = new CameraManager(LyfieApplication.this);
        // The listener is added before scanning starts so no connection event from the scan goes
        // unobserved.
        cameraManager.addEventListener(cameraManagerEventListener);
        cameraManager.startScanning();

        // Built after all three services exist, since AppModule's constructor takes them directly.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(appPreferences, cameraManager, userManager))
                .build();

        FFmpeg ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            // Loading runs asynchronously; the handler only logs each stage and nothing here waits
            // on the outcome.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.d(TAG, "FFmpeg load onFailure");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "FFmpeg load onSuccess");
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "FFmpeg load onStart");
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "FFmpeg load onFinish");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Raised when the device cannot run the FFmpeg binary; it is printed and startup
            // continues.
            e.printStackTrace();
        }

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults give getLong a value when the fetch fails or nothing has been activated yet.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_camera_defaults);

        // Runs on completion whether or not the fetch succeeded; on failure the values read below
        // come from earlier activated data or the defaults.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mFirebaseRemoteConfig.activateFetched();
            } else {
                Log.d(TAG, "Cannot get fps settings: ");
            }

            long cameraInitTimeout = mFirebaseRemoteConfig.getLong("camera_init_timeout");
            long fpsTimeOut = mFirebaseRemoteConfig.getLong("fps_timeout");

            appPreferences.setCameraInitTimeOut(fpsTimeOut);
            appPreferences.setCameraPersistentTimeOut(cameraInitTimeout);

            Log.d(TAG, "FPS remote setting: " + fpsTimeOut);
        });
    }

    /**
     * Requires a context whose application is LyfieApplication, otherwise the cast throws; in the
     * LeakCanary analyzer process it returns null because onCreate returned early.
     */
    public static AppComponent getComponent(Context context) {
        return ((LyfieApplication) context.getApplicationContext()).appComponent;
    }

    private SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE limits the file to this app; any code reading these preferences must use
        // the same file name.
        return getSharedPreferences("com.taldarel.lyfieview", Context.MODE_PRIVATE);
    }
}
