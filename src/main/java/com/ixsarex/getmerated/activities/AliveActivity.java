package com.ixsarex.getmerated.activities;

import android.app.Activity;

/**
 * An interface which provide activity state check.
 */
public interface AliveActivity {

    /**
     * Reports whether the activity may still be used. Each implementer decides what that means.
     */
    boolean isAlive();
    Activity getActivity();

}
