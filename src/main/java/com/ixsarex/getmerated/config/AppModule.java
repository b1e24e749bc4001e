/*
 * Dagger module for the app-wide objects: one Gson and one OkHttpClient go into the Retrofit Api,
 * and the Api plus the stored session keys make the ButterApiService. The module keeps the
 * application given to its constructor and hands it out as the Context, from which the single
 * AdvertiseManager is made. Objects marked @Singleton are built once per component, while the
 * preferences, the service and the context are provided again on each request.
 */
package com.ixsarex.getmerated.config;

import android.content.Context;

import com.google.gson.Gson;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.api.Api;
import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.utils.AdvertiseManager;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the application-wide objects of AppComponent.
 */
@Module
public class AppModule {
  private final GMRApplication app;

  public AppModule(GMRApplication app) {
    this.app = app;
  }

  @Provides
  @Singleton
  Gson provideGson() {
    return new Gson();
  }

  @Provides
  @Singleton
  OkHttpClient provideClient() {
    return new OkHttpClient();
  }

  /**
   * Same base URL as GMRApi. Api is built on its first use, after GMRApiConfigUtil.init has run.
   */
  @Provides
  @Singleton
  Api provideApi(Gson gson, OkHttpClient client) {
    return new Retrofit.Builder()
        .baseUrl(GMRApiConfigUtil.GMRAPIURI())
        .client(client)
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(Api.class);
  }

  @Provides
  GMRAppPreferences providePrefs() {
    // Not scoped, so each injection goes back to the application's preferences object.
    return GMRApplication.getPreferences();
  }

  /**
   * The query map carries the stored session's k, sk and sid, as GMRApi.apiURLFor adds them.
   */
  @Provides
  ButterApiService provideService(Api api, GMRAppPreferences prefs) {
    // The map holds the values read when the service is provided, so a service injected before a
    // session is saved keeps what the preferences held then. Being unscoped, a later injection
    // reads them again.
    Map<String, String> queryMap = new HashMap<>();
    queryMap.put("k", prefs.getKey());
    queryMap.put("sk", prefs.getSessionKey());
    queryMap.put("sid", prefs.getSessionId());
    return new ButterApiService(api, queryMap);
  }

  @Provides
  Context provideContext() {
    return app;
  }

  @Provides
  @Singleton
  AdvertiseManager provideAdvertiseManager(Context context) {
    return new AdvertiseManager(context);
  }
}
