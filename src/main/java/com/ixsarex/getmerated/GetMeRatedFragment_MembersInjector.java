/*
 * Fills a GetMeRatedFragment's apiService and advertiseManager fields from Dagger providers, in
 * the same way as GetMeRatedFragmentActivity_MembersInjector. Providers are stored at construction
 * through the constructor or create. Each injectMembers call then takes a value from each
 * provider. The static helpers set a single field on a given fragment.
 */
package com.ixsarex.getmerated;

import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.utils.AdvertiseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetMeRatedFragment_MembersInjector implements
		MembersInjector<GetMeRatedFragment> {
	private final Provider<ButterApiService> apiServiceProvider;

	private final Provider<AdvertiseManager> advertiseManagerProvider;

	public GetMeRatedFragment_MembersInjector(
			Provider<ButterApiService> apiServiceProvider,
			Provider<AdvertiseManager> advertiseManagerProvider) {
		// The null checks exist only when assertions are enabled at runtime.
		assert apiServiceProvider != null;
		this.apiServiceProvider = apiServiceProvider;
		assert advertiseManagerProvider != null;
		this.advertiseManagerProvider = advertiseManagerProvider;
	}

	public static MembersInjector<GetMeRatedFragment> create(
			Provider<ButterApiService> apiServiceProvider,
			Provider<AdvertiseManager> advertiseManagerProvider) {
		return new GetMeRatedFragment_MembersInjector(apiServiceProvider,
				advertiseManagerProvider);
	}

	@Override
	public void injectMembers(GetMeRatedFragment instance) {
		// The null target is reported before either provider's get() is called.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		instance.apiService = apiServiceProvider.get();
		instance.advertiseManager = advertiseManagerProvider.get();
	}

	/**
	 * There is no null check on instance here; callers must pass a live fragment.
	 */
	public static void injectApiService(GetMeRatedFragment instance,
			Provider<ButterApiService> apiServiceProvider) {
		instance.apiService = apiServiceProvider.get();
	}

	public static void injectAdvertiseManager(GetMeRatedFragment instance,
			Provider<AdvertiseManager> advertiseManagerProvider) {
		instance.advertiseManager = advertiseManagerProvider.get();
	}
}
