/*
 * Has one member post a photo, then starts a new session and opens the entry screen as a guest.
 * Both feed tabs must list that photo, and each tap tried must lead to sign-up or login. The feed
 * helper finds each tab's list through the activity's fragment manager, so it depends on the view
 * pager having created that tab's fragment.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.fragments.LiveFeedFragment;
import com.ixsarex.getmerated.fragments.PopularFeedFragment;

import org.junit.Test;

/** J2: browse as a guest. */
public class EntryScreenActivityTest extends JobTestBase {

	/**
	 * Returns the recycler view of the first fragment of the given class whose view already
	 * exists, or null while none does, so callers must allow for null until the pager has built
	 * that page.
	 */
	private static RecyclerView feed(EntryScreenActivity entry, Class<? extends Fragment> tab) {
		for (Fragment fragment : entry.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment) && fragment.getView() != null) {
				return fragment.getView().findViewById(R.id.recycler_view);
			}
		}
		return null;
	}

	@Test
	public void guestSeesMembersPhotoInBothTabsAndTapsLeadToSignUpOrLogin() throws Exception {
		signUp("frank");
		postPhoto("sunset", "");
		newSession();

		EntryScreenActivity entry = start(EntryScreenActivity.class);

		// The pager opens on its second page, index 1.
		assertEquals(1, ((ViewPager) entry.findViewById(R.id.viewpager)).getCurrentItem());
		// Each list must hold exactly the one posted photo before the popular feed's first row is
		// read below.
		waitFor(() -> feed(entry, LiveFeedFragment.class) != null && feed(entry, LiveFeedFragment.class).getChildCount() == 1
				&& feed(entry, PopularFeedFragment.class).getChildCount() == 1);
		TextView title = feed(entry, PopularFeedFragment.class).getChildAt(0).findViewById(R.id.img_info);
		// The row's own text is passed as the failure message, so a mismatch shows what was read.
		assertTrue(title.getText().toString(), title.getText().toString().contains("my sunset?"));

		feed(entry, PopularFeedFragment.class).getChildAt(0).performClick();
		assertEquals(SignUpScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		entry.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		entry.findViewById(R.id.signup_btn).performClick();
		assertEquals(SignUpScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		// By the last tap the entry screen is finishing, so it does not stay behind the sign-up
		// screen.
		assertTrue(entry.isFinishing());
	}
}
