package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.bo.MemberLoginBean;

import org.junit.Test;

/** J3: sign up with email. */
public class SignUpScreenActivityTest extends JobTestBase {

	@Test
	public void signUpStoresTheNewMemberAndOpensCompleteProfile() {
		MemberLoginBean member = signUp("alice");

		assertEquals("alice", member.getData().getUserName());
		assertTrue(member.getData().getMemberID() > 0);
		assertTrue(GMRApplication.getPreferences().isFirstTimeSignUp());
	}
}
