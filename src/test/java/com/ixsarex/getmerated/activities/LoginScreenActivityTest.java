package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.Util;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J6 log in with email; J4, J7 the server side of Facebook and Twitter log-in. */
public class LoginScreenActivityTest extends JobTestBase {

	static Intent logIn(String name, String password) {
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText(name);
		((EditText) login.findViewById(R.id.password_txt)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		return nextActivity(login);
	}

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
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText("dave");
		((EditText) login.findViewById(R.id.password_txt)).setText("wrong");
		login.findViewById(R.id.loginbtn).performClick();

		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(login.getString(R.string.login_error_member_not_found), message.getText().toString());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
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

	/**
	 * True when GMRApi's Volley queue (kept from the first test's application) has delivered every
	 * request of the current session.
	 */
	static boolean requestsDone() {
		int[] count = new int[1];
		try {
			Field queue = GMRApi.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			((RequestQueue) queue.get(GMRApi.getInstance())).cancelAll(
					request -> request.getUrl().contains(GMRApplication.getPreferences().getSessionId()) && count[0]++ < 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return count[0] == 0;
	}
}
