package com.ixsarex.getmerated.activities;

import static com.ixsarex.getmerated.activities.ProfileFollowAndFollowersActivityTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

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

		ProfileNotificationActivity notifications = start(ProfileNotificationActivity.class);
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
	}
}
