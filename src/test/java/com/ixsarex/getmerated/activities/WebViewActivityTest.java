package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.settings.SettingsActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.utils.AppUtil;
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

/** J47: the server's credits page in the app, and its links back into the app's screens. */
public class WebViewActivityTest extends JobTestBase {

	@Test
	public void creditsPageLinksOpenBillingInviteAndSettings() throws Exception {
		signUp("olga");
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		String url = GMRApiConfigUtil.GMRAPIURI() + String.format("Credits.aspx?k=%s&sk=%s&sid=%s&s=3&v=%s",
				prefs.getKey(), prefs.getSessionKey(), prefs.getSessionId(), AppUtil.getAppVersion());
		WebViewActivity web = start(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url));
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
			if (!client.shouldOverrideUrlLoading(view, link.group(1))) {
				client.onPageStarted(view, link.group(1), null);
			}
			opened.add(shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(List.of(BillingActivity.class.getName(), FeedsAddressActivity.class.getName(), SettingsActivity.class.getName()),
				opened);
	}
}
