package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.fragments.LiveFeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

/** J24: post a new photo, gallery → crop → describe → upload. */
public class MePhotoPostActivityTest extends JobTestBase {

	private static int count(Fragment fragment, int recyclerId) {
		RecyclerView list = fragment.getView().findViewById(recyclerId);
		return list.getAdapter().getItemCount();
	}

	@Test
	public void galleryPhotoIsCroppedDescribedPostedAndShownInLiveAndOwnFeed() throws Exception {
		signUp("poster");
		ActivityController<HomeScreenActivity> homeController = home();
		HomeScreenActivity home = homeController.get();
		ProfileFragment profile = fragment(home.getSupportFragmentManager().getFragments(), ProfileFragment.class);
		LiveFeedFragment live = fragment(fragment(home.getSupportFragmentManager().getFragments(), FeedsFragment.class)
				.getChildFragmentManager().getFragments(), LiveFeedFragment.class);
		waitFor(() -> profile.getView().findViewById(R.id.empty_text).isShown());

		// The camera tab opens the chooser; "Choose from library" opens PhotoActivity, which opens the gallery.
		((TabLayout) home.findViewById(R.id.bottom_bar)).getTabAt(2).select();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		chooser.getListView().performItemClick(null, 1, 1);
		homeController.pause().stop();
		ActivityController<PhotoActivity> photoController = Robolectric.buildActivity(PhotoActivity.class, nextActivity(home))
				.setup();
		Intent gallery = nextActivity(photoController.get());
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Turned while the gallery is in front, the screen waits for its answer and opens no other.
		PhotoActivity photo = photoController.recreate().get();
		assertNull(shadowOf(photo).getNextStartedActivity());

		// The gallery answers with the content URI of the picked picture.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(photo.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(jpeg()));
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		Intent cropIntent = nextActivity(photo);
		CropActivity crop = start(CropActivity.class, cropIntent);
		waitFor(() -> crop.findViewById(R.id.save_image).isClickable());
		crop.findViewById(R.id.save_image).performClick();
		shadowOf(photo).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		MePhotoPostActivity post = start(MePhotoPostActivity.class, nextActivity(photo));
		((EditText) post.findViewById(R.id.question)).setText("new haircut");
		post.findViewById(R.id.post).performClick();
		Intent back = nextActivity(post);
		assertEquals(HomeScreenActivity.class.getName(), back.getComponent().getClassName());

		// Home comes back to the front with the new photo's id: the live feed reloads, the profile too.
		homeController.newIntent(back).restart().resume();
		waitFor(() -> count(live, R.id.recycler_view) == 1 && count(profile, R.id.me_profile_feed) == 1);
	}
}
