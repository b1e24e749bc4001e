/*
 * One feed entry holding either an image record or a native ad; each constructor fills only its
 * own payload field, so readers branch on currentType to pick it.
 */
package com.ixsarex.getmerated.bo;

import com.mopub.nativeads.NativeAd;

public class FeedModel
{

    public enum FeedType
    {
        IMAGE_DATA, NATIVE_AD
    };

    public ImageBean.ImageData imageData;
    public FeedType currentType;
    public NativeAd ad;

    public FeedModel(FeedType type, ImageBean.ImageData data)
    {
        imageData = data;
        currentType = type;
    }

    public FeedModel(FeedType type, NativeAd ad)
    {
        this.ad = ad;
        currentType = type;
    }
}
