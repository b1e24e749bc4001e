package com.ixsarex.getmerated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13: a push is shown as a notification, and tapping it opens its screen. */
public class GcmBroadcastReceiverTest extends JobTestBase {

	@Test
	public void photoPushPostsNotificationWhoseTapOpensThePhoto() {
		signUp("alice");
		ActivityController<HomeScreenActivity> home = home();
		Context app = RuntimeEnvironment.getApplication();
		// The receiver takes pushes only from a sender that holds GCM's permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("id", "2").putExtra("mid", "2").putExtra("pid", "77").putExtra("title", "GetMeRated");
		app.sendOrderedBroadcast(push.putExtra("message", "bob commented on your photo"), null);
		waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(77);
		assertEquals("GetMeRated", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("bob commented on your photo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A second push on the same photo joins it, and its text is the one shown.
		app.sendOrderedBroadcast(push.putExtra("message", "carol commented on your photo"), null);
		waitFor(() -> "carol commented on your photo"
				.equals(shadowOf(manager).getNotification(77).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

		// The tap comes back to the running home screen, paused and resumed once since it started,
		// whose feed opens the photo once.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		home.pause().resume().newIntent(tap);
		assertPhotoOpened(home.get());
		assertNull(shadowOf(home.get()).getNextStartedActivity());

		// With the app not running, the tap starts the home screen, which opens the photo too.
		home.pause().stop().destroy();
		assertPhotoOpened(startHome(tap).get());
	}

	private static void assertPhotoOpened(HomeScreenActivity home) {
		Intent next = nextActivity(home);
		assertEquals(FeedsPhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(77, next.getLongExtra("photo_id", 0));
	}
}
