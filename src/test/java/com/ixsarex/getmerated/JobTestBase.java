package com.ixsarex.getmerated;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.ixsarex.getmerated.activities.CompleteProfileActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.LoginScreenActivity;
import com.ixsarex.getmerated.activities.SignUpScreenActivity;
import com.ixsarex.getmerated.activities.SplashActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/**
 * Base of the job tests: the app as GMRApplication starts it under Robolectric, against a fresh
 * local server on the port that the app's base-URL setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/** What the app asks for on every screen's start. */
	public static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
			Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS };

	@Before
	public void startServer() {
		// A device has an id; Robolectric leaves it empty.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "robolectric");
		// Each test is a new process: the singletons are made again on its application, so GMRApi
		// uses its queue and no receiver of an earlier test hears its broadcasts.
		try {
			for (Field instance : new Field[] { GMRApi.class.getDeclaredField("instance"),
					LocalBroadcastManager.class.getDeclaredField("mInstance") }) {
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The device's Google Play billing service is the stand-in.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				new InAppBillingService(RuntimeEnvironment.getApplication()));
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

	/**
	 * Runs the sign-in screen that the activity opened for a result (Twitter's or Instagram's), and
	 * hands its result back. Robolectric's WebView loads no page, so this does its part: it asks the
	 * local server for the page that the screen loaded and gives the redirect to the screen's
	 * WebViewClient.
	 */
	public static void signInOnWebPage(Activity activity) throws Exception {
		Intent intent = nextActivity(activity);
		Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		WebView web = screen.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		// Android hands the result back as the screen finishes, before the main thread does more.
		for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
			Thread.sleep(25);
		}
		shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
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

	/**
	 * Logs in through the login screen (J6); gives the screen that it opened, or null when it opened
	 * none (a failed login shows an alert). Other starts still queued are dropped.
	 */
	public static Intent logIn(String name, String password) {
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText(name);
		((EditText) login.findViewById(R.id.password_txt)).setText(password);
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> login.isFinishing()
				|| ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Intent next = shadowOf(login).getNextStartedActivity();
		while (shadowOf(login).getNextStartedActivity() != null) {
			continue;
		}
		if (next != null) {
			assertEquals(name, GMRApplication.getCurrentUser().getData().getUserName());
		}
		return next;
	}

	/** The message of the alert shown last, or null. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
		return message != null ? message.getText().toString() : null;
	}

	/** The app's own query of k, sk and sid on the path, as its raw requests build it. */
	public static String url(String path) {
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		return GMRApiConfigUtil.GMRAPIURI() + path + "?k=" + prefs.getKey() + "&sk=" + prefs.getSessionKey() + "&sid="
				+ prefs.getSessionId();
	}

	/** A small JPEG, as a camera would give. */
	public static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The current member posts a photo through the app's own upload calls (J24); returns its id. */
	public static long postPhoto(String question, String description) throws Exception {
		String guid = UUID.randomUUID().toString();
		assertEquals(0, ImageUtil.uploadUserPhoto(url("Photos/AddFileCache") + "&lat=45&lon=45", guid,
				Base64.getEncoder().encodeToString(jpeg())));
		JSONObject meta = new JSONObject().put("CropWidth", 40).put("CropHeight", 30).put("CropX1", 0).put("CropY1", 0)
				.put("PossessiveAdjective", "my").put("Question", question).put("Description", description)
				.put("YesVoteText", "Like").put("NoVoteText", "Dislike").put("GUID", guid).put("RatingType", 2);
		return Long.parseLong(ImageUtil.postUserPhotoMetaData(url("Photos/AddMetaCache"), meta)[1]);
	}

	/** The home screen's intent, as the app starts it. */
	public static Intent homeIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
	}

	/** Starts the home screen as the app does. */
	public static ActivityController<HomeScreenActivity> startHome(Intent intent) {
		return Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
	}

	/** Home, started as above, for a user who gave the permissions asked. */
	public static ActivityController<HomeScreenActivity> home() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		return startHome(homeIntent());
	}

	/** The first fragment of that type among the given ones. */
	public static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
		for (Fragment fragment : fragments) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Lays the list out as a screen would and returns the row at the position. */
	public static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The texts that the rows of the list show. */
	public static String shown(RecyclerView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			collect(row(list, i), texts);
		}
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
