/*
 * Fills ProfileFragment's userManager and appPreferences fields from two providers given at
 * construction. injectMembers rejects a null fragment and then sets both fields. The two static
 * methods set one field each and do not check the instance for null.
 */
package com.taldarel.lyfieview.ui.screens.home;

import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public ProfileFragment_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    // These asserts only take effect when Java assertions are on. Otherwise a null provider shows
    // up only at the first injection.
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
    assert appPreferencesProvider != null;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<UserManager> userManagerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new ProfileFragment_MembersInjector(userManagerProvider, appPreferencesProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers are queried again on every call, so each injection stores whatever value they
    // supply at that moment.
    instance.userManager = userManagerProvider.get();
    instance.appPreferences = appPreferencesProvider.get();
  }

  public static void injectUserManager(
      ProfileFragment instance, Provider<UserManager> userManagerProvider) {
    instance.userManager = userManagerProvider.get();
  }

  public static void injectAppPreferences(
      ProfileFragment instance, Provider<AppPreferences> appPreferencesProvider) {
    instance.appPreferences = appPreferencesProvider.get();
  }
}
