/*
 * Stand-in for MoPub's NativeAd (com.mopub.nativeads), which no registry serves. Ad services are
 * not rebuilt: MoPubNative never loads an ad, so nothing creates a NativeAd; its methods exist for
 * the adapters that would show one.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    private NativeAd() {
    }

    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
