/*
 * Fills the two injected fields of HomeActivity from providers supplied at construction.
 * injectMembers first checks the instance for null, then asks each provider for a value and stores
 * it. The two static methods each set one field from a given provider and skip the null check.
 */
package com.taldarel.lyfieview.ui.screens.home;

import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector
    implements MembersInjector<HomeActivity> {
  private final Provider<CameraManager> cameraManagerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public HomeActivity_MembersInjector(
      Provider<CameraManager> cameraManagerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // The asserts only run when Java assertions are enabled, so otherwise a null provider surfaces
    // later as a NullPointerException on get.
    assert cameraManagerProvider != null;
    this.cameraManagerProvider = cameraManagerProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<CameraManager> cameraManagerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new HomeActivity_MembersInjector(cameraManagerProvider, appPreferencesProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call reads both providers again, so each injection receives whatever values those
    // providers hand out at that moment.
    instance.cameraManager = cameraManagerProvider.get();
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectCameraManager(
      HomeActivity instance, Provider<CameraManager> cameraManagerProvider) {
    instance.cameraManager = cameraManagerProvider.get();
  }

  public static void injectAppPreferences(
      HomeActivity instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }
}
