/*
 * Declares the app's injection graph: one inject overload per screen or fragment whose fields must
 * be filled from the singletons AppModule supplies. A screen gets the built component and passes
 * itself to the matching overload; PhotoFilterActivity has an overload, but its implementation
 * fills no fields.
 */
package com.taldarel.lyfieview;

import com.taldarel.lyfieview.legacy.usbcamera.SphericalPlayerActivity;
import com.taldarel.lyfieview.ui.screens.LoginActivity;
import com.taldarel.lyfieview.ui.screens.RecorderActivity;
import com.taldarel.lyfieview.ui.screens.SplashActivity;
import com.taldarel.lyfieview.ui.screens.filter.PhotoFilterActivity;
import com.taldarel.lyfieview.ui.screens.home.HomeActivity;
import com.taldarel.lyfieview.ui.screens.home.ProfileFragment;
import com.taldarel.lyfieview.ui.screens.home.SettingsFragment;
import com.taldarel.lyfieview.util.UsbEventReceiverActivity;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope ties each scoped provider to one instance for the life of a built component.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(SphericalPlayerActivity sphericalPlayerActivity);

    void inject(LoginActivity loginActivity);

    void inject(RecorderActivity recorderActivity);

    void inject(SplashActivity splashActivity);

    void inject(PhotoFilterActivity photoFilterActivity);

    void inject(HomeActivity homeActivity);

    void inject(ProfileFragment profileFragment);

    void inject(SettingsFragment settingsFragment);

    void inject(UsbEventReceiverActivity usbEventReceiverActivity);
}
