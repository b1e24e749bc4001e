/*
 * Edits profile fields on the settings screen and checks that the saved location and about text
 * come back from the server on a new login. It also checks that an email already used by another
 * member is refused with the duplicate message, while the current member keeps their own address.
 */
package com.ixsarex.getmerated.activities.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J36: edit the profile in the settings. */
public class ProfileSettingsViewTest extends JobTestBase {

	@Test
	public void savedProfileIsKeptByTheServer() {
		signUp("dave");
		SettingsActivity settings = start(SettingsActivity.class);
		((EditText) settings.findViewById(R.id.location)).setText("Lisbon");
		((EditText) settings.findViewById(R.id.about)).setText("I take photos");
		settings.findViewById(R.id.save).performClick();
		String saved = settings.getString(R.string.profile_data_saved);
		waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lisbon", GMRApplication.getCurrentUser().getData().getLocation());

		// Clearing the stored member makes the values read after the login come from the server's
		// answer.
		GMRApplication.getPreferences().setMember(null);
		assertEquals(HomeScreenActivity.class.getName(), logIn("dave", "davepass").getComponent().getClassName());
		assertEquals("Lisbon", GMRApplication.getCurrentUser().getData().getLocation());
		assertEquals("I take photos", GMRApplication.getCurrentUser().getData().getAboutMe());
	}

	@Test
	public void emailOfAnotherMemberIsRefused() {
		signUp("erin");
		// frank signs up last, so he is the member who tries to take erin's address.
		signUp("frank");
		SettingsActivity settings = start(SettingsActivity.class);
		((EditText) settings.findViewById(R.id.email)).setText("erin@example.com");
		settings.findViewById(R.id.save).performClick();
		String duplicate = settings.getString(R.string.signup_email_duplicateemail);
		waitFor(() -> duplicate.equals(dialogMessage()));
		assertEquals("frank@example.com", GMRApplication.getCurrentUser().getData().getEmailAddress());
	}
}
