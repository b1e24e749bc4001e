package com.ixsarex.getmerated.activities.settings;

import static com.ixsarex.getmerated.activities.settings.PasswordSettingsControllerTest.dialogMessage;
import static com.ixsarex.getmerated.activities.settings.PasswordSettingsControllerTest.logIn;
import static com.ixsarex.getmerated.activities.settings.PasswordSettingsControllerTest.openGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J37: notification preferences in the General settings tab. */
public class NotificationSettingsControllerTest extends JobTestBase {

	@Test
	public void toggledPreferencesAreSavedOnTheServer() {
		signUp("gina");
		boolean push = GMRApplication.getCurrentUser().getData().getSettings().isPushNotificationChat();
		SettingsActivity settings = start(SettingsActivity.class);
		View group = openGroup(settings, 0);
		// Row 6 is chat; its phone button is the push setting.
		View chatRow = ((ViewGroup) group.findViewById(R.id.notification_list)).getChildAt(6);
		chatRow.findViewById(R.id.phone).performClick();
		assertEquals(!push, chatRow.findViewById(R.id.phone).isSelected());
		group.findViewById(R.id.save).performClick();
		String saved = settings.getString(R.string.me_profile_notifications_saved);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && saved.equals(dialogMessage()));

		GMRApplication.getPreferences().setMember(null);
		assertTrue(logIn("gina", "ginapass"));
		assertEquals(!push, GMRApplication.getCurrentUser().getData().getSettings().isPushNotificationChat());
	}
}
