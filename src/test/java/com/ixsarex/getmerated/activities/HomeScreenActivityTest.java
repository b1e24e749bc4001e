/*
 * Tests the home screen: a start with check_version, a start with no member logged in, and refused
 * permissions. alert() scans the dialogs shown so far and returns the first still-showing one that
 * is not a ProgressDialog, or null. The first test waits on the preferences until the GCM id, the
 * app settings and the cleared subscription flag are all in place, then checks how the tabs map to
 * pager pages. The last test denies every requested permission and closes the screen through the
 * dialog's negative button.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.GMRAppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J11: the home screen shell. */
public class HomeScreenActivityTest extends JobTestBase {

	/** The dialog shown, other than the feeds' progress dialogs. */
	private static Dialog alert() {
		// The shown list also holds dialogs that have since closed, hence the isShowing check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void checkVersionRegistersPushLoadsSettingsAndShowsTabs() throws Exception {
		signUp("alice");
		// Granting the permissions up front keeps the refused-permission alert out of alert().
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		// A no-ads subscription held before: the restore asks Play, which holds none now.
		prefs.setIsSubscriptionForCurrentUser(true);
		HomeScreenActivity home = startHome(homeIntent().putExtra("check_version", true)).get();

		// The id that GCM gave is stored only once the server has accepted it.
		waitFor(() -> prefs.getGCMRegId() != null && !prefs.getGCMRegId().isEmpty() && prefs.getAppSettings() != null
				&& !prefs.getIsSubscriptionForCurrentUser());
		// This holds only if register gives the same id on each call with this sender id.
		assertEquals(GoogleCloudMessaging.getInstance(home).register("YOUR_GCM_SENDER_ID"), prefs.getGCMRegId());
		// The server's forced version is below the app's and its latest not newer: no upgrade alert.
		assertNull(alert());

		TabLayout tabs = home.findViewById(R.id.bottom_bar);
		ViewPager pager = home.findViewById(R.id.main_viewpager);
		assertEquals(5, tabs.getTabCount());
		// Five tabs but four pages, so tab 4 opens page 3, which holds the profile.
		assertEquals(4, pager.getAdapter().getCount());
		tabs.getTabAt(4).select();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof ProfileFragment);
	}

	@Test
	public void withNoMemberLoggedInHomeClosesAndRegistersNothing() {
		newSession();
		// Only create() runs, and the screen is already finishing after it.
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
				homeIntent().putExtra("check_version", true)).create().get();

		assertTrue(home.isFinishing());
		int[] idled = new int[1];
		// No condition to wait on, so this polls 41 times to give any registration a chance to run
		// before checking that nothing was stored.
		waitFor(() -> ++idled[0] > 40);
		assertNull(GMRApplication.getPreferences().getGCMRegId());
	}

	@Test
	public void refusedPermissionsOfferSettingsOrClose() {
		signUp("alice");
		HomeScreenActivity home = startHome(homeIntent()).get();

		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertNotNull(request);
		// One denial per requested permission, so the arrays match in length.
		int[] refused = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		waitFor(() -> alert() != null);

		((android.app.AlertDialog) alert()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button closes the home screen.
		waitFor(home::isFinishing);
	}
}
