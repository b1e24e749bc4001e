package com.ixsarex.getmerated.activities.settings;

import static com.ixsarex.getmerated.activities.settings.PasswordSettingsControllerTest.openGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;

/**
 * J39: connect and disconnect a social account. Twitter and Instagram sign in through the local
 * server's stand-ins; Facebook's sign-in is outside, so the test leaves its current access token.
 */
public class SocialConnectionsControllerTest extends JobTestBase {

	/** The SDK keeps its token across tests in one process. */
	@After
	public void forgetFacebookToken() {
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void twitterAndInstagramConnectThroughTheirSignInAndTwitterDisconnects() throws Exception {
		signUp("hank");
		SettingsActivity settings = start(SettingsActivity.class);
		View group = openGroup(settings, 1);
		View connect = group.findViewById(R.id.connect_tw), disconnect = group.findViewById(R.id.disconnect_tw);
		connect.performClick();
		signInOnWebPage(settings);
		waitFor(() -> disconnect.getVisibility() == View.VISIBLE);
		assertFalse(connect.isEnabled());
		assertTrue(GMRApplication.getCurrentUser().getData().getSettings().isTwConnected());
		group.findViewById(R.id.connect_in).performClick();
		signInOnWebPage(settings);
		waitFor(() -> group.findViewById(R.id.disconnect_in).getVisibility() == View.VISIBLE);

		GMRApplication.getPreferences().setMember(null);
		assertEquals(HomeScreenActivity.class.getName(), logIn("hank", "hankpass").getComponent().getClassName());
		assertTrue(GMRApplication.getCurrentUser().getData().getSettings().isTwConnected());
		assertTrue(GMRApplication.getCurrentUser().getData().getSettings().isIgConnected());

		disconnect.performClick();
		waitFor(() -> disconnect.getVisibility() == View.GONE);
		assertTrue(connect.isEnabled());
		assertEquals(null, GMRApplication.getPreferences().getTwitterAccessToken());
	}

	@Test
	public void facebookConnectsWithTheTokenItsLoginLeaves() {
		signUp("ivan");
		SettingsActivity settings = start(SettingsActivity.class);
		View group = openGroup(settings, 1);
		View connect = group.findViewById(R.id.connect_fb), disconnect = group.findViewById(R.id.disconnect_fb);
		connect.performClick();
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-ivan", FacebookSdk.getApplicationId(), "1001",
				null, null, null, null, null, null));
		settings.onActivityResult(64206, Activity.RESULT_OK, null);
		waitFor(() -> disconnect.getVisibility() == View.VISIBLE);
		assertFalse(connect.isEnabled());
		assertTrue(GMRApplication.getCurrentUser().getData().getSettings().isFbConnected());
	}
}
