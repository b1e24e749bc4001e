package com.ixsarex.getmerated;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.activities.SplashActivity;

import org.junit.Test;

/**
 * The README's start command: runs the app as Android starts it (GMRApplication, then the
 * launcher SplashActivity) against the local server, follows the activities it starts, and prints
 * where it lands with the texts that screen shows.
 */
public class StartApp extends JobTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = start(SplashActivity.class);
		System.out.println("Started " + activity.getClass().getSimpleName());
		for (int wait = 0; wait < 200; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				System.out.println("Started " + activity.getClass().getSimpleName());
				wait = 0;
			}
			Thread.sleep(25);
		}
		System.out.println("Landed on " + activity.getClass().getName() + ", showing:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
