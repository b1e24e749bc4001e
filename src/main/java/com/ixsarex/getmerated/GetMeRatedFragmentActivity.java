/*
 * Base activity that gets an AdvertiseManager and a ButterApiService injected in onCreate and
 * tracks two lifecycle flags for the AliveActivity interface. mIsActive is true from onResume
 * until onPause or onSaveInstanceState, and isAlive is true from onStart until onStop. While
 * resumed it holds a ChatNotificationTask built with its own Handler, which is stopped and dropped
 * in onPause.
 */
package com.ixsarex.getmerated;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dratanex.ui.CoreActivity;
import com.dratanex.util.PermissionUtils;
import com.ixsarex.getmerated.activities.AliveActivity;
import com.ixsarex.getmerated.api.ButterApiService;
import com.ixsarex.getmerated.utils.AdvertiseManager;
import com.ixsarex.getmerated.utils.ChatNotificationTask;

import javax.inject.Inject;

/**
 * GetMeRated Superclass for activities that utilize fragments
 * 
 */
public class GetMeRatedFragmentActivity extends CoreActivity implements
		AliveActivity {
	
	private boolean mIsActive;
	private boolean isAlive;
	private Handler mHandler = new Handler();
	private ChatNotificationTask mChatNotificationTask;

    @Inject
    protected AdvertiseManager advertiseManager;

    @Inject
    protected ButterApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GMRApplication.getComponent().inject(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task is rebuilt on every resume and released on every pause, so a paused activity
        // holds none.
        if (mChatNotificationTask != null) {
            mChatNotificationTask.stopTask();
            mChatNotificationTask = null;
        }
        mIsActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check if you have unread notifications
        mChatNotificationTask = new ChatNotificationTask(mHandler, this);
        mIsActive = true;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once state has been saved, the activity counts as inactive even before onPause runs.
		mIsActive = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Permissions are checked on every start; subclasses can override checkPermissions.
		checkPermissions();
		isAlive = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isAlive = false;
	}
	
	protected void checkPermissions(){
		PermissionUtils.checkPermissions(this);
	}

	public boolean isActive() {
		return mIsActive;
	}

	public void setIsActive(boolean mIsActive) {
		this.mIsActive = mIsActive;
	}

	@Override
	public boolean isAlive() {
		return isAlive;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
