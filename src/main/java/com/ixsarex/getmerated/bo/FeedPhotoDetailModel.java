/*
 * Same pattern as FeedModel but for photo details: an entry is photo data or a native ad, the
 * constructor used fills only that field, and currentType, stored as passed, tells which.
 */
package com.ixsarex.getmerated.bo;

import com.mopub.nativeads.NativeAd;

public class FeedPhotoDetailModel
{

    public enum FeedPhotoDetailType
    {
        PHOTO_DATA, NATIVE_AD
    };

    public PhotoDetailBean.PhotoData photoData;
    public FeedPhotoDetailType currentType;
    public NativeAd ad;

    public FeedPhotoDetailModel(FeedPhotoDetailType type, PhotoDetailBean.PhotoData data)
    {
        this.photoData = data;
        this.currentType = type;
    }

    public FeedPhotoDetailModel(FeedPhotoDetailType type, NativeAd ad)
    {
        this.ad = ad;
        this.currentType = type;
    }
}
