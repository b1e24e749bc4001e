/*
 * Supplies GMRAppPreferences by calling the module's providePrefs on every get() and rejecting a
 * null result; nothing is cached, so DaggerAppComponent.getPrefs goes back to the module on each
 * call.
 */
package com.ixsarex.getmerated.config;

import com.ixsarex.getmerated.bo.GMRAppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePrefsFactory implements Factory<GMRAppPreferences> {
  private final AppModule module;

  public AppModule_ProvidePrefsFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public GMRAppPreferences get() {
    return Preconditions.checkNotNull(
        module.providePrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GMRAppPreferences> create(AppModule module) {
    return new AppModule_ProvidePrefsFactory(module);
  }
}
