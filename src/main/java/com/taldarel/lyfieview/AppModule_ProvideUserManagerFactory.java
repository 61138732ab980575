/*
 * Exposes AppModule.provideUserManager through a Factory whose get calls the module every time and
 * refuses null.
 */
package com.taldarel.lyfieview;

import com.taldarel.lyfieview.data.UserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideUserManagerFactory
    implements Factory<UserManager> {
  private final AppModule module;

  public AppModule_ProvideUserManagerFactory(AppModule module) {
    // Effective only with assertions on; without them a null module fails on the first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public UserManager get() {
    return Preconditions.checkNotNull(
        module.provideUserManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserManager> create(AppModule module) {
    return new AppModule_ProvideUserManagerFactory(module);
  }
}
