/*
 * Starts the score screen directly, with an intent carrying a score of 42, another member's name
 * and the other-profile flag. It checks the score and the possessive title, then taps each of the
 * four buttons in turn. Three buttons are checked by the class of the next recorded started
 * intent, and the boost button by the toast it shows.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J46: the score screen of another member, and where its buttons lead. */
public class ScoreActivityTest extends JobTestBase {

	@Test
	public void showsTheScoreAndLeadsToCreditsInviteAndBilling() {
		signUp("jack");
		ScoreActivity score = start(ScoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
				.putExtra("score", 42).putExtra("member_name", "kate").putExtra("other_profile", true));
		assertEquals("42", ((TextView) score.findViewById(R.id.score)).getText().toString());
		assertTrue(((TextView) score.findViewById(R.id.whos_score)).getText().toString().contains("kate's"));

		score.findViewById(R.id.buy_credits_button).performClick();
		// Each assertion consumes one recorded intent, so every click must stay directly before
		// its check, in this order.
		assertEquals(BillingActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		score.findViewById(R.id.invite_button).performClick();
		assertEquals(FeedsAddressActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		score.findViewById(R.id.view_balance).performClick();
		assertEquals(CreditsActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		score.findViewById(R.id.boost_score).performClick();
		assertEquals("Coming soon, stay tuned ...", ShadowToast.getTextOfLatestToast());
	}
}
