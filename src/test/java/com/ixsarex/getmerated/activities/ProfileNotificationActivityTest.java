package com.ixsarex.getmerated.activities;

import static com.ixsarex.getmerated.activities.ProfileFollowAndFollowersActivityTest.follow;
import static com.ixsarex.getmerated.activities.ProfileFollowAndFollowersActivityTest.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import localserver.LocalServer;

/** J32: the notifications list (ActivityItemFragment with NotificationsAdapter). */
public class ProfileNotificationActivityTest extends JobTestBase {

	@Test
	public void newFollowerIsNotifiedAndRowOpensTheirProfile() throws Exception {
		long bob = signUp("bob").getData().getMemberID();
		long alice = signUp("alice").getData().getMemberID();
		follow(bob);
		assertNotNull(logIn("bob", "bobpass"));
		follow(alice);
		assertNotNull(logIn("alice", "alicepass"));
		long photo = postPhoto("New hat?", "");
		assertNotNull(logIn("bob", "bobpass"));
		GMRApplication.getPreferences().setLastNotificationCount("1");

		ActivityController<ProfileNotificationActivity> controller = Robolectric
				.buildActivity(ProfileNotificationActivity.class).setup();
		ProfileNotificationActivity notifications = controller.get();
		assertEquals("0", GMRApplication.getPreferences().getLastNotificationCount());
		RecyclerView list = notifications.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertTrue(shown(list).contains("@alice"));

		// A follow (type 4) opens the follower's profile.
		row(list, 1).performClick();
		Intent next = nextActivity(notifications);
		assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(alice, next.getLongExtra("member_id", 0));

		// The thumbnail of a photo that someone else posted opens that photo.
		row(list, 0).findViewById(R.id.secondary_image).performClick();
		assertEquals(photo, nextActivity(notifications).getLongExtra("photo_id", 0));

		// Carol, who has no photo, follows Bob too: pulled, her row above keeps no avatar or tap
		// of Alice's, whose first photo is her profile's.
		signUp("carol");
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + bob) + "&lat=45&lon=45"));
		assertNotNull(logIn("bob", "bobpass"));
		SwipeRefreshLayout swipe = notifications.findViewById(R.id.swipe_refresh_layout);
		pullToRefresh(swipe);
		waitFor(() -> list.getAdapter().getItemCount() == 3 && !swipe.isRefreshing());
		assertTrue(shown(list).startsWith("@carol"));
		assertFalse(row(list, 0).findViewById(R.id.user_pic).performClick());

		// With the server out of reach, a pull ends its spinner.
		LocalServer.stop();
		pullToRefresh(swipe);
		waitFor(() -> !swipe.isRefreshing());

		// Recreated, as after a rotation, the screen shows one list.
		controller.recreate();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_wrapper)).getChildCount());
	}
}
