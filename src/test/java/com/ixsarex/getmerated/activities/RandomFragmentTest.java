/*
 * Checks that the fourth home tab shows a photo posted by another member, with its caption and
 * zero likes, and that tapping the photo opens its detail screen with the photo and poster ids.
 * Alice posts, then Bob signs up, so the tab is viewed by a member who is not the poster.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J18: random photos on the Random tab. */
public class RandomFragmentTest extends JobTestBase {

	@Test
	public void showsOthersPhotosWithLikesAndOpensTappedOne() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("sunset", "");
		signUp("bob");
		HomeScreenActivity home = startHome(homeIntent()).get();
		((TabLayout) home.findViewById(R.id.bottom_bar)).getTabAt(3).select();
		View random = home.findViewById(R.id.random_like_view);

		// The caption is the sign that the random photo has loaded, and the like count is read
		// only after it.
		waitFor(() -> ((TextView) random.findViewById(R.id.user_info)).getText().toString().equals("my sunset"));
		assertEquals("0", ((TextView) random.findViewById(R.id.like_count)).getText().toString());

		// A tap on the photo, once it has loaded, opens it.
		View image = home.findViewById(R.id.photo_pager_img);
		Intent[] next = new Intent[1];
		// Each poll sends a down and an up event at (5, 5), ten milliseconds apart. It then runs
		// the main looper for 400 ms so delayed tap handling can fire. A tap sent before the image
		// has loaded is simply sent again on the next poll.
		waitFor(() -> {
			long now = SystemClock.uptimeMillis();
			image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			// Home has asked for its permissions before.
			while ((next[0] = shadowOf(home).getNextStartedActivity()) != null) {
				// Intents without a component, or for other screens, are drained and skipped until
				// the detail screen's intent is found.
				if (next[0].getComponent() != null
						&& next[0].getComponent().getClassName().equals(FeedsPhotoDetailActivity.class.getName())) {
					return true;
				}
			}
			return false;
		});
		assertEquals(FeedsPhotoDetailActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(photo, next[0].getLongExtra("photo_id", 0));
		assertEquals(alice, next[0].getLongExtra("member_id", 0));
	}
}
