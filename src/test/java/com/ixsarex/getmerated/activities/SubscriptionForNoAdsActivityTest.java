package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

/**
 * J45: subscribe for no ads. Google Play is outside: here it can't be bound, and its answer to a
 * purchase is "not bought"; the app must then record no subscription.
 */
public class SubscriptionForNoAdsActivityTest extends JobTestBase {

	@Test
	public void unpaidAnswerRecordsNoSubscription() {
		signUp("nora");
		withoutGooglePlay();
		SubscriptionForNoAdsActivity subscription = start(SubscriptionForNoAdsActivity.class);
		subscription.findViewById(R.id.buy_no_ads_for_one_month).performClick();
		assertNull(shadowOf(subscription).getNextStartedActivity());

		// Play's answer: the user did not pay.
		subscription.onActivityResult(105, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
		assertFalse(GMRApplication.getPreferences().getIsSubscriptionForCurrentUser());
		assertEquals(subscription.getString(R.string.not_purchased), dialogMessage());
		assertFalse(subscription.isFinishing());
	}
}
