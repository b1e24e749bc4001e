package com.ixsarex.getmerated.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.CreditsActivity;
import com.ixsarex.getmerated.activities.OtherProfileActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J33: start a chat, or send a chat request that costs credits. */
public class ChatRequestTest extends JobTestBase {

	@Test
	public void requestIsSentOnceFromTheProfileMenu() {
		long bob = signUp("bob").getData().getMemberID();
		signUp("alice");

		Activity profile = requestChat(bob, "hi bob");
		assertEquals(profile.getString(R.string.feeds_chat_chatrequest_sent), ShadowToast.getTextOfLatestToast());

		// A second try finds the pending request and only says so.
		shadowOf(profile).clickMenuItem(R.id.menu_chat);
		waitFor(() -> profile.getString(R.string.feeds_chat_haverequest_alert).equals(dialogMessage()));
	}

	@Test
	public void requestWithoutCreditsOffersToBuyThem() {
		long[] members = new long[6];
		for (int i = 0; i < members.length; i++) {
			members[i] = signUp("member" + i).getData().getMemberID();
		}
		signUp("alice");
		// Each request costs a credit; a new member's credits last for five.
		for (int i = 0; i < 5; i++) {
			requestChat(members[i], "");
		}

		Activity profile = start(OtherProfileActivity.class, new Intent().putExtra("member_id", members[5]));
		shadowOf(profile).clickMenuItem(R.id.menu_chat);
		sendRequestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog.isShowing() && dialog.findViewById(R.id.btn_buy_credit) != null;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy_credit).performClick();
		assertEquals(CreditsActivity.class.getName(), nextActivity(profile).getComponent().getClassName());
		// Earning them opens the server's credits page for this session.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ear_credit).performClick();
		Intent page = nextActivity(profile);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith(GMRApiConfigUtil.GMRAPIURI() + "Credits.aspx?k="));
	}

	/**
	 * Sends a chat request with the message from the member's profile menu, as the current user,
	 * and returns that profile once the request is sent.
	 */
	public static Activity requestChat(long memberId, String message) {
		Activity profile = start(OtherProfileActivity.class, new Intent().putExtra("member_id", memberId));
		shadowOf(profile).clickMenuItem(R.id.menu_chat);
		AlertDialog dialog = sendRequestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText(message);
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> profile.getString(R.string.feeds_chat_chatrequest_sent).equals(ShadowToast.getTextOfLatestToast()));
		return profile;
	}

	private static AlertDialog sendRequestDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.edit_text) != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
