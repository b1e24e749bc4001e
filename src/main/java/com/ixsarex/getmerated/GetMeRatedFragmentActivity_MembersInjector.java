/*
 * Fills the two injectable fields of a GetMeRatedFragmentActivity from Dagger providers. The
 * constructor or the static create factory stores the providers. Each injectMembers call then
 * takes a value from each provider and assigns apiService and advertiseManager. The static inject
 * helpers set one field at a time and are used by the BillingActivity injector for the fields it
 * inherits.
 */
package com.ixsarex.getmerated;

import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.utils.AdvertiseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetMeRatedFragmentActivity_MembersInjector
    implements MembersInjector<GetMeRatedFragmentActivity> {
  private final Provider<ButterApiService> apiServiceProvider;

  private final Provider<AdvertiseManager> advertiseManagerProvider;

  public GetMeRatedFragmentActivity_MembersInjector(
      Provider<ButterApiService> apiServiceProvider,
      Provider<AdvertiseManager> advertiseManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails at the first get().
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert advertiseManagerProvider != null;
    this.advertiseManagerProvider = advertiseManagerProvider;
  }

  public static MembersInjector<GetMeRatedFragmentActivity> create(
      Provider<ButterApiService> apiServiceProvider,
      Provider<AdvertiseManager> advertiseManagerProvider) {
    return new GetMeRatedFragmentActivity_MembersInjector(
        apiServiceProvider, advertiseManagerProvider);
  }

  @Override
  public void injectMembers(GetMeRatedFragmentActivity instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiServiceProvider.get();
    instance.advertiseManager = advertiseManagerProvider.get();
  }

  /**
   * Unlike injectMembers, there is no null check here, so a null instance throws a
   * NullPointerException on the field assignment.
   */
  public static void injectApiService(
      GetMeRatedFragmentActivity instance, Provider<ButterApiService> apiServiceProvider) {
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectAdvertiseManager(
      GetMeRatedFragmentActivity instance, Provider<AdvertiseManager> advertiseManagerProvider) {
    instance.advertiseManager = advertiseManagerProvider.get();
  }
}
