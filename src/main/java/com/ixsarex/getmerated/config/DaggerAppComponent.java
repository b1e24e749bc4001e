/*
 * Builds the app's object graph from one AppModule and injects fields into
 * GetMeRatedFragmentActivity, GetMeRatedFragment and BillingActivity. The Builder must receive a
 * module before build(), and the constructor then wires all providers once in initialize. The
 * inject methods and getPrefs reuse those providers for the component's lifetime. Gson,
 * OkHttpClient, Api and AdvertiseManager are wrapped in DoubleCheck, so each is created at most
 * once per component, while prefs, the service and the context are provided afresh on each
 * request.
 */
package com.ixsarex.getmerated.config;

import android.content.Context;

import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity_MembersInjector;
import com.ixsarex.getmerated.GetMeRatedFragment_MembersInjector;
import com.ixsarex.getmerated.activities.BillingActivity;
import com.ixsarex.getmerated.activities.BillingActivity_MembersInjector;
import com.ixsarex.getmerated.api.Api;
import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.utils.AdvertiseManager;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideClientProvider;

  private Provider<Api> provideApiProvider;

  private Provider<GMRAppPreferences> providePrefsProvider;

  private Provider<ButterApiService> provideServiceProvider;

  private Provider<Context> provideContextProvider;

  private Provider<AdvertiseManager> provideAdvertiseManagerProvider;

  private MembersInjector<GetMeRatedFragmentActivity> getMeRatedFragmentActivityMembersInjector;

  private MembersInjector<GetMeRatedFragment> getMeRatedFragmentMembersInjector;

  private MembersInjector<BillingActivity> billingActivityMembersInjector;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is assigned before any factory that takes it, for example Gson
   * and the client before Api, and Api and prefs before the service, otherwise null providers
   * would be handed to those factories.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideGsonProvider =
        DoubleCheck.provider(AppModule_ProvideGsonFactory.create(builder.appModule));
    this.provideClientProvider =
        DoubleCheck.provider(AppModule_ProvideClientFactory.create(builder.appModule));
    this.provideApiProvider =
        DoubleCheck.provider(
            AppModule_ProvideApiFactory.create(
                builder.appModule, provideGsonProvider, provideClientProvider));
    this.providePrefsProvider = AppModule_ProvidePrefsFactory.create(builder.appModule);
    // Not wrapped in DoubleCheck, so every injection gets its value through the service factory
    // again rather than a shared instance.
    this.provideServiceProvider =
        AppModule_ProvideServiceFactory.create(
            builder.appModule, provideApiProvider, providePrefsProvider);
    this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);
    this.provideAdvertiseManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideAdvertiseManagerFactory.create(
                builder.appModule, provideContextProvider));
    // All three injectors share the same service and AdvertiseManager providers; only
    // BillingActivity also receives the cached Gson.
    this.getMeRatedFragmentActivityMembersInjector =
        GetMeRatedFragmentActivity_MembersInjector.create(
            provideServiceProvider, provideAdvertiseManagerProvider);
    this.getMeRatedFragmentMembersInjector =
        GetMeRatedFragment_MembersInjector.create(provideServiceProvider, provideAdvertiseManagerProvider);
    this.billingActivityMembersInjector =
        BillingActivity_MembersInjector.create(provideServiceProvider, provideAdvertiseManagerProvider, provideGsonProvider);
  }

  @Override
  public void inject(GetMeRatedFragmentActivity activity) {
    getMeRatedFragmentActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(GetMeRatedFragment fragment) {
    getMeRatedFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BillingActivity activity) {
    billingActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public GMRAppPreferences getPrefs() {
    return providePrefsProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Rejects a build without a module here, because every factory created in initialize is
      // given this module.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails immediately at the call site instead of later in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
