package com.ixsarex.getmerated.activities.settings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.LoginScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J38: change the password in the settings, then log in with the new one. */
public class PasswordSettingsControllerTest extends JobTestBase {

	/** Expands a group of the General tab as a tap does, and lays the list out so its child shows. */
	public static View openGroup(SettingsActivity settings, int group) {
		ExpandableListView list = settings.findViewById(R.id.expand_listview);
		list.expandGroup(group);
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		list.measure(width, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** The message of the dialog on screen. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Logs in through the login screen (J6); true when it opens the home screen. */
	public static boolean logIn(String name, String password) {
		LoginScreenActivity login = start(LoginScreenActivity.class);
		((EditText) login.findViewById(R.id.username_txt)).setText(name);
		((EditText) login.findViewById(R.id.password_txt)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
		return next != null && HomeScreenActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void newPasswordWorksForTheNextLogin() {
		signUp("carol");
		SettingsActivity settings = start(SettingsActivity.class);
		View group = openGroup(settings, 2);
		((EditText) group.findViewById(R.id.old_pwd)).setText("carolpass");
		((EditText) group.findViewById(R.id.new_pwd)).setText("n3w&secret");
		((EditText) group.findViewById(R.id.confirm_new_pwd)).setText("n3w&secret");
		group.findViewById(R.id.pwd_reset_submit_btn).performClick();
		String success = settings.getString(R.string.password_reset_successfull_change);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && success.equals(dialogMessage()));

		GMRApplication.getPreferences().setMember(null);
		assertEquals(false, logIn("carol", "carolpass"));
		assertEquals(true, logIn("carol", "n3w&secret"));
	}
}
