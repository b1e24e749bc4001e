/*
 * Stand-in for CrashlyticsCore (com.crashlytics.android.core), which no registry serves. Crash
 * reporting is a service that is not rebuilt, so the settings are accepted and reports nothing.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
