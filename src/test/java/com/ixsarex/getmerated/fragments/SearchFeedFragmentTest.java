package com.ixsarex.getmerated.fragments;

import static com.ixsarex.getmerated.activities.ProfileFollowAndFollowersActivityTest.followOnFirstRowsProfile;
import static com.ixsarex.getmerated.activities.ProfileFollowAndFollowersActivityTest.members;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsFragment;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

/** J17: search photos and members from the Feed tab, and follow a member from the results. */
public class SearchFeedFragmentTest extends JobTestBase {

	@Test
	public void findsPhotosAndMembersAndFollowsFromResults() throws Exception {
		signUp("alice");
		long photo = postPhoto("sunset", "beach");
		signUp("bob");
		ActivityController<HomeScreenActivity> controller = startHome(homeIntent());
		HomeScreenActivity home = controller.get();
		// A tap on the tab's title opens its page.
		TabLayout feedTabs = home.findViewById(R.id.view_pager_tabs);
		feedTabs.getTabAt(4).getCustomView().performClick();
		assertEquals(4, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		View search = searchFragment(home).getView();
		RadioButton photos = search.findViewById(R.id.photo);
		RadioButton members = search.findViewById(R.id.user);
		RecyclerView results = search.findViewById(R.id.photo_users_recview);

		((SearchView) search.findViewById(R.id.search)).setQuery("ali", false);
		waitFor(() -> photos.getText().equals("Photos (1)") && members.getText().equals("Users (1)"));
		waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
		results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.big_img).performClick();
		Intent open = nextActivity(home);
		assertEquals(FeedsPhotoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(photo, open.getLongExtra("photo_id", 0));
		assertEquals("Photos/Search", open.getStringExtra("feed_position"));
		assertEquals("ali", open.getStringExtra("search_terms"));

		// A query that finds nobody leaves none of the last one's members for the member tab.
		((SearchView) search.findViewById(R.id.search)).setQuery("zzz", false);
		waitFor(() -> members.getText().equals("Users (0)"));
		members.setChecked(true);
		assertEquals(0, results.getAdapter().getItemCount());
		((SearchView) search.findViewById(R.id.search)).setQuery("ali", false);
		waitFor(() -> results.findViewHolderForAdapterPosition(0) != null
				&& results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn) != null);
		View row = results.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("alice", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		ToggleButton follow = row.findViewById(R.id.follow_btn);
		assertFalse(follow.isChecked());
		follow.performClick();

		// A new search shows the follow state that the server now holds.
		((SearchView) search.findViewById(R.id.search)).setQuery("alic", false);
		waitFor(() -> {
			RecyclerView.ViewHolder holder = results.findViewHolderForAdapterPosition(0);
			return holder != null && ((ToggleButton) holder.itemView.findViewById(R.id.follow_btn)).isChecked();
		});
		assertTrue(members.isChecked());

		// Leaving the screen while a query waits to be sent: nothing of that search runs after.
		Throwable[] thrown = new Throwable[1];
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		((SearchView) search.findViewById(R.id.search)).setQuery("bob", false);
		controller.pause().stop().destroy();
		int[] idled = new int[1];
		waitFor(() -> ++idled[0] > 40);
		Thread.currentThread().setUncaughtExceptionHandler(null);
		assertNull(thrown[0]);
	}

	@Test
	public void memberTabSearchedFirstPagesAndKeepsFollowStateOfEveryRow() throws Exception {
		long bob = signUp("bob").getData().getMemberID();
		members(21, bob);
		// The last member posts a matching photo and blocks Bob.
		postPhoto("member photo", "");
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Block/" + bob)));
		assertNotNull(logIn("bob", "bobpass"));
		HomeScreenActivity home = startHome(homeIntent()).get();
		((TabLayout) home.findViewById(R.id.view_pager_tabs)).getTabAt(4).select();
		View search = searchFragment(home).getView();
		RadioButton photos = search.findViewById(R.id.photo);
		RecyclerView results = search.findViewById(R.id.photo_users_recview);
		((RadioButton) search.findViewById(R.id.user)).setChecked(true);

		((SearchView) search.findViewById(R.id.search)).setQuery("member", false);
		waitFor(() -> photos.getText().equals("Photos (1)") && results.getAdapter().getItemCount() == 20);
		results.scrollBy(0, 100000);
		waitFor(() -> results.getAdapter().getItemCount() == 21);

		// Following the first member on the profile that the row opens shows on the row.
		followOnFirstRowsProfile(home, results);
		assertTrue(((ToggleButton) row(results, 0).findViewById(R.id.follow_btn)).isChecked());

		// Refused, as the member blocked Bob, a follow leaves the toggle off, also when tapped again.
		results.scrollToPosition(20);
		ToggleButton blocked = row(results, 20).findViewById(R.id.follow_btn);
		for (int tap = 0; tap < 2; tap++) {
			blocked.performClick();
			waitFor(() -> !blocked.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
		}
		// Unanswered, a follow leaves it off too.
		LocalServer.stop();
		ToggleButton unanswered = row(results, 19).findViewById(R.id.follow_btn);
		unanswered.performClick();
		waitFor(() -> !unanswered.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static SearchFeedFragment searchFragment(HomeScreenActivity home) {
		return fragment(fragment(home.getSupportFragmentManager().getFragments(), FeedsFragment.class)
				.getChildFragmentManager().getFragments(), SearchFeedFragment.class);
	}
}
