/*
 * Adapts AppModule.provideAppPreferences to a Factory, calling the module on each get and throwing
 * if it hands back null.
 */
package com.taldarel.lyfieview;

import com.taldarel.lyfieview.data.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppPreferencesFactory
    implements Factory<AppPreferences> {
  private final AppModule module;

  public AppModule_ProvideAppPreferencesFactory(AppModule module) {
    // Checked only when assertions are enabled; otherwise a null module fails at the first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public AppPreferences get() {
    return Preconditions.checkNotNull(
        module.provideAppPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppPreferences> create(AppModule module) {
    return new AppModule_ProvideAppPreferencesFactory(module);
  }
}
