/*
 * Launches the app by choosing the first screen. In non-debuggable builds it also turns on
 * Crashlytics, and each launch raises the launch counter. init either fetches a session from the
 * API or, when a session already exists, goes straight to autoLogin. autoLogin sets mIntent to the
 * home screen when both a current user and a session exist, and otherwise to the entry screen.
 * onInitComplete returns that intent. After a fetched session, the listener starts the intent
 * itself and finishes.
 */
package com.ixsarex.getmerated.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.dratanex.core.AppLauncher;
import com.dratanex.util.LogIt;
import com.crashlytics.android.Crashlytics;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.SessionBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.AppUtil;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppLauncher {
	private static final String TAG = "Butter/SplashActivity";
	private Intent mIntent;
	private MemberLoginBean mMember = null;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		if (isDebuggable(this)) {
			Log.d(TAG, "Launching app in debug mode, Crashlytics disabled");
		} else {
			Fabric.with(this, new Crashlytics());
		}

		setContentView(R.layout.splash);
		GMRApplication.getPreferences().increaseLaunchCounter();
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the application's flags. The flag is set for debuggable builds,
	 * which in onCreate keeps Crashlytics off.
	 */
	public static synchronized boolean isDebuggable(final Context context) {
		int flags = context.getApplicationInfo().flags;
		return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@Override
	protected void init() {
		if(!AppUtil.sessionExist()) {
			GMRApi.getInstance().getMemberSession(listener, errorListener, getApplicationContext());
		}else{
			autoLogin();
		}
	}

	/**
	 * A non-null session is saved first, so that autoLogin's session check can pass. The chosen
	 * screen is then started and the splash closed. A null response does nothing.
	 */
	private Response.Listener<SessionBean> listener = new Response.Listener<SessionBean>() {

		@Override
		public void onResponse(SessionBean response) {
			if(response != null){
				AppUtil.saveSession(response);
				autoLogin();
				startActivity(mIntent);
				finishSplashScreen();
			}
		}
	};

	/**
	 * A failed session request shows a no-network alert, whose button closes the splash, and logs
	 * the error.
	 */
	private Response.ErrorListener errorListener = error -> {
        alert(getString(R.string.no_network_error_title),
				getString(R.string.no_network_error_message), (dialog, which) -> finishSplashScreen());
        LogIt.e(SplashActivity.class, error.getCause(), error.getMessage());
    };

	/**
	 * The home screen intent carries check_version set to true. A missing user or session selects
	 * EntryScreenActivity instead.
	 */
	private void autoLogin() {
		mMember = GMRApplication.getCurrentUser();

		if (mMember != null && AppUtil.sessionExist()) {
			LogIt.d(this, "User exist, starting autoLogin");
			mIntent = homeScreenIntent();
		} else {
			LogIt.w(this, "User or session doesn't exist, go to login");
			mIntent = entryScreenIntent();
		}
	}

	private Intent homeScreenIntent() {
		return new Intent(this, HomeScreenActivity.class).putExtra("check_version", true);
	}

	private Intent entryScreenIntent() {
		return new Intent(this, EntryScreenActivity.class);
	}

    @Override
    protected Intent onInitComplete() {
        return mIntent;
    }

    private void finishSplashScreen(){
        finish();
    }
}
