package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarex.getmerated.GMRApplication;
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

	/** Logs in again as a member signed up earlier, through the login screen (J6). */
	public static void logIn(String name) {
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText(name);
		((EditText) login.findViewById(R.id.password_txt)).setText(name + "pass");
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(login::isFinishing);
		// Drops the started home screen, and any other start still queued, so later steps see their own.
		while (shadowOf(login).getNextStartedActivity() != null) {
			continue;
		}
		assertEquals(name, GMRApplication.getCurrentUser().getData().getUserName());
	}

	/** Lays the list out as a screen would and returns the row at the position. */
	public static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The texts that the rows of the list show. */
	public static String shown(RecyclerView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			collect(row(list, i), texts);
		}
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
