/*
 * Checks the splash screen's three outcomes. A fresh install gets a session and goes to the entry
 * screen. A stored member and session survive an application restart and lead to home with a
 * version check. An unreachable server shows an alert whose positive button closes the splash.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dratanex.core.CoreApplication;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

/** J1: the splash gets a session and opens the entry or home screen, as GMRApplication starts it. */
public class SplashActivityTest extends JobTestBase {

	@Test
	public void newInstallGetsSessionFromServerAndOpensEntryScreen() {
		assertFalse(AppUtil.sessionExist());
		Activity splash = start(SplashActivity.class);

		Intent next = nextActivity(splash);

		assertEquals(EntryScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppUtil.sessionExist());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedMemberAndSessionSurviveRestartAndOpenHome() {
		// The first splash run creates the session that the member set below is stored alongside.
		nextActivity(start(SplashActivity.class));
		MemberLoginBean member = new MemberLoginBean();
		member.setData(new MemberLoginBean.LoginData());
		GMRApplication.setCurrentUser(member);
		// The state is synced before the restart, so the member set just above is among what
		// onCreate reads back.
		CoreApplication.getState().sync();

		// A new process: the application starts again and reads the stored state back.
		RuntimeEnvironment.getApplication().onCreate();
		Intent next = nextActivity(start(SplashActivity.class));

		assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("check_version", false));
	}

	@Test
	public void failedRequestShowsNoNetworkAlertAndClosesSplash() {
		// With the local server stopped, the splash's session request fails.
		LocalServer.stop();
		Activity splash = start(SplashActivity.class);

		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(splash::isFinishing);
	}
}
