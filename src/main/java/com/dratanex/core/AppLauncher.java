package com.dratanex.core;

import android.content.Intent;
import android.os.Bundle;

import com.dratanex.ui.CoreActivity;

/**
 * Launcher activity base. Once the subclass's onCreate has run, init() is called, then the intent
 * returned by onInitComplete() is started and the launcher finishes. A null intent starts
 * nothing, for an init() that starts the next screen itself later.
 */
public abstract class AppLauncher extends CoreActivity {

  protected abstract void init();

  protected abstract Intent onInitComplete();

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    init();
    Intent next = onInitComplete();
    if (next != null) {
      startActivity(next);
      finish();
    }
  }
}
