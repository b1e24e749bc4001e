/*
 * Shows the user's stored credit count and links to buying credits, inviting others, and a no-ads
 * subscription. The no-ads flow is started for a result, and onActivityResult logs a successful
 * purchase to Answers and hides the button.
 */
package com.ixsarex.getmerated.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R

import kotlinx.android.synthetic.main.credits.*

class CreditsActivity : GetMeRatedFragmentActivity() {
    // Request code that ties the no-ads subscription result back to onActivityResult.
    private val BUY_SUBSCRIPTION_CODE = 91

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super<GetMeRatedFragmentActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.credits)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener({ onBackPressed() })
        buy_credits_button.setOnClickListener { startActivity(Intent(this, BillingActivity::class.java)) }
        invite_button.setOnClickListener { view -> startActivity(Intent(this, FeedsAddressActivity::class.java)) }
        // The no-ads button is hidden when preferences already record a subscription for the
        // current user.
        buy_no_ads_button?.visibility = if (GMRApplication.getPreferences().isSubscriptionForCurrentUser) View.GONE else View.VISIBLE
        buy_no_ads_button.setOnClickListener {
            startActivityForResult(Intent(this, SubscriptionForNoAdsActivity::class.java), BUY_SUBSCRIPTION_CODE)
        }
        // Within this class the count is read from preferences only here, in onCreate.
        credits.text = GMRApplication.getPreferences().creditsCount.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the no-ads flow counts; cancelled or other results leave
        // the button as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == BUY_SUBSCRIPTION_CODE) {
            Answers.getInstance().logCustom(CustomEvent("Subscription for no ads")
                    .putCustomAttribute("Result", "Success")
                    .putCustomAttribute("MemberID", "id=" + GMRApplication.getCurrentUser()?.data?.memberID))
            Toast.makeText(this, "Subscription bought", Toast.LENGTH_SHORT).show()
            buy_no_ads_button?.visibility = View.GONE
        }
    }
}
