/*
 * Lets the user buy credit packs and subscriptions through Google Play billing using the anjlab
 * BillingProcessor, which this activity creates in onCreate, receives callbacks from, and releases
 * in onDestroy. A progress dialog stays up from creation until onBillingInitialized loads listing
 * details for the ids in purchases and fills the list, or until onBillingError reports a failure.
 * List taps arrive through itemClick, which starts either a one-time purchase or a subscription.
 * When a purchase completes, onProductPurchased sends the Play receipt data and signature to the
 * server through apiService, logs a purchase event with its outcome to Answers, and consumes the
 * product.
 */
package com.ixsarex.getmerated.activities

import android.os.Bundle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.PurchaseEvent
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.adapters.BillingListAdapter
import com.ixsarex.getmerated.api.models.PurchaseCreditObject
import com.ixsarex.getmerated.utils.Util
import com.facebook.CallbackManager
import com.google.gson.Gson

import java.math.BigDecimal
import java.util.Currency

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_billing.*

class BillingActivity : GetMeRatedFragmentActivity(), BillingProcessor.IBillingHandler, BillingListAdapter.BillingListener {
    companion object {
        private val LICENCE_KEY = "YOUR_PLAY_LICENSE_KEY"
        private val LOG_TAG = "BillingActivity"
        private val SUBSCRIBE_40 = "com.ixsarex.getmerated.credits.40"
        private val SUBSCRIBE_90 = "com.ixsarex.getmerated.credits.90"
        private val SUBSCRIBE_200 = "com.ixsarex.getmerated.credits.200"
        private val SUBSCRIBE_800 = "com.ixsarex.getmerated.credits.800"
        private val SUBSCRIBE_2000 = "com.ixsarex.getmerated.credits.2000"
        private val AUTO_SUBSCRIBE_999 = "com.ixsarex.getmerated.credits.999"
        private val AUTO_SUBSCRIBE_1999 = "com.ixsarex.getmerated.credits.1999"
    }

    @Inject
    lateinit var gson: Gson
    private lateinit var billingListAdapter: BillingListAdapter
    private lateinit var bp: BillingProcessor
    private lateinit var skuDetailsList: List<SkuDetails>
    // Order matters: itemClick indexes this array by list position, treating indexes 0 through 4
    // as consumable packs and 5 and 6 as subscriptions, and onProductPurchased looks up indexes in
    // it as well.
    private val purchases = arrayOf(SUBSCRIBE_40, SUBSCRIBE_90, SUBSCRIBE_200, SUBSCRIBE_800, SUBSCRIBE_2000,
            AUTO_SUBSCRIBE_999, AUTO_SUBSCRIBE_1999)

    override fun onPurchaseHistoryRestored() {
        // Diagnostic only: owned products and subscriptions are logged, and nothing in the UI
        // changes.
        bp.listOwnedProducts().forEach { Log.d(LOG_TAG, "Owned Managed Product: $it") }
        bp.listOwnedSubscriptions().forEach { Log.d(LOG_TAG, "Owned Subscription: $it") }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CallbackManager.Factory.create().onActivityResult(requestCode, resultCode, data)
        // The processor takes the result when it recognises it as a billing result; anything else
        // falls through to the base activity.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GMRApplication.getComponent().inject(this)
        setContentView(R.layout.activity_billing)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener({ onBackPressed() })
        Util.showProgressDialog(this)
        bp = BillingProcessor(this, LICENCE_KEY, this)
    }

    override fun onDestroy() {
        // Releases the billing service connection before the activity is torn down.
        bp.release()
        super.onDestroy()
    }

    override fun itemClick(position: Int) {
        // The first five products are consumable credit packs, the rest are subscriptions
        if (position <= 4) {
            // Consuming an already owned pack first lets the same product id be bought again,
            // since a managed product stays owned until it is consumed.
            if (bp.isPurchased(purchases[position]))
                bp.consumePurchase(purchases[position])
            bp.purchase(this, purchases[position])
        } else {
            bp.subscribe(this, purchases[position])
        }
    }

    override fun onBillingInitialized() {
        Util.closeProgressDialog()
        // Ids with no listing details are dropped, so this list can be shorter than purchases.
        skuDetailsList = purchases.map { bp.getPurchaseListingDetails(it) }.filterNotNull()
        billingListAdapter = BillingListAdapter(this, this, skuDetailsList)
        act_billing_listView.adapter = billingListAdapter
        act_billing_listView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Util.showProgressDialog(this)
        // Picks the listing at the same index that the purchased id has in purchases, to supply
        // the title, currency and price for the Answers event.
        val skuDetails = skuDetailsList[purchases.indexOf(details?.purchaseInfo?.purchaseData?.productId)]
        val event = PurchaseEvent()
        event.putItemId(details?.purchaseInfo?.purchaseData?.productId)
                .putItemName(skuDetails.title)
                .putCurrency(Currency.getInstance(skuDetails.currency))
                .putItemPrice(BigDecimal(skuDetails.priceValue))
        val purchaseObj = PurchaseCreditObject(details?.purchaseInfo?.responseData, details?.purchaseInfo?.signature ?: "")
        apiService.purchaseCredits(purchaseObj)
                .doAfterTerminate { Util.closeProgressDialog() }
                .subscribe({ response ->
                    Util.showToast(this, resources.getString(R.string.purchase_credits_successful))
                    Answers.getInstance().logPurchase(event.putSuccess(true))
                }, { throwable ->
                    Util.showToast(this, resources.getString(R.string.error_try_again))
                    Answers.getInstance().logPurchase(event.putSuccess(false))
                })
        // Consumed right after the server request is issued, without waiting for its result, so
        // the pack can be bought again.
        bp.consumePurchase(productId)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Util.closeProgressDialog()
        Util.showToast(this, resources.getString(R.string.error_try_again))
        // Error details go only to the log; the user sees a generic toast.
        Log.d(LOG_TAG, error?.message ?: "Billing error")
    }
}
