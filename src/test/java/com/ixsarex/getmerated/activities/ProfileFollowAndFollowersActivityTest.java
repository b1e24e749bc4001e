package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;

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
