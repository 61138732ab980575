/*
 * Wraps AppModule.provideCameraManager as a Factory, delegating each get to the module and
 * rejecting a null result.
 */
package com.taldarel.lyfieview;

import com.taldarel.lyfieview.camera.CameraManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCameraManagerFactory
    implements Factory<CameraManager> {
  private final AppModule module;

  public AppModule_ProvideCameraManagerFactory(AppModule module) {
    // Runs only with assertions enabled, so a null module otherwise shows up as an exception in
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public CameraManager get() {
    return Preconditions.checkNotNull(
        module.provideCameraManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CameraManager> create(AppModule module) {
    return new AppModule_ProvideCameraManagerFactory(module);
  }
}
