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

/** J16: the popular feed. */
public class PopularFeedFragmentTest extends JobTestBase {

	@Test
	public void ratedPhotoLeadsThePopularFeed() throws Exception {
		signUp("alice");
		long rated = postPhoto("Rated", "");
		postPhoto("Newer", "");
		signUp("bob");
		// Rated as the photo screen does it.
		assertEquals(0, ImageUtil.votePhoto(url("Photos/Vote/" + rated).replace("?", "?vote=1&")));
		HomeScreenActivity home = startHome(homeIntent()).get();

		RecyclerView list = feed(home, PopularFeedFragment.class);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("my Rated?", title(list, 0));
		tap(home, list, 0, rated, "Photos/PopularFeed/Get");
	}
}
