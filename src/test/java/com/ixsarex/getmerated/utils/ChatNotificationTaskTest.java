package com.ixsarex.getmerated.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivityTest;
import com.ixsarex.getmerated.activities.LoginScreenActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.net.GMRApi;

import org.json.JSONObject;
import org.junit.Test;

/** J12: the home screen polls the unread counts and raises its badges. */
public class ChatNotificationTaskTest extends JobTestBase {

	/** Logs a member in on a new session through the login screen (J6). */
	public static void logIn(String name) {
		newSession();
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText(name);
		((EditText) login.findViewById(R.id.password_txt)).setText(name + "pass");
		login.findViewById(R.id.loginbtn).performClick();
		nextActivity(login);
	}

	/** The app's own query of k, sk and sid, as its raw requests build it. */
	public static String url(String path) {
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		return GMRApiConfigUtil.GMRAPIURI() + path + "?k=" + prefs.getKey() + "&sk=" + prefs.getSessionKey() + "&sid="
				+ prefs.getSessionId();
	}

	@Test
	public void followAndChatRequestRaiseProfileAndChatBadges() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		signUp("bob");
		// Bob follows Alice as the profile screen does, and asks her to chat as ChatRequest does.
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + alice) + "&lat=45&lon=45"));
		JSONObject[] sent = new JSONObject[1];
		GMRApi.getInstance().postJsonObject("Chat/SendRequest", "&fr=1&mid=" + alice, new JSONObject().put("Message", "hi"),
				response -> sent[0] = response, error -> { });
		waitFor(() -> sent[0] != null);

		logIn("alice");
		HomeScreenActivity home = HomeScreenActivityTest.startHome(HomeScreenActivityTest.homeIntent()).get();
		TabLayout tabs = home.findViewById(R.id.bottom_bar);
		View chatBadge = tabs.getTabAt(1).getCustomView().findViewById(R.id.action_notifications_exist);
		View profileBadge = tabs.getTabAt(4).getCustomView().findViewById(R.id.action_notifications_exist);

		waitFor(() -> profileBadge.getVisibility() == View.VISIBLE && chatBadge.getVisibility() == View.VISIBLE);
		assertEquals("1", GMRApplication.getPreferences().getLastNotificationCount());
	}
}
