/*
 * Wraps one feed entry that is either member photo data or a native ad; currentType tells which of
 * the two is set.
 */
package com.ixsarex.getmerated.bo;

import com.mopub.nativeads.NativeAd;

public class ProfilePhotoModel {

    public MemberFeed.MemberFeedData imageData;
    public NativeAd ad;
    public FeedType currentType;

    /**
     * Leaves ad null. Nothing checks that the type matches the payload, so callers must pass
     * IMAGE_DATA here.
     */
    public ProfilePhotoModel(FeedType type, MemberFeed.MemberFeedData data) {
        imageData = data;
        currentType = type;
    }

    public ProfilePhotoModel(FeedType type, NativeAd ad) {
        this.ad = ad;
        currentType = type;
    }

    public enum FeedType {
        IMAGE_DATA,
        NATIVE_AD
    }
}
