package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

/**
 * J44: buy credits. Google Play is outside: its billing service answers nothing here, so the
 * screen lists no pack to buy and nothing is bought.
 */
public class BillingActivityTest extends JobTestBase {

	@Test
	public void withoutPlayNoPackIsOffered() {
		signUp("mia");
		BillingActivity billing = start(BillingActivity.class);
		RecyclerView list = billing.findViewById(R.id.act_billing_listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
