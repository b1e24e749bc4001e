package com.ixsarex.getmerated.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.EntryScreenActivity;
import com.ixsarex.getmerated.activities.HelpActivityTest;
import com.ixsarex.getmerated.activities.WebViewActivity;
import com.ixsarex.getmerated.utils.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9 the about and feedback pages of the settings menu; J10 log out from the settings menu. */
public class SettingsActivityTest extends JobTestBase {

	@Test
	public void aboutAndFeedbackMenuItemsLoadTheirPages() {
		signUp("ivan");
		SettingsActivity settings = start(SettingsActivity.class);

		shadowOf(settings).clickMenuItem(R.id.about);
		Intent about = nextActivity(settings);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertTrue(HelpActivityTest.loadedPage(WebViewActivity.class, about).contains("<h1>About</h1>"));

		shadowOf(settings).clickMenuItem(R.id.feedback);
		Intent feedback = nextActivity(settings);
		assertTrue(feedback.getStringExtra("url").contains("sid=" + GMRApplication.getPreferences().getSessionId()));
		assertTrue(HelpActivityTest.loadedPage(WebViewActivity.class, feedback).contains("<h1>Feedback</h1>"));
	}

	@Test
	public void logoutAfterConfirmClearsMemberAndSessionAndOpensEntry() {
		signUp("judy");
		SettingsActivity settings = start(SettingsActivity.class);

		shadowOf(settings).clickMenuItem(R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent entry = nextActivity(settings);
		assertEquals(EntryScreenActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertNull(GMRApplication.getCurrentUser());
		assertFalse(AppUtil.sessionExist());
		assertTrue(settings.isFinishing());
	}
}
