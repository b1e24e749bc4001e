/*
 * Supplies an AdvertiseManager to the dependency graph: each get() takes a Context from the
 * injected provider and passes it to the module's provideAdvertiseManager. A null result from the
 * module is rejected by checkNotNull instead of being returned.
 */
package com.ixsarex.getmerated.config;

import android.content.Context;

import com.ixsarex.getmerated.utils.AdvertiseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAdvertiseManagerFactory
    implements Factory<AdvertiseManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAdvertiseManagerFactory(
      AppModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdvertiseManager get() {
    // No caching happens here, so each call asks the module again; DaggerAppComponent adds caching
    // by wrapping this factory in DoubleCheck.
    return Preconditions.checkNotNull(
        module.provideAdvertiseManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AdvertiseManager> create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideAdvertiseManagerFactory(module, contextProvider);
  }
}
