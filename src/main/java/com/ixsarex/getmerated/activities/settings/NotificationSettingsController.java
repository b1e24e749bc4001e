/*
 * Binds an already inflated notification settings panel. It fills the panel's row container from
 * ProfileSettingsNotificationAdapter using eight string ids, and on save turns the adapter's
 * toggles into a fifteen-key JSON body of 1/0 flags posted to Members/Settings/Update.
 * saveNotificationsSettings sets the shared mDialog and settings fields. The response listener
 * later dismisses the dialog and, only on error code 0, copies that same settings snapshot into
 * the current user. The network error listener only dismisses the dialog and logs.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.ProfileSettingsNotificationAdapter;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.widget.CustomButton;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsController extends LinearLayout implements View.OnClickListener {

	private CustomButton save;
	private LinearLayout notificationList;
	private ProfileSettingsNotificationAdapter mAdapter;
	/**
	 * Inflated panel supplied by the caller; every widget is looked up inside it, not inside this
	 * layout.
	 */
	private View root;
	private Activity activity;
	/**
	 * Label ids for the adapter's rows; the adapter's count decides how many rows are built.
	 */
	private int[] mInfo = {
			R.string.me_profile_settings_notificationsinfo_first,
			R.string.me_profile_settings_notificationsinfo_second,
			R.string.me_profile_settings_notificationsinfo_third,
			R.string.me_profile_settings_notificationsinfo_fourth,
			R.string.me_profile_settings_notificationsinfo_fifth,
			R.string.me_profile_settings_notificationsinfo_sixth,
			R.string.me_profile_settings_notificationsinfo_seventh,
			R.string.me_profile_settings_notificationsinfo_eighth };
	/**
	 * Snapshot taken at save time and committed to the current user only after the server accepts
	 * it.
	 */
	private MemberLoginBean.LoginData.SettingsData settings;
	private ProgressDialog mDialog;

	public NotificationSettingsController(View root, Activity activity) {
		super(activity);
		this.activity = activity;
		this.root = root;
		init();
	}

	private void init() {
		save = (CustomButton) root.findViewById(R.id.save);
		save.setButtonText(R.string.me_profile_save);
		notificationList = (LinearLayout) root
				.findViewById(R.id.notification_list);
		mAdapter = new ProfileSettingsNotificationAdapter(getContext(), mInfo);
		save.setOnClickListener(this);

		// Rows are created once, with no view recycling, and appended to a plain LinearLayout, so
		// the row set is fixed after construction.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			notificationList.addView(mAdapter.getView(i, null, null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			saveNotificationsSettings();
			break;
		}
	}

	private void saveNotificationsSettings() {
		// The dialog is shown before the body is built; both listeners null-check and dismiss it.
		mDialog = DialogUtil.showProgressDialog(activity, R.string.loading);
		settings = mAdapter.getUserSettings();
		JSONObject json = new JSONObject();
		try {
			// Each boolean getter is sent as 1 for true or 0 for false under its key.
			json.put("PushNotificationFollows",
					settings.isPushNotificationFollows() ? 1 : 0);
			json.put("NotificationPhotoRatings",
					settings.isNotificationPhotoRatings() ? 1 : 0);
			json.put("PushNotificationFollowingPhotoQuestionPosts",
					settings.isPushNotificationFollowingPhotoQuestionPosts() ? 1
							: 0);
			json.put("NotificationPhotoComments",
					settings.isNotificationPhotoComments() ? 1 : 0);
			json.put("PushNotificationMentions",
					settings.isPushNotificationMentions() ? 1 : 0);
			json.put("NotificationFollows",
					settings.isNotificationFollows() ? 1 : 0);
			json.put("NotificationPhotoCommentsYouCommented",
					settings.isNotificationPhotoCommentsYouCommented() ? 1 : 0);
			json.put("PushNotificationPhotoComments",
					settings.isPushNotificationPhotoComments() ? 1 : 0);
			json.put("NotificationChat",
					settings.isNotificationChat() ? 1 : 0);
			json.put("PushNotificationChat",
					settings.isPushNotificationChat() ? 1 : 0);
			json.put("PushNotificationPhotoCommentsYouCommented",
					settings.isPushNotificationPhotoCommentsYouCommented() ? 1
							: 0);
			json.put("PushNotificationPhotoRatings",
					settings.isPushNotificationPhotoRatings() ? 1 : 0);
			json.put("NotificationFollowingPhotoQuestionPosts",
					settings.isNotificationFollowingPhotoQuestionPosts() ? 1
							: 0);
			json.put("PushNotificationGeneral",
					settings.isPushNotificationGeneral() ? 1 : 0);
			json.put("NotificationMentions",
					settings.isNotificationMentions() ? 1 : 0);
			// The request is asynchronous; the result arrives through responseListener or
			// errorListener.
			GMRApi.getInstance().postJsonObject(
					"Members/Settings/Update", null, json,
					responseListener, errorListener);
		} catch (JSONException e) {
			LogIt.e(this, e, e.getMessage());
		}
	}

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject json) {
			if (mDialog != null)
				mDialog.dismiss();
			try {
				int errorCode = ErrorCodeJsonParse.errorCodeParse(json
						.toString());
				// Saved only when checkCodeError reports no error and the code is exactly 0; any
				// other code, such as 5, shows the generic error alert and logs the code.
				if (!GMRResponseUtil.checkCodeError(errorCode, activity)
						&& errorCode == 0) {
					LogIt.d(this, "settings successfully saved");
					GMRApplication.getCurrentUser().getData()
							.setSettings(settings);
					DialogUtil.createAlertDialog(activity,
							R.string.generic_alert_title,
							R.string.me_profile_notifications_saved);
				} else {
					DialogUtil.createAlertDialog(activity,
							R.string.generic_error_title,
							R.string.generic_error_message);
					LogIt.e(this, "Errorcode is:", errorCode);
				}
			} catch (JSONException e) {
				// A parse failure is only logged; the dialog is already dismissed and no alert
				// appears.
				LogIt.e(this, e, e.getMessage());
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (mDialog != null)
				mDialog.dismiss();
			// Transport failures show nothing to the user beyond closing the dialog.
			LogIt.e(this, error.getCause(), error.getMessage());
		}
	};
}
