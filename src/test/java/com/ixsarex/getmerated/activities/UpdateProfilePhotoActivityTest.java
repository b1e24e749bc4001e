package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J25: edit the texts of one's own photo. */
public class UpdateProfilePhotoActivityTest extends JobTestBase {

	@Test
	public void editedTextsAreSavedAndReturnedToTheDetail() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("cat", "at home");
		FeedsPhotoDetailActivity detail = FeedsPhotoDetailActivityTest.detail(photo, alice, null);
		waitFor(() -> ((ViewPager) detail.findViewById(R.id.images)).getAdapter().getCount() > 0);

		shadowOf(detail).clickMenuItem(R.id.menu_edit_photo);
		UpdateProfilePhotoActivity update = start(UpdateProfilePhotoActivity.class, nextActivity(detail));
		TextView question = update.findViewById(R.id.question);
		assertEquals("cat", question.getText().toString());
		question.setText("dog");
		update.findViewById(R.id.update).performClick();
		waitFor(update::isFinishing);

		assertEquals("Photo updated.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		Intent result = shadowOf(update).getResultIntent();
		assertEquals("dog", result.getStringExtra("ownpic_question"));
		assertEquals("at home", result.getStringExtra("ownpic_desc"));
		// The server holds the new text: the detail shows it when opened again.
		FeedsPhotoDetailActivity again = FeedsPhotoDetailActivityTest.detail(photo, alice, null);
		waitFor(() -> ((TextView) again.findViewById(R.id.user_info)).getText().toString().equals("my dog"));
	}
}
