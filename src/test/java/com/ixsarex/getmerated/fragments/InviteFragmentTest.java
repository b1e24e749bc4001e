package com.ixsarex.getmerated.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HelpActivityTest;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;

import org.junit.Test;

/**
 * J42: invite Instagram friends from the feed's Invite tab. With no token the member signs in to
 * Instagram (the local server's stand-in) first; then the server's invite page opens for this
 * session.
 */
public class InviteFragmentTest extends JobTestBase {

	@Test
	public void instagramInviteSignsInFirstThenOpensTheInvitePage() throws Exception {
		signUp("paul");
		HomeScreenActivity home = home().get();
		home.findViewById(R.id.from_instagram).performClick();
		signInOnWebPage(home);

		Intent web = nextActivity(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The server's page, for this session's member.
		assertTrue(HelpActivityTest.loadedPage(WebViewActivity.class, web).contains("<p>Your score: "));

		// The Instagram account is Paul's now.
		GMRApplication.getPreferences().setMember(null);
		logIn("paul", "paulpass");
		assertTrue(GMRApplication.getCurrentUser().getData().getSettings().isIgConnected());
	}
}
