/*
 * Tests the screen that edits one's own photo. Changed question text is saved, returned to the
 * caller and served again by the server. The share toggles and the way friends are asked reach the
 * server as flags. The second test makes two updates of the same photo and checks the server's
 * record string after each. askFriends picks the way and taps update, and the After hook clears
 * the Facebook token so later tests start without one.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: edit the texts of one's own photo. */
public class UpdateProfilePhotoActivityTest extends JobTestBase {

	@Test
	public void editedTextsAreSavedAndReturnedToTheDetail() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("cat", "at home");
		FeedsPhotoDetailActivity detail = FeedsPhotoDetailActivityTest.detail(photo, alice, null);
		// The edit menu item is used only once the detail's pager has a page, that is, once the
		// photo's data has loaded.
		waitFor(() -> ((ViewPager) detail.findViewById(R.id.images)).getAdapter().getCount() > 0);

		shadowOf(detail).clickMenuItem(R.id.menu_edit_photo);
		UpdateProfilePhotoActivity update = start(UpdateProfilePhotoActivity.class, nextActivity(detail));
		TextView question = update.findViewById(R.id.question);
		assertEquals("cat", question.getText().toString());
		question.setText("dog");
		update.findViewById(R.id.update).performClick();
		// The update finishes the screen, and only then are its toast, result code and result
		// extras checked.
		waitFor(update::isFinishing);

		assertEquals("Photo updated.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		Intent result = shadowOf(update).getResultIntent();
		// Only the question was changed, so the description comes back with its posted value.
		assertEquals("dog", result.getStringExtra("ownpic_question"));
		assertEquals("at home", result.getStringExtra("ownpic_desc"));
		// The server holds the new text: the detail shows it when opened again.
		FeedsPhotoDetailActivity again = FeedsPhotoDetailActivityTest.detail(photo, alice, null);
		waitFor(() -> ((TextView) again.findViewById(R.id.user_info)).getText().toString().equals("my dog"));
	}

	/** The SDK keeps its token across tests in one process. */
	@After
	public void forgetFacebookToken() {
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void serverIsToldTheSharesLeftOnAndTheFriendsAsked() throws Exception {
		signUp("alice");
		// The home screen has loaded the texts that ask friends.
		home();
		waitFor(() -> GMRApplication.getPreferences().getAppSettings() != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateProfilePhotoActivity.class)
				.putExtra("photo_id", postPhoto("cat", "at home"));

		// Facebook and Twitter signed in, then turned off again; friends asked by email.
		UpdateProfilePhotoActivity update = start(UpdateProfilePhotoActivity.class, intent);
		update.findViewById(R.id.share_facebook).performClick();
		// A token is set as if the Facebook login had succeeded, and the login's result is then
		// handed to the screen through onActivityResult.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", FacebookSdk.getApplicationId(), "1001",
				null, null, null, null, null, null));
		update.onActivityResult(64206, Activity.RESULT_OK, new Intent());
		// This second tap turns Facebook sharing off again, so the record expects FBShare=false.
		update.findViewById(R.id.share_facebook).performClick();
		update.findViewById(R.id.share_twitter).performClick();
		signInOnWebPage(update);
		// Twitter is turned off the same way after signing in, giving TWShare=false.
		update.findViewById(R.id.share_twitter).performClick();
		askFriends(update, 0);
		waitFor(() -> FeedsPhotoDetailActivityTest.serverRecords()
				.contains("FBShare=false, TWShare=false, FriendAskedEmail=true, FriendAskedSMS=false"));

		// Twitter, already signed in, turned on; friends asked by SMS.
		UpdateProfilePhotoActivity again = start(UpdateProfilePhotoActivity.class, intent);
		// The intent is reused, so this second update is for the same photo, and its record is
		// checked on its own.
		again.findViewById(R.id.share_twitter).performClick();
		askFriends(again, 1);
		waitFor(() -> FeedsPhotoDetailActivityTest.serverRecords()
				.contains("FBShare=false, TWShare=true, FriendAskedEmail=false, FriendAskedSMS=true"));
	}

	/** Asks friends the chosen way (0 email, 1 SMS), then updates the photo. */
	private static void askFriends(UpdateProfilePhotoActivity update, int way) {
		update.findViewById(R.id.ask_friends_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
		update.findViewById(R.id.update).performClick();
		// Waiting for the screen to finish makes each update complete before the caller reads the
		// server's records.
		waitFor(update::isFinishing);
	}
}
