package com.ixsarex.getmerated.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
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

import org.junit.Test;

/** J17: search photos and members from the Feed tab, and follow a member from the results. */
public class SearchFeedFragmentTest extends JobTestBase {

	@Test
	public void findsPhotosAndMembersAndFollowsFromResults() throws Exception {
		signUp("alice");
		long photo = postPhoto("sunset", "beach");
		signUp("bob");
		HomeScreenActivity home = startHome(homeIntent()).get();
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
		return fragment(fragment(home.getSupportFragmentManager().getFragments(), FeedsFragment.class)
				.getChildFragmentManager().getFragments(), SearchFeedFragment.class);
	}
}
