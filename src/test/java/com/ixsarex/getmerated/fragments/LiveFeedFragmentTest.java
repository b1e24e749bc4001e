package com.ixsarex.getmerated.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsFragment;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;

/** J14: the live feed. */
public class LiveFeedFragmentTest extends JobTestBase {

	/** The feed page of that type on the home screen's feed tab, once its first answer is shown. */
	public static RecyclerView feed(HomeScreenActivity home, Class<? extends AbstractFeedFragment> type) {
		AbstractFeedFragment page = fragment(fragment(home.getSupportFragmentManager().getFragments(), FeedsFragment.class)
				.getChildFragmentManager().getFragments(), type);
		RecyclerView list = page.getView().findViewById(R.id.recycler_view);
		waitFor(() -> !page.isRunning());
		return list;
	}

	/** The title that the feed shows on an item. */
	public static String title(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		assertNotNull(holder);
		return ((TextView) holder.itemView.findViewById(R.id.img_info)).getText().toString();
	}

	/** Taps the item and gives the detail screen's intent. */
	public static Intent tap(HomeScreenActivity home, RecyclerView list, int position, long photoId, String feedPosition) {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent next = nextActivity(home);
		assertEquals(FeedsPhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(photoId, next.getLongExtra("photo_id", 0));
		assertEquals(feedPosition, next.getStringExtra("feed_position"));
		return next;
	}

	@Test
	public void photosOfAnotherMemberShowNewestFirstPageOnScrollAndOpen() throws Exception {
		signUp("alice");
		long first = postPhoto("Old hat", "");
		for (int i = 2; i <= 21; i++) {
			postPhoto("Photo " + i, "");
		}
		signUp("bob");
		HomeScreenActivity home = startHome(homeIntent()).get();

		RecyclerView list = feed(home, LiveFeedFragment.class);
		assertEquals(20, list.getAdapter().getItemCount());
		assertEquals("my Photo 21?", title(list, 0));

		// Scrolling to the end asks for the page before the last photo shown.
		list.scrollBy(0, 100000);
		waitFor(() -> list.getAdapter().getItemCount() == 21);
		list.scrollToPosition(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("my Old hat?", title(list, 20));
		tap(home, list, 20, first, "Photos/LiveFeed/GetBefore");
	}
}
