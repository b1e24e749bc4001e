package com.ixsarex.getmerated;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.ixsarex.getmerated.activities.CompleteProfileActivity;
import com.ixsarex.getmerated.activities.SignUpScreenActivity;
import com.ixsarex.getmerated.activities.SplashActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Base of the job tests: the app as GMRApplication starts it under Robolectric, against a fresh
 * local server on the port that the app's base-URL setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@Before
	public void startServer() {
		// A device has an id; Robolectric leaves it empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "robolectric");
		// Each test has its own application: GMRApi is made again on it, so it uses its queue.
		try {
			Field instance = GMRApi.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		LocalServer.start(8099);
	}

	@After
	public void stopServer() {
		// No work of this test reaches the next one: what is under way finishes first.
		int[] idled = new int[1];
		waitFor(() -> ++idled[0] > 20);
		GMRApplication.getRequestQueue().cancelAll(request -> true);
		LocalServer.stop();
	}

	/** Idles the main looper while the network threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** The next activity that the given one starts. */
	public static Intent nextActivity(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity as Android does, through its whole start-up. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** A fresh install: the splash gets a new session from the server (J1). */
	public static void newSession() {
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		prefs.setMember(null);
		prefs.setKey(null);
		prefs.setSessionId(null);
		prefs.setSessionKey(null);
		nextActivity(start(SplashActivity.class));
	}

	/**
	 * A new member, signed up on a new session through the sign-up screen (J3); the member is the
	 * current user afterwards. The password is the name followed by "pass".
	 */
	public static MemberLoginBean signUp(String name) {
		newSession();
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		((EditText) signUp.findViewById(R.id.username_txt)).setText(name);
		((EditText) signUp.findViewById(R.id.email)).setText(name + "@example.com");
		((EditText) signUp.findViewById(R.id.password_txt)).setText(name + "pass");
		signUp.findViewById(R.id.signup_btn).performClick();
		Intent next = nextActivity(signUp);
		if (!CompleteProfileActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("sign-up of " + name + " opened " + next.getComponent());
		}
		return GMRApplication.getCurrentUser();
	}
}
