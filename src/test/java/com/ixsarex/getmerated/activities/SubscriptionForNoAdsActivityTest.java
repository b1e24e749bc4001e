/*
 * Walks from the credits screen to the no-ads subscription screen, waits for both prices, then
 * buys the one-month plan. The purchase activity is started from the recorded intent. Its result
 * is passed back to the subscription screen by hand with receiveResult, since Robolectric does not
 * deliver activity results itself. Finally the test checks that no subscription was recorded, that
 * the not-purchased message shows and that the screen stays open.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PurchaseActivity;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

/**
 * J45: subscribe for no ads, from the credits screen. Google Play's billing service is its
 * stand-in: it lists both subscriptions, and its purchase screen answers that the user did not pay.
 */
public class SubscriptionForNoAdsActivityTest extends JobTestBase {

	@Test
	public void bothSubscriptionsAreOfferedAndAnUnpaidAnswerRecordsNone() {
		signUp("nora");
		CreditsActivity credits = start(CreditsActivity.class);
		credits.findViewById(R.id.buy_no_ads_button).performClick();
		SubscriptionForNoAdsActivity subscription = start(SubscriptionForNoAdsActivity.class, nextActivity(credits));
		TextView oneMonth = subscription.findViewById(R.id.buy_no_ads_for_one_month).findViewById(R.id.button_text);
		TextView threeMonths = subscription.findViewById(R.id.buy_no_ads_for_three_month).findViewById(R.id.button_text);
		// Prices arrive asynchronously, and a dollar sign in both labels shows that each button
		// now carries its price.
		waitFor(() -> oneMonth.getText().toString().contains("$") && threeMonths.getText().toString().contains("$"));
		assertEquals("No Ads for 1 Month - $1.99", oneMonth.getText().toString());
		assertEquals("No Ads for 3 Months - $4.99", threeMonths.getText().toString());

		subscription.findViewById(R.id.buy_no_ads_for_one_month).performClick();
		Intent buy = nextActivity(subscription);
		PurchaseActivity purchase = start(PurchaseActivity.class, buy);
		shadowOf(subscription).receiveResult(buy, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		assertFalse(GMRApplication.getPreferences().getIsSubscriptionForCurrentUser());
		assertEquals(subscription.getString(R.string.not_purchased), dialogMessage());
		assertFalse(subscription.isFinishing());
	}
}
