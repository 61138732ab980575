/*
 * Supplies the three app-wide services to the injection graph by returning instances built
 * elsewhere and passed into the constructor, so the module creates nothing itself.
 */
package com.taldarel.lyfieview;

import android.support.annotation.NonNull;

import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    private final CameraManager cameraManager;
    private final UserManager userManager;
    private final AppPreferences appPreferences;

    /**
     * All three arguments are expected non-null; a null would only surface later, when a factory's
     * get rejects the provided value.
     */
    public AppModule(@NonNull AppPreferences appPreferences, @NonNull CameraManager cameraManager, @NonNull UserManager userManager) {
        this.cameraManager = cameraManager;
        this.userManager = userManager;
        this.appPreferences = appPreferences;
    }

    /**
     * Every call returns the same object already held here; the Singleton scope adds caching on
     * the component side.
     */
    @Provides
    @Singleton
    public CameraManager provideCameraManager() {
        return cameraManager;
    }

    @Provides
    @Singleton
    public UserManager provideUserManager() {
        return userManager;
    }

    @Provides
    @Singleton
    public AppPreferences provideAppPreferences(){
        return appPreferences;
    }
}
