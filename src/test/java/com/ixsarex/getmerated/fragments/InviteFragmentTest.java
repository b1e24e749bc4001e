package com.ixsarex.getmerated.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HelpActivityTest;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.InstagramAuthActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;

import org.junit.Test;

/**
 * J42: invite Instagram friends from the feed's Invite tab. Instagram's sign-in is outside: with
 * no token the app can only start it; with the token it leaves behind, the server's invite page
 * opens for this session.
 */
public class InviteFragmentTest extends JobTestBase {

	@Test
	public void instagramInviteSignsInFirstThenOpensTheInvitePage() {
		signUp("paul");
		HomeScreenActivity home = home().get();
		home.findViewById(R.id.from_instagram).performClick();
		assertEquals(InstagramAuthActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

		GMRAppPreferences prefs = GMRApplication.getPreferences();
		prefs.setInstagramAccessToken("ig-token-paul");
		home.findViewById(R.id.from_instagram).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(HelpActivityTest.loadedPage(WebViewActivity.class, web).contains("<h1>Invite</h1>"));
	}
}
