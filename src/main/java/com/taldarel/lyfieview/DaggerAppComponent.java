/*
 * Implements AppComponent by wiring AppModule's three services into per-screen member injectors. A
 * Builder collects the module, build refuses to continue without it, and the constructor runs
 * initialize once to create every provider and injector. Each service provider is wrapped in
 * DoubleCheck, so the first get calls the module and later gets reuse that result, shared by all
 * injectors. Each inject overload hands its target to the stored injector, which fills the
 * target's fields from those shared providers.
 */
package com.taldarel.lyfieview;

import com.taldarel.lyfieview.camera.CameraManager;
import com.taldarel.lyfieview.data.AppPreferences;
import com.taldarel.lyfieview.data.UserManager;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity_MembersInjector;
import com.taldarel.lyfieview.ui.screens.LoginActivity;
import com.taldarel.lyfieview.ui.screens.LoginActivity_MembersInjector;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.RecorderActivity_MembersInjector;
import com.taldarel.lyfieview.ui.screens.SplashActivity;
import com.taldarel.lyfieview.ui.screens.SplashActivity_MembersInjector;
import com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity_MembersInjector;
import com.taldarel.lyfieview.ui.screens.home.ProfileFragment;
import com.taldarel.lyfieview.ui.screens.home.ProfileFragment_MembersInjector;
import com.taldarel.lyfieview.ui.screens.home.SettingsFragment;
import com.taldarel.lyfieview.ui.screens.home.SettingsFragment_MembersInjector;
import com.taldarel.lyfieview.util.UsbEventReceiverActivity;
import com.taldarel.lyfieview.util.UsbEventReceiverActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * The three Provider fields are scoped; after the first call each returns the same instance
   * every time.
   */
  private Provider<AppPreferences> provideAppPreferencesProvider;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private Provider<CameraManager> provideCameraManagerProvider;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  private MembersInjector<RecorderActivity> recorderActivityMembersInjector;

  private Provider<UserManager> provideUserManagerProvider;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private MembersInjector<SphericalPlayerActivity>
      sphericalPlayerActivityMembersInjector;

  private MembersInjector<ProfileFragment> profileFragmentMembersInjector;

  private MembersInjector<UsbEventReceiverActivity>
      usbEventReceiverActivityMembersInjector;

  /**
   * Reachable only through Builder.build, which has already checked that appModule was set.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is assigned before the injectors that take it, because create
   * receives the field's value at that moment; moving an injector above its provider would hand it
   * null.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider caches the first result, so for example HomeActivity and
    // RecorderActivity receive the same CameraManager object.
    this.provideAppPreferencesProvider =
        DoubleCheck.provider(AppModule_ProvideAppPreferencesFactory.create(builder.appModule));

    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(provideAppPreferencesProvider);

    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(provideAppPreferencesProvider);

    this.provideCameraManagerProvider =
        DoubleCheck.provider(AppModule_ProvideCameraManagerFactory.create(builder.appModule));

    // HomeActivity takes two providers, camera first and preferences second, matching the create
    // signature's order.
    this.homeActivityMembersInjector =
        HomeActivity_MembersInjector.create(
            provideCameraManagerProvider, provideAppPreferencesProvider);

    this.recorderActivityMembersInjector =
        RecorderActivity_MembersInjector.create(
            provideCameraManagerProvider, provideAppPreferencesProvider);

    this.provideUserManagerProvider =
        DoubleCheck.provider(AppModule_ProvideUserManagerFactory.create(builder.appModule));

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(
            provideAppPreferencesProvider, provideUserManagerProvider);

    this.sphericalPlayerActivityMembersInjector =
        SphericalPlayerActivity_MembersInjector.create(provideAppPreferencesProvider);

    this.profileFragmentMembersInjector =
        ProfileFragment_MembersInjector.create(
            provideUserManagerProvider, provideAppPreferencesProvider);

    // The USB receiver needs only the camera service, not preferences or user data.
    this.usbEventReceiverActivityMembersInjector =
        UsbEventReceiverActivity_MembersInjector.create(provideCameraManagerProvider);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    homeActivityMembersInjector.injectMembers(homeActivity);
  }

  @Override
  public void inject(RecorderActivity recorderActivity) {
    recorderActivityMembersInjector.injectMembers(recorderActivity);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(SphericalPlayerActivity sphericalPlayerActivity) {
    sphericalPlayerActivityMembersInjector.injectMembers(sphericalPlayerActivity);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    profileFragmentMembersInjector.injectMembers(profileFragment);
  }

  @Override
  public void inject(UsbEventReceiverActivity usbEventReceiverActivity) {
    usbEventReceiverActivityMembersInjector.injectMembers(usbEventReceiverActivity);
  }

  /**
   * No injector is stored for this type; the no-op injector leaves the activity untouched, so it
   * gets nothing from the graph.
   */
  @Override
  public void inject(PhotoFilterActivity photoFilterActivity) {
    MembersInjectors.<PhotoFilterActivity>noOp().injectMembers(photoFilterActivity);
  }

  /**
   * Collects the module before construction; calling appModule twice keeps the last module passed.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails fast with an IllegalStateException naming AppModule when appModule was never called.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Rejects a null module at once, so build's later check only catches a missing call.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
