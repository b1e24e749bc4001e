package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dratanex.core.CoreApplication;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

/** J1: the splash gets a session and opens the entry or home screen, as GMRApplication starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void startServer() {
		// A device has an id; Robolectric leaves it empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
		LocalServer.start(8099);
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	/** Idles the main looper while the network threads work, until the activity starts another. */
	static Intent nextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no activity started");
	}

	@Test
	public void newInstallGetsSessionFromServerAndOpensEntryScreen() throws Exception {
		assertTrue(!AppUtil.sessionExist());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Intent next = nextActivity(splash);

		assertEquals(EntryScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppUtil.sessionExist());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedMemberAndSessionSurviveRestartAndOpenHome() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		nextActivity(splash);
		MemberLoginBean member = new MemberLoginBean();
		member.setData(new MemberLoginBean.LoginData());
		GMRApplication.setCurrentUser(member);
		CoreApplication.getState().sync();

		// A new process: the application starts again and reads the stored state back.
		RuntimeEnvironment.getApplication().onCreate();
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Intent next = nextActivity(again);
		assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("check_version", false));
	}

	@Test
	public void failedRequestShowsNoNetworkAlertAndClosesSplash() throws Exception {
		LocalServer.stop();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		Dialog alert = null;
		for (int i = 0; i < 400 && alert == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			alert = ShadowDialog.getLatestDialog();
			Thread.sleep(25);
		}
		assertTrue(alert.isShowing());
		((android.support.v7.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
