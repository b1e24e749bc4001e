/*
 * Changes the password in the General settings tab and checks that only the new password logs in
 * afterwards. It also checks that stopping the screen mid-change leaves no loading dialog showing.
 * openGroup is shared with the notification settings test: it expands a group and forces a layout
 * so the group's fields can be found.
 */
package com.ixsarex.getmerated.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J38: change the password in the settings, then log in with the new one. */
public class PasswordSettingsControllerTest extends JobTestBase {

	/** Expands a group of the General tab as a tap does, and lays the list out so its child shows. */
	public static View openGroup(SettingsActivity settings, int group) {
		ExpandableListView list = settings.findViewById(R.id.expand_listview);
		// An ExpandableListView builds its child rows during layout, so the list is measured at
		// exactly 480 by 4000 pixels and laid out in that area.
		list.expandGroup(group);
		int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		list.measure(width, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// The list itself is returned, so callers look up fields across every row it has laid out.
		return list;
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
		waitFor(() -> success.equals(dialogMessage()));

		GMRApplication.getPreferences().setMember(null);
		// The old password must now be refused, which logIn reports as null.
		assertNull(logIn("carol", "carolpass"));
		assertEquals(HomeScreenActivity.class.getName(), logIn("carol", "n3w&secret").getComponent().getClassName());
	}

	/** The user leaves the screen while the change runs; on return no loading dialog blocks it. */
	@Test
	public void leavingDuringTheChangeLeavesNoLoadingDialog() {
		signUp("dora");
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		View group = openGroup(settings.get(), 2);
		((EditText) group.findViewById(R.id.old_pwd)).setText("dorapass");
		((EditText) group.findViewById(R.id.new_pwd)).setText("dorapass2");
		((EditText) group.findViewById(R.id.confirm_new_pwd)).setText("dorapass2");
		group.findViewById(R.id.pwd_reset_submit_btn).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The screen is paused and stopped right after the submit, so the change completes while
		// the activity is stopped.
		settings.pause().stop();

		waitFor(() -> !loading.isShowing());
		settings.start().resume();
	}
}
