package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets appPreferences on a SplashActivity, taking the value from the provider on each injection.
 */
public final class SplashActivity_MembersInjector
        implements MembersInjector<SplashActivity> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public SplashActivity_MembersInjector(
      Provider<AppPreferences> appPreferencesProvider) {
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new SplashActivity_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectAppPreferences(
      SplashActivity instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }
}
