package com.dratanex.core;

import android.app.Application;

/**
 * Application base that owns the process-wide state store. The store is opened in onCreate, so
 * getState must not be used before it runs; objects persisted by an earlier run are read back
 * from it.
 */
public class CoreApplication extends Application {

  private static final String STATE_PREFERENCES = "core_state";

  private static CoreState state;

  /** The shared application state */
  public static CoreState getState() {
    return state;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    state = new CoreState(getSharedPreferences(STATE_PREFERENCES, MODE_PRIVATE));
  }
}
