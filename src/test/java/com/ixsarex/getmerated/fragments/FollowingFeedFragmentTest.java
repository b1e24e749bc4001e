package com.ixsarex.getmerated.fragments;

import static com.ixsarex.getmerated.fragments.LiveFeedFragmentTest.feed;
import static com.ixsarex.getmerated.fragments.LiveFeedFragmentTest.tap;
import static com.ixsarex.getmerated.fragments.LiveFeedFragmentTest.title;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.junit.Test;

/** J15: the following feed. */
public class FollowingFeedFragmentTest extends JobTestBase {

	@Test
	public void showsOnlyPhotosOfFollowedMembers() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("Followed", "");
		signUp("carol");
		postPhoto("Not followed", "");
		signUp("bob");
		// Followed as the profile screen does it.
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + alice) + "&lat=45&lon=45"));
		HomeScreenActivity home = startHome(homeIntent()).get();

		RecyclerView list = feed(home, FollowingFeedFragment.class);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("my Followed?", title(list, 0));
		tap(home, list, 0, photo, "Photos/Following/GetBefore");
	}
}
