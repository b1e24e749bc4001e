package com.ixsarex.getmerated.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.net.GMRApi;

import org.json.JSONObject;
import org.junit.Test;

/** J12: the home screen polls the unread counts and raises its badges. */
public class ChatNotificationTaskTest extends JobTestBase {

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

		newSession();
		assertNotNull(logIn("alice", "alicepass"));
		HomeScreenActivity home = startHome(homeIntent()).get();
		TabLayout tabs = home.findViewById(R.id.bottom_bar);
		View chatBadge = tabs.getTabAt(1).getCustomView().findViewById(R.id.action_notifications_exist);
		View profileBadge = tabs.getTabAt(4).getCustomView().findViewById(R.id.action_notifications_exist);

		waitFor(() -> profileBadge.getVisibility() == View.VISIBLE && chatBadge.getVisibility() == View.VISIBLE);
		assertEquals("1", GMRApplication.getPreferences().getLastNotificationCount());
	}
}
