package com.ixsarex.getmerated.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.EntryScreenActivity;
import com.ixsarex.getmerated.activities.LoginScreenActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J10: the forced log-out that an invalid session (-100) leads to. */
public class GMRResponseUtilTest extends JobTestBase {

	@Test
	public void invalidSessionShowsOnlyTheLogoutDialogWhichOpensEntry() {
		newSession();
		// The session ends on the server (as the log-out request ends it), so the server no longer knows it.
		GMRAppPreferences prefs = GMRApplication.getPreferences();
		HttpUtil.requestResourceFromServer(GMRApiConfigUtil.GMRAPIURI() + "Members/Logout?k=" + prefs.getKey() + "&sk="
				+ prefs.getSessionKey() + "&sid=" + prefs.getSessionId());
		ActivityController<LoginScreenActivity> controller = Robolectric.buildActivity(LoginScreenActivity.class).setup();
		LoginScreenActivity login = controller.get();
		((EditText) login.findViewById(R.id.username_txt)).setText("kate");
		((EditText) login.findViewById(R.id.password_txt)).setText("katepass");
		login.findViewById(R.id.loginbtn).performClick();

		waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof android.support.v7.app.AlertDialog));
		// The screen turns while the dialog is shown: the new screen shows it again.
		LoginScreenActivity turned = controller.recreate().get();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		assertEquals(login.getString(R.string.invalid_session),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// The entry screen starts in a cleared task, so Back leads to no screen of the old session.
		Intent entry = nextActivity(turned);
		assertEquals(EntryScreenActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertFalse(AppUtil.sessionExist());
	}
}
