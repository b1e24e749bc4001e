package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J6 log in with email; J4, J7 the server side of Facebook and Twitter log-in. */
public class LoginScreenActivityTest extends JobTestBase {

	private static void assertOpensHome(Intent next) {
		assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("check_version", false));
	}

	@Test
	public void emailLoginOpensHomeAsTheMember() {
		long id = signUp("carol").getData().getMemberID();
		newSession();

		assertOpensHome(logIn("carol", "carolpass"));
		assertEquals(id, GMRApplication.getCurrentUser().getData().getMemberID());
	}

	@Test
	public void wrongPasswordShowsMemberNotFound() {
		signUp("dave");
		newSession();

		assertNull(logIn("dave", "wrong"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_member_not_found), dialogMessage());
	}

	/** Facebook hands the app a token (stored as the Graph callback stores it); sign-up and log-in use it. */
	@Test
	public void facebookSignUpThenLoginIsTheSameMember() {
		newSession();
		Activity context = start(SignUpScreenActivity.class);
		Util.putDataFacebook(context, "facebook_token", "fb-token-1");
		Util.putDataFacebook(context, "facebook_username", "erin");
		((SignUpScreenActivity) context).successFacebookLogin();
		Intent profile = nextActivity(context);
		assertEquals(CompleteProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("erin", profile.getStringExtra("signup_username"));
		long id = GMRApplication.getCurrentUser().getData().getMemberID();

		newSession();
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.successFacebookLogin();

		assertOpensHome(nextActivity(login));
		assertEquals(id, GMRApplication.getCurrentUser().getData().getMemberID());
	}

	/** Twitter's OAuth gives the token pair; the web view screen returns the profile extras. */
	@Test
	public void twitterLoginOpensHomeAndFillsEmptyAboutAndLocation() {
		newSession();
		assertOpensHome(twitterLogin(new Intent().putExtra("twitter_about_me", "I tweet").putExtra("twitter_location", "Oslo")));
		waitFor(LoginScreenActivityTest::requestsDone);

		// What the server holds: a new session logs in with the same tokens and no profile extras.
		newSession();
		twitterLogin(new Intent());
		MemberLoginBean.LoginData held = GMRApplication.getCurrentUser().getData();
		assertEquals("I tweet", held.getAboutMe());
		assertEquals("Oslo", held.getLocation());
	}

	private static Intent twitterLogin(Intent result) {
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		prefs.setTwitterAccessToken("tw-token");
		prefs.setTwitterAccessTokenSecret("tw-secret");
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.findViewById(R.id.twitter_login_btn).performClick();
		Intent web = nextActivity(login);
		assertEquals(TwitterWebViewActivity.class.getName(), web.getComponent().getClassName());
		shadowOf(login).receiveResult(web, Activity.RESULT_OK, result);
		return nextActivity(login);
	}

	/** True when the app's Volley queue has delivered every request of the current session. */
	static boolean requestsDone() {
		int[] count = new int[1];
		GMRApplication.getRequestQueue().cancelAll(
				request -> request.getUrl().contains(GMRApplication.getPreferences().getSessionId()) && count[0]++ < 0);
		return count[0] == 0;
	}
}
