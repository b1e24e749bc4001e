package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.fragments.LiveFeedFragment;
import com.ixsarex.getmerated.fragments.PopularFeedFragment;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.json.JSONObject;
import org.junit.Test;

/** J2: browse as a guest. */
public class EntryScreenActivityTest extends JobTestBase {

	/** The current member posts a photo through the upload pair the app sends (J4, J7, J24). */
	static void postPhoto(String question) throws Exception {
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		String session = "?k=" + prefs.getKey() + "&sk=" + prefs.getSessionKey() + "&sid=" + prefs.getSessionId();
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 };
		assertEquals(0, ImageUtil.uploadUserPhoto(GMRApiConfigUtil.GMRAPIURI() + "Photos/AddFileCache" + session, "g1",
				Base64.encodeToString(jpeg, Base64.NO_WRAP)));
		JSONObject meta = new JSONObject().put("GUID", "g1").put("PossessiveAdjective", "my").put("Question", question);
		assertEquals(2, ImageUtil.postUserPhotoMetaData(GMRApiConfigUtil.GMRAPIURI() + "Photos/AddMetaCache" + session, meta).length);
	}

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
		postPhoto("sunset");
		newSession();

		EntryScreenActivity entry = start(EntryScreenActivity.class);

		assertEquals(1, ((ViewPager) entry.findViewById(R.id.viewpager)).getCurrentItem());
		waitFor(() -> feed(entry, LiveFeedFragment.class) != null && feed(entry, LiveFeedFragment.class).getChildCount() == 1
				&& feed(entry, PopularFeedFragment.class).getChildCount() == 1);
		TextView title = feed(entry, PopularFeedFragment.class).getChildAt(0).findViewById(R.id.img_info);
		assertTrue(title.getText().toString(), title.getText().toString().contains("my sunset?"));

		feed(entry, PopularFeedFragment.class).getChildAt(0).performClick();
		assertEquals(SignUpScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		entry.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		entry.findViewById(R.id.signup_btn).performClick();
		assertEquals(SignUpScreenActivity.class.getName(), nextActivity(entry).getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}
}
