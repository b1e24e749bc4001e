/*
 * Covers email sign-up: the stored member after success, a password with a non-ASCII character,
 * and failures that must close the loading dialog. It also covers the Facebook choice offered on
 * the first tap and the terms-of-service link. The submit helper fills the form and taps the
 * button, and each test that uses it calls newSession first.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J3: sign up with email, under the terms of service. */
public class SignUpScreenActivityTest extends JobTestBase {

	@Test
	public void signUpStoresTheNewMemberAndOpensCompleteProfile() {
		MemberLoginBean member = signUp("alice");

		assertEquals("alice", member.getData().getUserName());
		assertTrue(member.getData().getMemberID() > 0);
		assertTrue(GMRApplication.getPreferences().isFirstTimeSignUp());
		assertFalse(member.getData().getSettings().isFbConnected());
	}

	/** The form's fields as typed; gives the screen after tapping Sign up. */
	private static SignUpScreenActivity submit(String name, String password) {
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		((EditText) signUp.findViewById(R.id.username_txt)).setText(name);
		((EditText) signUp.findViewById(R.id.email)).setText(name + "@example.com");
		((EditText) signUp.findViewById(R.id.password_txt)).setText(password);
		signUp.findViewById(R.id.signup_btn).performClick();
		return signUp;
	}

	@Test
	public void nonAsciiPasswordWorksForTheNextLogin() {
		newSession();
		// The opened screen is taken so that the sign-up completes before the login is tried in
		// another new session.
		nextActivity(submit("zoe", "zoëpass"));
		newSession();

		assertNotNull(logIn("zoe", "zoëpass"));
	}

	/** A refused session, or an answer that is no member's JSON, closes the loading dialog. */
	@Test
	public void failedSignUpClosesTheLoadingDialog() {
		newSession();
		// A session id the server does not know makes the sign-up request fail.
		GMRApplication.getPreferences().setSessionId("unknown");
		SignUpScreenActivity signUp = submit("ivan", "ivanpass");
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());

		SignUpScreenActivity again = start(SignUpScreenActivity.class);
		// The task is run by hand against a URL whose answer is not a member's JSON, with an empty
		// JSON object as the body. Its error dialog is then found by the fragment tag "dialog".
		again.new SignupTask(GMRApiConfigUtil.GMRAPIURI() + "Feedback.aspx").execute("{}");
		waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("dialog") != null);
	}

	@Test
	public void firstTapDialogsFacebookOptionStartsFacebookLogin() {
		newSession();
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		// The first tap on the name field raises a dialog, and its negative button is the Facebook
		// option.
		signUp.findViewById(R.id.username_txt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		assertTrue(nextActivity(signUp).getComponent().getClassName().startsWith("com.facebook."));
	}

	@Test
	public void termsLinkOpensTheTermsPage() {
		newSession();
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		TextView terms = signUp.findViewById(R.id.signup_txt);
		Spanned text = (Spanned) terms.getText();
		// links[0] is the first clickable span in the text, and it must cover exactly the words
		// "terms of service".
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals("terms of service", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

		links[0].onClick(terms);
		Intent page = nextActivity(signUp);
		assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(HelpActivityTest.loadedPage(HelpActivity.class, page).contains("<h1>Terms of Service</h1>"));
	}
}
