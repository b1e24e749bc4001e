/*
 * Wraps the Play in-app billing v3 service for one activity. bindService connects through
 * serviceConn, which stores the bound interface and notifies the optional listener. The other
 * calls use that stored interface for subscription ("subs") items. restoreSubscriptionsForNoAds
 * reads owned subscriptions and writes the no-ads flag into app preferences, getProductDetails
 * fetches and parses one product, and purchaseSubscription launches the buy flow. Callers should
 * wait for onConnected first: before that, these calls emit false, emit nothing, or do nothing.
 */
package com.ixsarex.getmerated.iap

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import com.android.vending.billing.IInAppBillingService
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.R
import com.google.gson.GsonBuilder
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class IAPManager(val activity: Activity) {

    interface BillingServiceConnectionListener {
        fun onConnected()
        fun onDisconnected()
    }

    private val BIND_SERVICE_PACKAGE = "com.android.vending"
    private val BIND_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
    private val PLAY_BILLING_API_VERSION = 3

    private var listener: BillingServiceConnectionListener? = null

    fun setBillingServiceConnectionListener(listener: BillingServiceConnectionListener) {
        this.listener = listener
    }

    private var service: IInAppBillingService? = null

    /**
     * Android calls these on the main thread; the interface is stored before the listener hears
     * onConnected, so the listener may start queries at once.
     */
    var serviceConn: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            listener?.onDisconnected()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            this@IAPManager.service = IInAppBillingService.Stub.asInterface(service)
            listener?.onConnected()
        }
    }

    fun bindService() {
        val serviceIntent = Intent(BIND_SERVICE_ACTION)
        serviceIntent.setPackage(BIND_SERVICE_PACKAGE)

        if (!activity.isFinishing) {
            activity.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)
        }
    }

    fun unbindService() {
        // Unbinds only while a service is held, so once onServiceDisconnected has cleared it this
        // does nothing.
        if (service != null && !activity.isFinishing) {
            activity.unbindService(serviceConn)
        }
    }


    fun restoreSubscriptionsForNoAds(): Observable<Boolean> {
        return Observable.create<Boolean> {
            // With no service this emits false, and first() ends the stream on that value.
            if (service == null) {
                it.onNext(false)
            }
            try {
                val ownedItems = service?.getPurchases(
                        PLAY_BILLING_API_VERSION, activity.packageName, "subs", null)

                if (ownedItems?.getInt("RESPONSE_CODE") == 0) {
                    val purchaseDataList = (ownedItems?.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"))
                    // True only for a non-empty owned list holding the one-month or three-month
                    // no-ads key; a list with just the three-month key gives true, and an empty or
                    // null one gives false.
                    val isPremium = !(purchaseDataList == null || purchaseDataList.isEmpty())
                            && (purchaseDataList?.contains(activity.getString(R.string.subs_noads_one_month_key))
                                    ?: false
                            || purchaseDataList?.contains(activity.getString(R.string.subs_noads_three_months_key))
                            ?: false)
                    // Stored in preferences, which AdvertiseManager reads to skip ads, and the
                    // emitted value is read back from there.
                    GMRApplication.getPreferences().isSubscriptionForCurrentUser = isPremium
                    it.onNext(GMRApplication.getPreferences().isSubscriptionForCurrentUser)
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).first()
    }

    fun getProductDetails(productId: String): Observable<PurchasableProductModel?> {
        // Checked at call time, so an unbound manager gives an empty stream, not an error.
        if (service == null) {
            return Observable.empty()
        }

        val skuList = ArrayList<String>()
        skuList.add(productId)
        val querySkus = Bundle()
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList)

        return Observable.create<Bundle> {
            try {
                it.onNext(service?.getSkuDetails(PLAY_BILLING_API_VERSION, activity.packageName, "subs", querySkus))
            } catch (e: Exception) {
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map {
                    // This map runs on the main thread because observeOn comes before it; a
                    // non-zero code or an empty list yields null.
                    val response = it.getInt("RESPONSE_CODE")
                    var purchaseProduct: PurchasableProductModel? = null

                    if (response == 0) {
                        val responseList = it.getStringArrayList("DETAILS_LIST")

                        if (responseList != null && !responseList.isEmpty()) {
                            // Only the first entry is parsed; Gson fills the model by matching
                            // JSON keys such as price_amount_micros to field names.
                            val productInfoJson = responseList[0]
                            val gson = GsonBuilder().create()
                            purchaseProduct = gson.fromJson<PurchasableProductModel>(productInfoJson, PurchasableProductModel::class.java)
                        }
                    }
                    purchaseProduct
                }
    }

    companion object {
        /**
         * The purchase result returns to the activity's onActivityResult under this code.
         */
        var PURCHASE_REQUEST_CODE = 105
            private set
    }

    fun purchaseSubscription(productId: String) {
        try {
            val buyIntentBundle = service?.getBuyIntent(PLAY_BILLING_API_VERSION, activity.packageName,
                    productId, "subs", "")

            var pendingIntent: PendingIntent? = null
            if (buyIntentBundle != null)
                pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT")

            if (pendingIntent != null && pendingIntent.intentSender != null && !activity.isFinishing) {
                activity.startIntentSenderForResult(pendingIntent.intentSender,
                        PURCHASE_REQUEST_CODE, Intent(), 0, 0, 0)
            }
        } catch (e: Exception) {
            // Failures in getting or starting the buy intent are logged and, while the activity is
            // still alive, shown as a short toast.
            Log.e("IAPManager", "", e)
            if (!activity.isFinishing) {
                Toast.makeText(activity, R.string.not_purchased, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
