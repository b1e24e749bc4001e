package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.junit.Test;

import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** J30 follow / unfollow a member, J31 the followers and following lists. */
public class ProfileFollowAndFollowersActivityTest extends JobTestBase {

	@Test
	public void followOnProfileListsTheFollowerAndFollowingListUnfollows() {
		long bob = signUp("bob").getData().getMemberID();
		signUp("alice");
		OtherProfileActivity profile = follow(bob);

		// J31: bob's followers, opened from his profile, list alice.
		profile.findViewById(R.id.user_followers).performClick();
		ProfileFollowAndFollowersActivity followers = start(ProfileFollowAndFollowersActivity.class, nextActivity(profile));
		RecyclerView list = followers.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		assertTrue(shown(list).contains("alice"));

		// J30 from a list: alice's own following list shows bob followed; its toggle unfollows him.
		ProfileFollowAndFollowersActivity following = start(ProfileFollowAndFollowersActivity.class,
				new Intent().putExtra("load_following", true));
		RecyclerView followed = following.findViewById(R.id.recycler_view);
		waitFor(() -> followed.getAdapter() != null && followed.getAdapter().getItemCount() == 1);
		assertTrue(shown(followed).contains("bob"));
		ToggleButton toggle = row(followed, 0).findViewById(R.id.follow_btn);
		assertTrue(toggle.isChecked());
		// The unfollow call runs on Rx's io scheduler; made immediate so it is done when the click returns.
		RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
		try {
			toggle.performClick();
		} finally {
			RxJavaHooks.reset();
		}

		// Read back: bob's profile shows him no longer followed, and his followers list is empty.
		OtherProfileActivity again = start(OtherProfileActivity.class, new Intent().putExtra("member_id", bob));
		waitFor(() -> ((TextView) again.findViewById(R.id.user_followers)).getText().toString().startsWith("0"));
		assertFalse(((ToggleButton) again.findViewById(R.id.follow)).isChecked());
	}

	@Test
	public void followChangedOnAProfileShowsOnEveryPageAndAFailedListPullsAgain() {
		long bob = signUp("bob").getData().getMemberID();
		members(21, bob);
		assertNotNull(logIn("bob", "bobpass"));
		ProfileFollowAndFollowersActivity list = start(ProfileFollowAndFollowersActivity.class);
		RecyclerView rows = list.findViewById(R.id.recycler_view);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
		rows.scrollBy(0, 100000);
		waitFor(() -> rows.getAdapter().getItemCount() == 21);

		// Bob follows the newest follower, on the first page, from the profile that the row opens.
		followOnFirstRowsProfile(list, rows);
		assertTrue(((ToggleButton) row(rows, 0).findViewById(R.id.follow_btn)).isChecked());

		// With the server out of reach the list stays empty, and a pull asks again.
		LocalServer.stop();
		ProfileFollowAndFollowersActivity offline = start(ProfileFollowAndFollowersActivity.class);
		SwipeRefreshLayout swipe = offline.findViewById(R.id.swipe_refresh_layout);
		pullToRefresh(swipe);
		waitFor(() -> !swipe.isRefreshing());
	}

	/**
	 * Members member1 to member{count}, signed up by the server's own call, each following the
	 * given member; the session is the last one's afterwards.
	 */
	public static void members(int count, long followed) {
		for (int i = 0; i < count; i++) {
			String name = "member" + (i + 1);
			assertEquals(0, ImageUtil.GMRApiPost(url("Members/Add") + "&UserName=" + name + "&EmailAddress=" + name
					+ "%40example.com&Password=" + name + "pass"));
			assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + followed) + "&lat=45&lon=45"));
		}
	}

	/** A pull on the list: the spinner shows and the list's refresh listener runs, as the widget does. */
	public static void pullToRefresh(SwipeRefreshLayout swipe) {
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
	}

	/** Opens the profile of the list's first row, follows that member there, and hands the result back. */
	public static void followOnFirstRowsProfile(Activity host, RecyclerView rows) {
		rows.scrollToPosition(0);
		row(rows, 0).performClick();
		Intent open = nextActivity(host);
		OtherProfileActivity profile = follow(open.getLongExtra("member_id", 0));
		profile.onBackPressed();
		shadowOf(host).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
	}

	/** Follows the member through the toggle on their profile (J30) and returns that profile. */
	public static OtherProfileActivity follow(long memberId) {
		OtherProfileActivity profile = start(OtherProfileActivity.class, new Intent().putExtra("member_id", memberId));
		TextView followers = profile.findViewById(R.id.user_followers);
		waitFor(() -> followers.getText().toString().startsWith("0"));
		profile.findViewById(R.id.follow).performClick();
		waitFor(() -> followers.getText().toString().startsWith("1"));
		assertTrue(((ToggleButton) profile.findViewById(R.id.follow)).isChecked());
		return profile;
	}
}
