package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.os.Handler;

/**
 * Handler bound to the activity's main looper, so a worker thread can post its result back to the
 * screen that started it.
 */
public class GetMeRatedHandlerUtil extends Handler {

    public GetMeRatedHandlerUtil(Activity activity) {
        super(activity.getMainLooper());
    }
}
