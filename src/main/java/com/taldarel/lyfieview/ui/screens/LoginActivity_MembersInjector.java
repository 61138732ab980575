package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets appPreferences on a LoginActivity, taking the value from the provider on each injection.
 */
public final class LoginActivity_MembersInjector
        implements MembersInjector<LoginActivity> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public LoginActivity_MembersInjector(
      Provider<AppPreferences> appPreferencesProvider) {
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new LoginActivity_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectAppPreferences(
      LoginActivity instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }
}
