package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;

import org.junit.Test;

/** J3: sign up with email, under the terms of service. */
public class SignUpScreenActivityTest extends JobTestBase {

	@Test
	public void signUpStoresTheNewMemberAndOpensCompleteProfile() {
		MemberLoginBean member = signUp("alice");

		assertEquals("alice", member.getData().getUserName());
		assertTrue(member.getData().getMemberID() > 0);
		assertTrue(GMRApplication.getPreferences().isFirstTimeSignUp());
	}

	@Test
	public void termsLinkOpensTheTermsPage() {
		newSession();
		SignUpScreenActivity signUp = start(SignUpScreenActivity.class);
		TextView terms = signUp.findViewById(R.id.signup_txt);
		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals("terms of service", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

		links[0].onClick(terms);
		Intent page = nextActivity(signUp);
		assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(HelpActivityTest.loadedPage(HelpActivity.class, page).contains("<h1>Terms of Service</h1>"));
	}
}
