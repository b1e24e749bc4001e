/*
 * Toggles the chat push preference in the General settings, saves it, and checks that a fresh
 * login brings the toggled value back. The stored member is cleared before logging in again, so
 * the value read afterwards comes from the login answer and not the local copy.
 */
package com.ixsarex.getmerated.activities.settings;

import static com.ixsarex.getmerated.activities.settings.PasswordSettingsControllerTest.openGroup;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;

/** J37: notification preferences in the General settings tab. */
public class NotificationSettingsControllerTest extends JobTestBase {

	@Test
	public void toggledPreferencesAreSavedOnTheServer() {
		signUp("gina");
		// The starting value is read first, so the test expects its negation whatever the server's
		// default is.
		boolean push = GMRApplication.getCurrentUser().getData().getSettings().isPushNotificationChat();
		SettingsActivity settings = start(SettingsActivity.class);
		// Opened again after another group, the list makes the group's view anew.
		openGroup(settings, 0);
		openGroup(settings, 2);
		View group = openGroup(settings, 0);
		// Row 6 is chat; its phone button is the push setting.
		View chatRow = ((ViewGroup) group.findViewById(R.id.notification_list)).getChildAt(6);
		chatRow.findViewById(R.id.phone).performClick();
		// The phone button's selected state flips on click, before anything is saved.
		assertEquals(!push, chatRow.findViewById(R.id.phone).isSelected());
		group.findViewById(R.id.save).performClick();
		String saved = settings.getString(R.string.me_profile_notifications_saved);
		waitFor(() -> saved.equals(dialogMessage()));

		GMRApplication.getPreferences().setMember(null);
		assertEquals(HomeScreenActivity.class.getName(), logIn("gina", "ginapass").getComponent().getClassName());
		assertEquals(!push, GMRApplication.getCurrentUser().getData().getSettings().isPushNotificationChat());
	}
}
