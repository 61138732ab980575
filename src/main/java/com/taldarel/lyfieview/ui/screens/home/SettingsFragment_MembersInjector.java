/*
 * Fills a SettingsFragment's injected fields from two providers, one for the preferences and one
 * for the user manager. injectMembers sets both fields at once, and the static helpers set each
 * field alone. A fresh instance is fetched from the matching provider on each call.
 */
package com.taldarel.lyfieview.ui.screens.home;

import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<UserManager> userManagerProvider;

  /**
   * Provider nulls are caught only when assertions are enabled; otherwise a null provider fails
   * later, when injection calls get.
   */
  public SettingsFragment_MembersInjector(
      Provider<AppPreferences> appPreferencesProvider, Provider<UserManager> userManagerProvider) {
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<AppPreferences> appPreferencesProvider, Provider<UserManager> userManagerProvider) {
    return new SettingsFragment_MembersInjector(appPreferencesProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Rejects a null target explicitly, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appPreferences = appPreferencesProvider.get();
    instance.userManager = userManagerProvider.get();
  }

  /**
   * Sets a single field without building an injector, fetching from the given provider each time.
   */
  public static void injectAppPreferences(
      SettingsFragment instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectUserManager(
      SettingsFragment instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }
}
