/*
 * Walks a newly signed-up member from the home screen's fifth bottom tab to the credits screen. It
 * checks that the balance held in the app preferences is the number shown, then that each of the
 * three buttons opens its next screen. Each button press is read back through Robolectric's shadow
 * of the credits activity, which hands out started intents one at a time.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

/** J43: the credits screen, reached from the own profile's credits counter. */
public class CreditsActivityTest extends JobTestBase {

	@Test
	public void showsTheBalanceFromTheProfileAndLeadsOn() {
		signUp("lena");
		HomeScreenActivity home = home().get();
		((TabLayout) home.findViewById(R.id.bottom_bar)).getTabAt(4).select();
		// A new member starts with the server's opening credits.
		waitFor(() -> GMRApplication.getPreferences().getCreditsCount() > 0);
		// Read only after the wait above holds, so the text check below compares against a balance
		// that is already above zero.
		long balance = GMRApplication.getPreferences().getCreditsCount();
		home.findViewById(R.id.user_credits).performClick();
		Intent next = nextActivity(home);
		assertEquals(CreditsActivity.class.getName(), next.getComponent().getClassName());

		CreditsActivity credits = start(CreditsActivity.class, next);
		// The balance is shown as its plain decimal string: a balance of 50 must read "50".
		assertEquals(String.valueOf(balance), ((TextView) credits.findViewById(R.id.credits)).getText().toString());
		credits.findViewById(R.id.buy_credits_button).performClick();
		assertEquals(BillingActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
		credits.findViewById(R.id.invite_button).performClick();
		assertEquals(FeedsAddressActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, credits.findViewById(R.id.buy_no_ads_button).getVisibility());
		credits.findViewById(R.id.buy_no_ads_button).performClick();
		// The no-ads screen is started for a result, so it comes from the for-result queue rather
		// than from getNextStartedActivity.
		assertEquals(SubscriptionForNoAdsActivity.class.getName(),
				shadowOf(credits).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
