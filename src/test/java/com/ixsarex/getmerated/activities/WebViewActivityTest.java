package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.settings.SettingsActivity;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J47: the server's credits and score pages in the app, and the credits page's links back into the app's screens. */
public class WebViewActivityTest extends JobTestBase {

	@Test
	public void creditsPageLinksOpenBillingInviteAndSettings() throws Exception {
		signUp("olga");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// A credits push opens the page on the app's server.
		Intent credits = nextActivity(startHome(homeIntent().putExtra("notification_type", 8)).get());
		String url = credits.getStringExtra("url");
		assertTrue(url, url.startsWith(GMRApiConfigUtil.GMRAPIURI() + "Credits.aspx?"));
		WebViewActivity web = start(WebViewActivity.class, credits);
		WebView view = web.findViewById(R.id.webView);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		// A tap on each link of the page, as a web view hands it to the client.
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("credits"));
		WebViewClient client = shadowOf(view).getWebViewClient();
		List<String> opened = new ArrayList<>();
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		while (link.find()) {
			// The app's own earn-credits link is kept from the web view, which cannot load it.
			boolean kept = client.shouldOverrideUrlLoading(view, link.group(1));
			assertEquals(link.group(1), link.group(1).startsWith(WebViewActivity.HREF_EARN_CREDITS), kept);
			if (!kept) {
				client.onPageStarted(view, link.group(1), null);
			}
			opened.add(shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(List.of(BillingActivity.class.getName(), FeedsAddressActivity.class.getName(), SettingsActivity.class.getName()),
				opened);

		// So does a score push, with the member's score.
		Intent score = nextActivity(startHome(homeIntent().putExtra("notification_type", 9)).get());
		assertTrue(HelpActivityTest.loadedPage(WebViewActivity.class, score).contains("<h1>Score</h1>"));
	}
}
