/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves. Crash
 * reporting is a service that is not rebuilt: the kit is accepted by Fabric and reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
