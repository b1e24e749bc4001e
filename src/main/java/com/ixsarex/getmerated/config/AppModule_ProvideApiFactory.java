/*
 * Dagger factory that builds the Api on each get. It asks its two providers for a Gson and an
 * OkHttpClient and passes them to AppModule.provideApi.
 */
package com.ixsarex.getmerated.config;

import com.google.gson.Gson;
import com.ixsarex.getmerated.api.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideApiFactory implements Factory<Api> {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideApiFactory(
      AppModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    // These asserts only check when the JVM runs with assertions enabled.
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public Api get() {
    // checkNotNull turns a null from provideApi into a NullPointerException with this message, so
    // null is never handed on.
    return Preconditions.checkNotNull(
        module.provideApi(gsonProvider.get(), clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Api> create(
      AppModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideApiFactory(module, gsonProvider, clientProvider);
  }
}
