package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.TwitterLogin;
import com.ixsarex.getmerated.utils.Util;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J6 log in with email; J4 the server side of Facebook log-in; J7, J8 log in with Twitter and Instagram. */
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
		assertFalse(GMRApplication.getCurrentUser().getData().getSettings().isFbConnected());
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

	/** J7: Twitter's sign-in stores its tokens and sends the profile picture up; Twitter/Login opens Home. */
	@Test
	public void twitterSignInOpensHome() throws Exception {
		newSession();
		List<String> done = new ArrayList<>();
		GMRApplication.getRequestQueue().addRequestFinishedListener(request -> done.add(request.getUrl()));
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.findViewById(R.id.twitter_login_btn).performClick();
		signInOnWebPage(login);
		// On a device, Twitter's picture comes later than the log-in's answer. The upload starts on
		// the main thread once the picture is in, so that thread waits here for the log-in.
		for (int i = 0; i < 400 && !sessionSignedIn(); i++) {
			Thread.sleep(25);
		}

		assertOpensHome(nextActivity(login));
		assertTrue(TwitterLogin.isConnected());
		// Twitter's about and location are sent up; the reply leaves the member's own copy whole.
		waitFor(() -> done.toString().contains("Members/Update"));
		assertNotEquals("", GMRApplication.getCurrentUser().getData().getUserName());
		// Saved once the picture is downloaded and its photo posted.
		waitFor(() -> Util.getDataTwitter(login, "twitter_profile_image").endsWith(".png"));
	}

	/** Whether the local server has a member signed in on the app's session. */
	private static boolean sessionSignedIn() {
		Object store = ReflectionHelpers.getField(LocalServer.start(8099), "store");
		Object session;
		synchronized (store) {
			session = ReflectionHelpers.<Map<?, ?>>getField(store, "sessions").get(GMRApplication.getPreferences().getSessionId());
		}
		return ReflectionHelpers.getField(session, "member") != null;
	}

	/** J8: Instagram's sign-in gives a code; InstagramLogin trades it and Instagram/Login opens Home. */
	@Test
	public void instagramSignInOpensHome() throws Exception {
		newSession();
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.findViewById(R.id.instagram_btn).performClick();
		signInOnWebPage(login);

		assertOpensHome(nextActivity(login));
		assertTrue(GMRApplication.getPreferences().getInstagramUserId() > 0);
	}

	/** The login screen is made again (as on a rotation) while Instagram's sign-in is open. */
	@Test
	public void instagramSignInOpensHomeAfterTheScreenIsRecreated() throws Exception {
		newSession();
		ActivityController<LoginScreenActivity> login = Robolectric.buildActivity(LoginScreenActivity.class).setup();
		login.get().findViewById(R.id.instagram_btn).performClick();
		login.recreate();
		signInOnWebPage(login.get());

		assertOpensHome(nextActivity(login.get()));
	}
}
