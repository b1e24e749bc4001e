/*
 * Injects a BillingActivity's three fields: apiService, advertiseManager and gson. The first two
 * are set through GetMeRatedFragmentActivity_MembersInjector's static helpers. Those helpers
 * accept a BillingActivity only because it is a GetMeRatedFragmentActivity subtype. The Gson field
 * is assigned directly. The providers are stored once, at construction or through create, and are
 * read on each injectMembers call.
 */
package com.ixsarex.getmerated.activities;

import com.ixsarex.getmerated.GetMeRatedFragmentActivity_MembersInjector;
import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.utils.AdvertiseManager;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BillingActivity_MembersInjector implements MembersInjector<BillingActivity> {
  private final Provider<ButterApiService> apiServiceProvider;

  private final Provider<AdvertiseManager> advertiseManagerProvider;

  private final Provider<Gson> gsonProvider;

  public BillingActivity_MembersInjector(
      Provider<ButterApiService> apiServiceProvider,
      Provider<AdvertiseManager> advertiseManagerProvider,
      Provider<Gson> gsonProvider) {
    // The null checks are active only with assertions enabled; a null provider otherwise fails
    // later, at get().
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert advertiseManagerProvider != null;
    this.advertiseManagerProvider = advertiseManagerProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  /**
   * create is a plain factory with the same effect as the constructor.
   */
  public static MembersInjector<BillingActivity> create(Provider<ButterApiService> apiServiceProvider, Provider<AdvertiseManager> advertiseManagerProvider, Provider<Gson> gsonProvider) {

    return new BillingActivity_MembersInjector(apiServiceProvider, advertiseManagerProvider, gsonProvider);
  }

  @Override
  public void injectMembers(BillingActivity instance) {
    // A null target throws before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited fields are filled first, then gson; whether repeated injections share one
    // object depends on each provider's binding.
    GetMeRatedFragmentActivity_MembersInjector.injectApiService(instance, apiServiceProvider);
    GetMeRatedFragmentActivity_MembersInjector.injectAdvertiseManager(instance, advertiseManagerProvider);
    instance.gson = gsonProvider.get();
  }
}
