/*
 * Checks the credit purchase path from start to end. A new member's balance is read from the
 * server, and the credits screen's Buy opens the billing screen, whose list must show the packs.
 * The first pack's button then opens the purchase screen, whose result is handed back to the
 * billing screen. An unpaid answer must show the try-again toast and leave the server balance as
 * it was.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.PurchaseActivity;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J44: buy credits, from the credits screen's Buy. Google Play's billing service is its stand-in:
 * it lists the packs, and its purchase screen answers that the user did not pay.
 */
public class BillingActivityTest extends JobTestBase {

	/** The member's credit balance on the server. */
	private static int balance(long memberId) throws Exception {
		// Reads the raw stats JSON with the app's own session query, so the balance comes from the
		// server rather than from the app's state.
		try (InputStream in = new URL(url("Members/Stats/Get/" + memberId)).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Data")
					.getInt("CreditBalance");
		}
	}

	@Test
	public void packsAreListedAndAnUnpaidAnswerCreditsNothing() throws Exception {
		long memberId = signUp("mia").getData().getMemberID();
		int before = balance(memberId);
		CreditsActivity credits = start(CreditsActivity.class);
		credits.findViewById(R.id.buy_credits_button).performClick();
		BillingActivity billing = start(BillingActivity.class, nextActivity(credits));
		RecyclerView list = billing.findViewById(R.id.act_billing_listView);
		// The adapter is set only once the packs arrive, so its presence marks the list as loaded.
		waitFor(() -> list.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String shown = shown(list);
		assertTrue(shown, shown.startsWith("40 Credits  for $0.99\n90 Credits  for $1.99\n"));

		row(list, 0).findViewById(R.id.purchase_button).performClick();
		Intent buy = nextActivity(billing);
		PurchaseActivity purchase = start(PurchaseActivity.class, buy);
		// Robolectric does not carry a finished screen's result back, so the test passes it to the
		// billing screen itself.
		shadowOf(billing).receiveResult(buy, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		assertEquals(billing.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(before, balance(memberId));
	}
}
