package com.ixsarex.getmerated.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.EntryScreenActivity;
import com.ixsarex.getmerated.parses.LogoutJsonParse;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.HttpUtil;
import com.ixsarex.getmerated.utils.Util;

public class GMRResponseUtil {
	private static final String MESSAGE = "MESSAGE";
	private static final String OK_BUTTON = "Ok";

	/**
	 * Codes -100, -103 and -200 show a dialog that cannot be cancelled and leads to logout, and
	 * return true; any other code shows nothing and returns false.
	 */
	public static boolean checkCodeError(int errorCode, Context context) {
		String message;

		switch (errorCode) {
		case -100:// invalid session
			message = context.getString(R.string.invalid_session);
			ErrorDialog.showDialog(context, message);
			break;
		case -103:// Blocked
		case -200:// Suspend
			if (errorCode == -103) {
				message = context.getString(R.string.login_error_member_blocked);
			} else {
				message = context.getString(R.string.login_error_member_suspended);
			}
			ErrorDialog.showDialog(context, message);
			break;
		default:
			return false;
		}// end switch
		return true;
	}// end method

	private static void clearUserNameAndPwd() {
		GMRApplication.getInstance().cleanPreferences();
		GMRApplication.setCurrentUser(null);
	}

	public static class ErrorDialog extends DialogFragment {

		/** Public and without arguments, so Android can make the dialog again after a rotation. */
		public ErrorDialog() {
		}

		/**
		 * context must be a FragmentActivity. Any earlier fragment tagged "dialog" is removed in
		 * the same transaction that shows this one, so only one error dialog is shown.
		 */
		private static void showDialog(Context context, String message) {
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			Fragment prev = fm.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			Bundle bundle = new Bundle();
			bundle.putString(MESSAGE, message);
			ErrorDialog errorDialog = new ErrorDialog();
			errorDialog.setArguments(bundle);
			// Not cancellable, so the only way out is the Ok button, which always starts the
			// logout.
			errorDialog.setCancelable(false);
			errorDialog.show(ft, "dialog");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			String message = getArguments().getString(MESSAGE);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);

			builder.setNeutralButton(OK_BUTTON, (dialog, which) -> new LogOutTask(getActivity()).execute());

			return builder.create();
		}
	}

	// log out, clear stored user data and go to entry page
	private static class LogOutTask extends AsyncTask<Void, Void, Integer> {
		private Context context;

		public LogOutTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer errorCode;

			String jsonstr = HttpUtil.requestResourceFromServer(GMRApiConfigUtil.GMRAPIURI() + "Members/Logout?k="
					+ GMRApplication.getPreferences().getKey() + "&sk=" + GMRApplication.getPreferences().getSessionKey() 
					+ "&sid=" + GMRApplication.getPreferences().getSessionId());
			errorCode = LogoutJsonParse.logoutParse(jsonstr);

			return errorCode;
		}// end method

		@Override
		protected void onPreExecute() {
			Util.showProgressDialog(context);
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			Util.closeProgressDialog();
			// -100 (invalid session) is treated like a successful logout. Any other code leaves
			// the stored user data and the current screen as they are.
			if (errorCode == 0 || errorCode == -100) {
				clearUserNameAndPwd();
				new FacebookLogin(context, FacebookLogin.FacebookEntranceState.LOGIN).performLogout();

				// go back entry page

				Intent intent = new Intent(context, EntryScreenActivity.class);
				// Clears the task, so that Back cannot return to screens from the old session.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		}// end method
	}// end class
}// end class
