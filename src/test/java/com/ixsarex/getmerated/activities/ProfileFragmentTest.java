/*
 * Checks, through Robolectric, that the fifth home tab shows the member's own profile and that the
 * avatar opens the profile photo full-screen. The profile shows photo and follower counters,
 * credits, the photo list and a blurred header. The test signs up, posts one photo and makes it
 * the profile photo through the photo detail menu, so the profile has exactly one photo to show.
 * It waits for the asynchronous loads before reading the counters. Last, it takes the started
 * intent and starts the preview activity from it by hand.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.Util;

import org.junit.Test;

import java.util.List;

/** J28: view one's own profile, and its photo full-screen. */
public class ProfileFragmentTest extends JobTestBase {

	/**
	 * Reads a TextView's current text as a plain String, and throws ClassCastException if the id
	 * names a view that is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void profileTabShowsCountersPhotosAndBlurredHeader() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long cat = postPhoto("cat", "at home");
		// The avatar is the profile photo the member chose.
		shadowOf(FeedsPhotoDetailActivityTest.detail(cat, alice, null)).clickMenuItem(R.id.menu_make_photo);
		// The menu action updates the current user asynchronously, so the profile tab is opened
		// only once the stored profile photo id equals the posted photo.
		waitFor(() -> GMRApplication.getCurrentUser().getData().getProfilePhotoID() == cat);

		HomeScreenActivity home = home().get();
		((TabLayout) home.findViewById(R.id.bottom_bar)).getTabAt(4).select();
		View profile = fragment(home.getSupportFragmentManager().getFragments(), ProfileFragment.class)
				.getView();
		RecyclerView photos = profile.findViewById(R.id.me_profile_feed);
		ImageView header = profile.findViewById(R.id.toolbar_blur_background);
		// The adapter count, the credits text and the header drawable arrive separately, so all
		// three are awaited before any counter is read.
		waitFor(() -> photos.getAdapter().getItemCount() == 1 && text(profile, R.id.user_credits).startsWith("5")
				&& header.getDrawable() != null);

		assertEquals("1\nPhotos", text(profile, R.id.user_photos));
		assertEquals("0\nFollowers", text(profile, R.id.user_followers));
		assertEquals(5, GMRApplication.getPreferences().getCreditsCount());
		// The ids are kept for a later delete of the profile photo (J27).
		assertEquals(List.of(cat), Util.getCurrentUserPhotosId(home));

		// The avatar opens the profile photo full-screen.
		profile.findViewById(R.id.user_profile_photo).performClick();
		Intent[] preview = new Intent[1];
		// Started intents are only recorded, not launched. Each poll takes the next one, and the
		// single-element array hands it out of the lambda. Any other intent taken first is dropped
		// until the preview's intent turns up.
		waitFor(() -> (preview[0] = shadowOf(home).getNextStartedActivity()) != null
				&& ProfileHeadPreviewActivity.class.getName().equals(preview[0].getComponent().getClassName()));
		ImageView shown = start(ProfileHeadPreviewActivity.class, preview[0]).findViewById(R.id.head_portrait);
		waitFor(() -> shown.getDrawable() != null);
	}
}
