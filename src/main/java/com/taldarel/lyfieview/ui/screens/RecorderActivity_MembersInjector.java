/*
 * Fills the two dependency fields of a RecorderActivity from providers given at construction.
 * create and the constructor only store the providers. injectMembers asks each provider for a
 * value at call time and writes it into the activity, the camera manager first. The two static
 * helpers each set one field from a provider passed in directly, with no null check on the
 * instance.
 */
package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecorderActivity_MembersInjector implements MembersInjector<RecorderActivity> {
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<CameraManager> cameraManagerProvider;

    /**
     * Parameters come camera manager first, then preferences. The null checks are assert
     * statements, so they run only when the JVM has assertions enabled.
     */
    public RecorderActivity_MembersInjector(Provider<CameraManager> cameraManagerProvider, Provider<AppPreferences> appPreferencesProvider) {
        assert cameraManagerProvider != null;
        this.cameraManagerProvider = cameraManagerProvider;
        assert appPreferencesProvider != null;
        this.appPreferencesProvider = appPreferencesProvider;
    }

    public static MembersInjector<RecorderActivity> create(Provider<CameraManager> cameraManagerProvider, Provider<AppPreferences> appPreferencesProvider) {
        return new RecorderActivity_MembersInjector(cameraManagerProvider, appPreferencesProvider);
    }

    public void injectMembers(RecorderActivity instance) {
        // A null activity is rejected here, before any provider's get is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.cameraManager = this.cameraManagerProvider.get();
        instance.appPreferences = this.appPreferencesProvider.get();
    }

    public static void injectCameraManager(RecorderActivity instance, Provider<CameraManager> cameraManagerProvider) {
        instance.cameraManager = cameraManagerProvider.get();
    }

    public static void injectAppPreferences(RecorderActivity instance, Provider<AppPreferences> appPreferencesProvider) {
        instance.appPreferences = appPreferencesProvider.get();
    }
}
