package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.HttpUtil;

import org.junit.Test;

/** J9: the "need help" page of the log-in screen. */
public class HelpActivityTest extends JobTestBase {

	/** Starts the page screen with the intent given, and returns the page its web view loads. */
	public static String loadedPage(Class<? extends Activity> screen, Intent intent) {
		Activity page = start(screen, intent);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(intent.getStringExtra("url"), url);
		return HttpUtil.requestResourceFromServer(url);
	}

	@Test
	public void needHelpLoadsTheFeedbackPage() {
		newSession();
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.findViewById(R.id.needhelp).performClick();
		Intent help = nextActivity(login);

		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(loadedPage(HelpActivity.class, help).contains("<h1>Feedback</h1>"));
	}
}
