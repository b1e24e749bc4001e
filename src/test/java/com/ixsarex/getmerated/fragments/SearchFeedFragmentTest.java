package com.ixsarex.getmerated.fragments;

import static com.ixsarex.getmerated.activities.FeedsPhotoDetailActivityTest.postPhoto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J17: search photos and members from the Feed tab, and follow a member from the results. */
public class SearchFeedFragmentTest extends JobTestBase {

	@After
	public void cancelRequests() {
		GMRApplication.getRequestQueue().cancelAll(request -> true);
	}

	@Test
	public void findsPhotosAndMembersAndFollowsFromResults() throws Exception {
		signUp("alice");
		long photo = postPhoto("sunset", "beach");
		signUp("bob");
		// No Play Store here: the billing service can't be bound.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		HomeScreenActivity home = start(HomeScreenActivity.class);
		TabLayout feedTabs = home.findViewById(R.id.view_pager_tabs);
		feedTabs.getTabAt(4).select();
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

		members.setChecked(true);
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
	}

	private static SearchFeedFragment searchFragment(HomeScreenActivity home) {
		for (Fragment page : home.getSupportFragmentManager().getFragments()) {
			for (Fragment child : page.getChildFragmentManager().getFragments()) {
				if (child instanceof SearchFeedFragment) {
					return (SearchFeedFragment) child;
				}
			}
		}
		throw new AssertionError("no search page");
	}
}
