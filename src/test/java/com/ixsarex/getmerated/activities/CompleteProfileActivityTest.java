/*
 * Drives the profile screen after sign-up and checks what the server then holds, by logging in
 * again on a fresh session and reading the member data. The first test fills birthday, gender,
 * location and about through the screen's own pickers and fields. The second starts from a social
 * sign-up whose stored data has no email, so the screen must ask for one. The username edited
 * there must come back on a later social log-in.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J5: complete the profile after sign-up. */
public class CompleteProfileActivityTest extends JobTestBase {

	@Test
	public void continueStoresTheProfileAndOpensTheAddressBookFirst() {
		signUp("gina");
		CompleteProfileActivity profile = start(CompleteProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CompleteProfileActivity.class)
						.putExtra("signup_username", "gina").putExtra("signup_email", "gina@example.com"));
		profile.findViewById(R.id.birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here: 2 is the third month, which is why the held birth date
		// checked at the end reads day 05, month 03.
		picker.updateDate(2000, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the picker to close lets its callback fill the birthday before the next
		// step.
		waitFor(() -> !picker.isShowing());
		// Item 1 of the gender list is the one that must come back as "Female" below.
		profile.findViewById(R.id.gender).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		((EditText) profile.findViewById(R.id.location)).setText("Lima");
		((EditText) profile.findViewById(R.id.about)).setText("I paint");
		profile.findViewById(R.id.btn_continue).performClick();

		Intent next = nextActivity(profile);
		assertEquals(FeedsAddressActivity.class.getName(), next.getComponent().getClassName());
		// The address book must be told that this is the first access.
		assertTrue(next.getBooleanExtra("first_access", false));
		// The server answers the registration update with score points, which the screen shows.
		waitFor(() -> ((TextView) profile.findViewById(R.id.score_view)).getText().toString().startsWith("+"));

		// What the server holds, as the next log-in reads it (after a log-out, no social data is left).
		newSession();
		Util.clearDataFacebook(RuntimeEnvironment.getApplication());
		assertNotNull(logIn("gina", "ginapass"));
		MemberLoginBean.LoginData held = GMRApplication.getCurrentUser().getData();
		assertEquals("05/03/2000", held.getBirthDate());
		assertEquals("Female", held.getGender());
		assertEquals("Lima", held.getLocation());
		assertEquals("I paint", held.getAboutMe());
	}

	/** A Facebook sign-up that shares no email: the user fills it in, and renames the account. */
	@Test
	public void facebookSignUpAsksForTheEmailAndKeepsTheEditedUsername() {
		newSession();
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		// These are the keys the sign-up screen reads. No email is stored, which is why the email
		// field must be visible.
		Util.putDataFacebook(signUp, "facebook_token", "fb-token-2");
		Util.putDataFacebook(signUp, "facebook_username", "hugo");
		Util.putDataFacebook(signUp, "facebook_birth", "03/05/2000");
		Util.putDataFacebook(signUp, "facebook_gender", "male");
		Util.putDataFacebook(signUp, "facebook_location", "Oslo");
		Util.putDataFacebook(signUp, "facebook_about", "I sail");
		// Calls the success callback directly, with the social data above already stored.
		signUp.successFacebookLogin();
		CompleteProfileActivity profile = start(CompleteProfileActivity.class, nextActivity(signUp));
		EditText email = profile.findViewById(R.id.email);
		assertEquals(View.VISIBLE, email.getVisibility());
		email.setText("hugo@example.com");
		((EditText) profile.findViewById(R.id.username)).setText("hugo_b");
		profile.findViewById(R.id.btn_continue).performClick();
		assertEquals(FeedsAddressActivity.class.getName(), nextActivity(profile).getComponent().getClassName());
		waitFor(() -> ((TextView) profile.findViewById(R.id.score_view)).getText().toString().startsWith("+"));

		// newSession leaves the social preferences in place, so the log-in below uses the same
		// stored token and must find the renamed account.
		newSession();
		LoginScreenActivity login = start(LoginScreenActivity.class);
		login.successFacebookLogin();
		assertEquals(HomeScreenActivity.class.getName(), nextActivity(login).getComponent().getClassName());
		assertEquals("hugo_b", GMRApplication.getCurrentUser().getData().getUserName());
		assertEquals("hugo@example.com", GMRApplication.getCurrentUser().getData().getEmailAddress());
	}
}
