package com.ixsarex.getmerated;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalServer;

/**
 * The README's start command: runs the app as Android starts it (GMRApplication, then the
 * launcher SplashActivity) against the local server, follows the activities it starts, and prints
 * where it lands with the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A device has an id; Robolectric leaves it empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
		LocalServer.start(8099);
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Started " + activity.getClass().getSimpleName());
		for (int wait = 0; wait < 200; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
				System.out.println("Started " + type.getSimpleName());
				wait = 0;
			}
			Thread.sleep(25);
		}
		System.out.println("Landed on " + activity.getClass().getName() + ", showing:");
		print(activity.getWindow().getDecorView());
		LocalServer.stop();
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
