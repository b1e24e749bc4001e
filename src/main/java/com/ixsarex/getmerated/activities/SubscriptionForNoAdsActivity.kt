/*
 * Offers two ad-removal subscriptions, labels their buttons with prices from the billing service,
 * and starts a purchase when one is tapped. onCreate creates an IAPManager, binds it and registers
 * this activity as its connection listener. Once onConnected fires, each product's details arrive
 * asynchronously, filling in its button text and a PurchaseEvent field. The purchase outcome
 * returns through onActivityResult, which stores the subscription flag in the preferences and then
 * either finishes the activity or shows a dialog.
 */
package com.ixsarex.getmerated.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.iap.IAPManager
import com.ixsarex.getmerated.iap.PurchasableProductModel
import com.facebook.CallbackManager
import kotlinx.android.synthetic.main.activity_subscription_for_no_ads.*
import java.math.BigDecimal
import java.util.Currency

class SubscriptionForNoAdsActivity : AppCompatActivity(), IAPManager.BillingServiceConnectionListener {
    var iapManager: IAPManager? = null

    /**
     * Both stay null until the matching product details arrive in onConnected, so the safe calls
     * in the click listeners do nothing before then.
     */
    var eventOneMonth: PurchaseEvent? = null
    var eventThreeMonth: PurchaseEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_for_no_ads)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        initIapManager()
        initOnClickListeners()

        Answers.getInstance().logCustom(CustomEvent("SubscriptionForNoAdsActivity onCreate()")
                .putCustomAttribute("Result", "User opened this activity!"))
    }

    private fun initOnClickListeners() {
        // A tap reaches purchaseSubscription whenever iapManager exists, whether or not this
        // product's details have loaded yet.
        buy_no_ads_for_one_month.setOnClickListener {
            iapManager?.purchaseSubscription(getString(R.string.subs_noads_one_month_key))
            eventOneMonth?.putSuccess(true)
        }
        buy_no_ads_for_three_month.setOnClickListener {
            iapManager?.purchaseSubscription(getString(R.string.subs_noads_three_months_key))
            eventThreeMonth?.putSuccess(true)
        }
    }

    private fun initIapManager() {
        iapManager = IAPManager(this)
        iapManager?.bindService()
        iapManager?.setBillingServiceConnectionListener(this)
    }

    override fun onConnected() {
        // The two product requests are independent, so either button may update first, and an
        // error in one is only logged without affecting the other.
        iapManager?.getProductDetails(getString(R.string.subs_noads_one_month_key))
                ?.subscribe({
                    it?.apply {
                        // The label keeps the title up to its last " (" and appends the price, so
                        // "No ads (My App)" at "$0.99" becomes "No ads - $0.99"; a title without "
                        // (" makes lastIndexOf return -1 and substring throw.
                        buy_no_ads_for_one_month.setButtonText("${title.substring(0, title.lastIndexOf(" ("))} - $price")
                        initializePurchaseOneEvent(this)
                    }
                },{ Log.e("SubscriptionForNoAds", "", it) })

        iapManager?.getProductDetails(getString(R.string.subs_noads_three_months_key))
                ?.subscribe({
                    it?.apply {
                        buy_no_ads_for_three_month.setButtonText("${title.substring(0, title.lastIndexOf(" ("))} - $price")
                        initializePurchaseThreeEvent(this)
                    }
                },{ Log.e("SubscriptionForNoAds", "", it) })
    }

    override fun onDisconnected() {

    }

    /**
     * Built the same way as the three-month event and differs only in the field it fills.
     */
    private fun initializePurchaseOneEvent(product: PurchasableProductModel) {
        eventOneMonth = PurchaseEvent()
                .putItemId(product.productId)
                .putItemName(product.title)
                .putCurrency(Currency.getInstance(product.price_currency_code))
                .putItemType("subs for no ads")
                .putItemPrice(BigDecimal(product.price_amount_micros))
    }

    private fun initializePurchaseThreeEvent(product: PurchasableProductModel) {
        eventThreeMonth = PurchaseEvent()
                .putItemId(product.productId)
                .putItemName(product.title)
                .putCurrency(Currency.getInstance(product.price_currency_code))
                .putItemType("subs for no ads")
                .putItemPrice(BigDecimal(product.price_amount_micros))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result first goes to a newly created CallbackManager; only PURCHASE_REQUEST_CODE
        // results with RESULT_OK are handled further, so a cancelled purchase leaves the stored
        // flag unchanged.
        CallbackManager.Factory.create().onActivityResult(requestCode, resultCode, data)
        if (requestCode == IAPManager.PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra yields -1 and null data yields null; both fail the comparison
                // below and store false.
                val responseCode = data?.getIntExtra("RESPONSE_CODE", -1)
                // A response code of 0 means the purchase succeeded
                GMRApplication.getPreferences().isSubscriptionForCurrentUser = responseCode == 0

                // Branches on the flag that was just written.
                if (GMRApplication.getPreferences().isSubscriptionForCurrentUser) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    AlertDialog.Builder(this).setMessage(R.string.not_purchased).setPositiveButton(R.string.alert_dialog_ok, { dialog, _ ->
                        dialog.dismiss()
                    }).create().show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service connection bound in initIapManager.
        iapManager?.unbindService()
    }
}
