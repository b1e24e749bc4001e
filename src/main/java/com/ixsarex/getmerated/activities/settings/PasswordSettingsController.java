/*
 * Drives the change-password panel by binding the old, new and confirmation fields and the submit
 * button inside a given root view. On submit, the fields are validated locally, then
 * ChangePasswordTask posts both passwords off the main thread and returns the server's error code.
 * onPostExecute closes the progress dialog. While the SettingsActivity is active, it also shows
 * success or failure, records an Answers event and clears all three fields. The progress dialog is
 * the state that the controller and its task share.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.widget.CustomButton;

import org.json.JSONObject;

public class PasswordSettingsController implements View.OnClickListener {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirmationPassword;
	private CustomButton submit;
	/**
	 * Created in onPreExecute and closed in onPostExecute.
	 */
	private ProgressDialog mDialog;
	private Activity activity;
	private View root;

	public PasswordSettingsController(View root, Activity activity) {
		this.activity = activity;
		this.root = root;
		init();
	}

	private void init() {
		mOldPassword = (EditText) root.findViewById(R.id.old_pwd);
		mNewPassword = (EditText) root.findViewById(R.id.new_pwd);
		mConfirmationPassword = (EditText) root
				.findViewById(R.id.confirm_new_pwd);
		submit = (CustomButton) root.findViewById(R.id.pwd_reset_submit_btn);
		submit.setButtonText(R.string.me_profile_save);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_reset_submit_btn:
			submitChangePassword();
			break;
		}
	}

	private void submitChangePassword() {
		String oldPassword;
		String newPassword;
		String confirmationPassword;
		LogIt.i(getClass().getName(), "user clicked in the submit btn");

		oldPassword = mOldPassword.getText().toString();
		newPassword = mNewPassword.getText().toString();
		confirmationPassword = mConfirmationPassword.getText().toString();
		// Nothing is sent unless all three fields pass; the check itself shows the error alert.
		if (checkEditTextFields(oldPassword, newPassword, confirmationPassword)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new ChangePasswordTask().execute(oldPassword, newPassword);
				}
			});

		}
	}

	/**
	 * Checks run in order and only the first failure is reported. Example: old "x", new "ab",
	 * confirmation "ac" fails at the match check with confirmation_no_match. TextUtils.isEmpty
	 * tests only for null or zero length, so spaces count as input.
	 */
	private boolean checkEditTextFields(String oldPassword, String newPassword,
			String confirmationPassword) {
		boolean result = true;
		int messageResource = 0;
		if (TextUtils.isEmpty(oldPassword)) {
			result = false;
			messageResource = R.string.password_reset_enter_old_password;
		} else if (TextUtils.isEmpty(newPassword)) {
			result = false;
			messageResource = R.string.password_reset_enter_new_password;
		} else if (TextUtils.isEmpty(confirmationPassword)) {
			result = false;
			messageResource = R.string.password_reset_enter_confirmation_password;
		} else if (!newPassword.equals(confirmationPassword)) {
			result = false;
			messageResource = R.string.password_reset_confirmation_no_match;
		}
		if (!result) {
			DialogUtil.createAlertDialog(activity,
					R.string.generic_error_title, messageResource);
		}
		return result;
	}

	private class ChangePasswordTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Parameter order follows the execute call: old password first, then new.
			String oldPwd = params[0];
			String newPwd = params[1];
			// Stays -1 if the post throws, and onPostExecute treats that like any other nonzero
			// code, as a failure.
			int errorcode = -1;
			String url = GMRApiConfigUtil.GMRAPIURI();
			url = url + "Members/ChangePassword";
			// Key, session key and session id from preferences go in the query string.
			url = url + "?k=" + GMRApplication.getPreferences().getKey();
			url = url + "&sk="
					+ GMRApplication.getPreferences().getSessionKey();
			url = url + "&sid="
					+ GMRApplication.getPreferences().getSessionId();
			try {
				// The passwords go in the JSON body, out of the URL and the logs that keep it.
				errorcode = ImageUtil.GMRApiPost(url,
						new JSONObject().put("op", oldPwd).put("np", newPwd));
			} catch (Exception e) {
				LogIt.e(e, e.getMessage());
			}
			return errorcode;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the background post starts.
			mDialog = ProgressDialog.show(activity, null,
					activity.getString(R.string.loading), true);
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			// The dialog is closed even when the user has left the screen, or it would still block
			// it on return; a destroyed screen's dialog went with its window. The rest runs only
			// while the settings screen is still active.
			if (mDialog != null && mDialog.isShowing() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
					? !activity.isDestroyed() : !activity.isFinishing())) {
				mDialog.dismiss();
			}
			// The cast requires the host to be a SettingsActivity; when it is not active, the
			// result is silently discarded.
			if (((SettingsActivity) activity).isActive()) {
				if (errorCode == 0) {
					DialogUtil.createAlertDialog(activity,
							R.string.generic_alert_title,
							R.string.password_reset_successfull_change);
				} else {
					DialogUtil.createAlertDialog(activity,
							R.string.generic_error_title,
							R.string.password_reset_fail_change);
				}
				// Logged for every result, success or failure, with the code as a custom
				// attribute.
				Answers.getInstance().logContentView(
						new ContentViewEvent().putContentName(
								"PasswordSettingsController: password changed")
								.putCustomAttribute("errorCode", errorCode));
				// Cleared after either outcome, so a retry starts from empty fields.
				mOldPassword.setText("");
				mNewPassword.setText("");
				mConfirmationPassword.setText("");
			}
		}

	}
}
