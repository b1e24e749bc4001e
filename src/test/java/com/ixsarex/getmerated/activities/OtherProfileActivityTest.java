/*
 * Checks another member's profile as opened from a second session: alice updates her birth date,
 * location and about text, posts one photo, and then bob signs up. The profile is opened with
 * alice's id in member_id. The test then waits until the photo list, the photo counter and the
 * header image have all loaded, and only then opens the about section to check its fields.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J29: view another member's profile, its photos and "about". */
public class OtherProfileActivityTest extends JobTestBase {

	private static String text(OtherProfileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMembersPhotosCountersAndAbout() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		// Only success sets the flag; no error listener is given.
		boolean[] updated = new boolean[1];
		// The same birth-date string is given to getBirthdayFromNow below, so the expected age
		// uses the same parsing.
		GMRApi.getInstance().postJsonObject("Members/Update", "", new JSONObject().put("BirthDate", "1/2/2000")
				.put("Location", "Oslo").put("AboutMe", "I like cats"), response -> updated[0] = true, null);
		waitFor(() -> updated[0]);
		postPhoto("cat", "at home");
		signUp("bob");

		OtherProfileActivity profile = start(OtherProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class).putExtra("member_id", alice));
		RecyclerView photos = profile.findViewById(R.id.me_profile_feed);
		ImageView header = profile.findViewById(R.id.toolbar_blur_background);
		// These load at different times, so the wait needs all of them at once; the counter text
		// only needs to start with 1.
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1
				&& text(profile, R.id.user_photos).startsWith("1") && header.getDrawable() != null);
		assertEquals("alice", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());

		// The about fields are checked only after this click opens that section.
		profile.findViewById(R.id.about_me).performClick();
		waitFor(() -> text(profile, R.id.aboutme).equals("I like cats"));
		assertEquals("Oslo", text(profile, R.id.location));
		assertEquals(Util.getBirthdayFromNow("1/2/2000") + " years old", text(profile, R.id.age));
		assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.about_layout).getVisibility());
	}
}
