package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main looper, so a worker thread can post its result back to the screen
 * that started it. It is made while the activity is being constructed, before it has a context,
 * so the looper is not asked of the activity.
 */
public class GetMeRatedHandlerUtil extends Handler {

    public GetMeRatedHandlerUtil(Activity activity) {
        super(Looper.getMainLooper());
    }
}
