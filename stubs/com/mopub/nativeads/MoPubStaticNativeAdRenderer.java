/*
 * Stand-in for MoPub's MoPubStaticNativeAdRenderer (com.mopub.nativeads), which no registry serves.
 * Ad services are not rebuilt: no ad is ever rendered, so the ViewBinder is only accepted.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
