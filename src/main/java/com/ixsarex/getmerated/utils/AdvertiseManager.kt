/*
 * Loads one MoPub native ad as an Rx stream, skipping ads entirely for users whose subscription
 * flag is set in app preferences.
 */
package com.ixsarex.getmerated.utils

import android.content.Context
import com.ixsarex.getmerated.GMRApplication
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import rx.Observable

class AdvertiseManager(val context: Context) {

    fun loadAd(adUnitId: String, viewBinder: ViewBinder): Observable<NativeAd> {
        // Each subscription reads the flag and, if needed, makes a fresh ad request; nothing runs
        // until subscribed.
        return Observable.create<NativeAd> { sub ->

            if(GMRApplication.getPreferences().isSubscriptionForCurrentUser){
                // Subscribers see completion with no ad, which is how no-ads users are served.
                sub.onCompleted()
            }else {
                val moPubNativeListener = object : MoPubNative.MoPubNativeNetworkListener {
                    override fun onNativeLoad(nativeAd: NativeAd) {
                        sub.onNext(nativeAd)
                        sub.onCompleted()
                    }

                    override fun onNativeFail(errorCode: NativeErrorCode) {
                        // The MoPub error code name becomes the exception message.
                        sub.onError(Exception(errorCode.name))
                    }
                }

                val moPubNative = MoPubNative(context, adUnitId, moPubNativeListener)
                val moPubStaticNativeAdRenderer = MoPubStaticNativeAdRenderer(viewBinder)
                moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer)
                moPubNative.makeRequest()
            }
        }
    }

}
