/*
 * Tests the two own-photo menu actions of the photo detail screen against the server: making a
 * photo the profile photo, and deleting one. Each test signs up a member, posts photos, opens one
 * in the detail through ownDetail, clicks a menu item, then reads the server back through photosOf
 * and serverProfilePhoto and compares it with the current user's local data. deleteAndConfirm
 * clicks the delete item, confirms the dialog and waits for the screen to close. The last test
 * sets the profile photo first and lets the home screen load the photo ids before each delete.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberBean;
import com.ixsarex.getmerated.bo.MemberFeed;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The own-photo menu of the photo detail: J26 make it the profile photo, J27 delete it. */
public class FeedsPhotoDetailOwnPhotoTest extends JobTestBase {

	private static FeedsPhotoDetailActivity ownDetail(long photo, long member) {
		FeedsPhotoDetailActivity detail = FeedsPhotoDetailActivityTest.detail(photo, member, null);
		// Waits until the pager has a page, so menu clicks act on a loaded photo.
		waitFor(() -> ((ViewPager) detail.findViewById(R.id.images)).getAdapter().getCount() > 0);
		return detail;
	}

	/** The member's photo ids on the server, newest first, as the app reads its member feed. */
	private static List<Long> photosOf(long member) {
		List<Long> ids = new ArrayList<>();
		// A one-element array lets the lambdas set the flag. Success and error both set it, so the
		// wait ends either way, and on an error the list comes back empty.
		boolean[] done = new boolean[1];
		GMRApi.getInstance().getGsonRequest("Photos/MemberFeed/GetBefore/" + member, "&before=0&count=20", MemberFeed.class,
				feed -> {
					feed.getData().forEach(photo -> ids.add(photo.getPhotoId()));
					done[0] = true;
				}, error -> done[0] = true);
		waitFor(() -> done[0]);
		return ids;
	}

	/** The profile photo URL that the server gives for the member. */
	private static String serverProfilePhoto(long member) {
		// Reads the member from the server, not from the app's cached user, so the tests compare
		// two sources.
		MemberBean bean = ImageUtil.getUserInformation(GMRApiConfigUtil.GMRAPIURI() + "Members/Get/" + member + "?");
		return bean.getData().getProfilePhotoUrl();
	}

	private static void deleteAndConfirm(FeedsPhotoDetailActivity detail) {
		shadowOf(detail).clickMenuItem(R.id.menu_delete_photo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete goes to the server first, so the screen closes only some time after the
		// click.
		waitFor(detail::isFinishing);
		// The detail must hand back result code 2.
		assertEquals(2, shadowOf(detail).getResultCode());
	}

	@Test
	public void makeProfilePhotoSetsItOnServerAndLocally() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		// The cat is posted first so that the dog is not the member's only photo.
		postPhoto("cat", "at home");
		long dog = postPhoto("dog", "in the park");
		FeedsPhotoDetailActivity detail = ownDetail(dog, alice);

		shadowOf(detail).clickMenuItem(R.id.menu_make_photo);
		MemberLoginBean.LoginData me = GMRApplication.getCurrentUser().getData();
		// me is read once before the wait, so the wait ends only if the app changes that same
		// object.
		waitFor(() -> me.getProfilePhotoID() == dog);

		assertEquals(me.getProfilePhotoURL(), serverProfilePhoto(alice));
	}

	@Test
	public void deleteRemovesThePhotoAndClosesTheDetail() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long cat = postPhoto("cat", "at home");
		long dog = postPhoto("dog", "in the park");

		deleteAndConfirm(ownDetail(dog, alice));

		// Of the two photos, only the cat is left on the server.
		assertEquals(List.of(cat), photosOf(alice));
	}

	@Test
	public void deletingTheProfilePhotoMovesItToAnotherPhotoOrDeletesTheOnlyOne() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long cat = postPhoto("cat", "at home");
		long dog = postPhoto("dog", "in the park");
		shadowOf(ownDetail(dog, alice)).clickMenuItem(R.id.menu_make_photo);
		// Unlike the first test, this reads the current user again on each poll.
		waitFor(() -> GMRApplication.getCurrentUser().getData().getProfilePhotoID() == dog);
		// The own profile keeps the ids of the member's photos.
		HomeScreenActivity home = home().get();
		// Both photo ids must be loaded before the delete below runs.
		waitFor(() -> Util.getCurrentUserPhotosId(home).size() == 2);

		deleteAndConfirm(ownDetail(dog, alice));
		assertEquals(List.of(cat), photosOf(alice));
		MemberLoginBean.LoginData me = GMRApplication.getCurrentUser().getData();
		// Deleting the profile photo moved it to the remaining cat, here and on the server.
		assertEquals(cat, me.getProfilePhotoID());
		assertEquals(me.getProfilePhotoURL(), serverProfilePhoto(alice));

		HomeScreenActivity again = home().get();
		// A fresh home screen must first hold the single remaining id before the last photo is
		// deleted.
		waitFor(() -> Util.getCurrentUserPhotosId(again).size() == 1);
		deleteAndConfirm(ownDetail(cat, alice));
		// After both deletes the member has no photos left on the server.
		assertEquals(List.of(), photosOf(alice));
	}
}
