/*
 * A Dagger members injector that fills SphericalPlayerActivity's appPreferences field from a
 * Provider. create and the constructor store the provider. injectMembers rejects a null activity
 * and then asks the provider for a value on each injection. The static injectAppPreferences does
 * the same assignment without the null check.
 */
package com.taldarel.lyfieview.legacy.usbcamera;

import com.taldarel.lyfieview.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SphericalPlayerActivity_MembersInjector
        implements MembersInjector<SphericalPlayerActivity> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public SphericalPlayerActivity_MembersInjector(
      Provider<AppPreferences> appPreferencesProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider is stored and
    // fails later on first use.
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<SphericalPlayerActivity> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new SphericalPlayerActivity_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(SphericalPlayerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so the field receives whatever instance the provider's
    // scope supplies at that moment.
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectAppPreferences(
      SphericalPlayerActivity instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }
}
