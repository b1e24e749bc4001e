/*
 * Dagger factory for ButterApiService. Each get asks its providers for an Api and the
 * GMRAppPreferences and passes both to AppModule.provideService, so every call builds a new
 * service from the session keys stored at that moment.
 */
package com.ixsarex.getmerated.config;

import com.ixsarex.getmerated.api.Api;
import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.bo.GMRAppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideServiceFactory implements Factory<ButterApiService> {
  private final AppModule module;

  private final Provider<Api> apiProvider;

  private final Provider<GMRAppPreferences> prefsProvider;

  public AppModule_ProvideServiceFactory(
      AppModule module, Provider<Api> apiProvider, Provider<GMRAppPreferences> prefsProvider) {
    assert module != null;
    this.module = module;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ButterApiService get() {
    // A null from provideService ends in a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideService(apiProvider.get(), prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ButterApiService> create(
      AppModule module, Provider<Api> apiProvider, Provider<GMRAppPreferences> prefsProvider) {
    return new AppModule_ProvideServiceFactory(module, apiProvider, prefsProvider);
  }
}
