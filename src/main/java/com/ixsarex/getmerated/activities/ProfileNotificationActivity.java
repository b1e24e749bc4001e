/*
 * Shows the notifications feed in one fragment and clears the unread count on creation. onCreate
 * inflates the layout and calls initComponets. That method installs the feed, stores "0" as the
 * last notification count and broadcasts that value to in-app receivers of the
 * COUNT_NOTIFICATION_RECEIVED action. The toolbar is wired afterwards: tapping it scrolls the feed
 * to the top, and its navigation icon acts as back.
 */
package com.ixsarex.getmerated.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.fragments.ActivityItemFragment;
import com.ixsarex.getmerated.utils.ChatNotificationTask;

public class ProfileNotificationActivity extends GetMeRatedFragmentActivity {
    /**
     * Kept as a string because both the preference setter and the broadcast extra take the count
     * in that form.
     */
    private static final String ZERO_NOTIFICATION = "0";
    private ActivityItemFragment notificationsFragment;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_notifications);
        // setup fragment
        initComponets();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The listener reads notificationsFragment only when tapped, so it depends on
        // initComponets having assigned it just above.
        toolbar.setOnClickListener(v -> notificationsFragment.scrollTop());
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initComponets() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        notificationsFragment = new ActivityItemFragment();
        notificationsFragment.setFragmentFeed(ActivityItemFragment.FragmentFeed.NOTIFICATIONS);
        // replace drops a feed restored with saved state, so the toolbar scrolls the one shown.
        fragmentTransaction.replace(R.id.fragment_wrapper, notificationsFragment);
        // Unlike commit(), this does not throw if the activity state was already saved; the
        // transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Must be set before sendCountNotification runs below, otherwise the broadcast is skipped
        // and only an error is logged.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Since we won't display any unread notifications, set the notification count to zero
        GMRApplication.getPreferences().setLastNotificationCount(ZERO_NOTIFICATION);
        // Also broadcast the new count
        sendCountNotification(ZERO_NOTIFICATION);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Puts the count under the "notif_count" extra and sends it through LocalBroadcastManager, so
     * only receivers registered inside this app get it.
     */
    private void sendCountNotification(String count) {
        LogIt.d(ProfileNotificationActivity.class, "Sending broadcast, new notification count: " + count);
        Intent intent = new Intent("com.ixsarex.getmerated.COUNT_NOTIFICATION_RECEIVED");
        intent.putExtra("notif_count", count);
        if (mBroadcastManager != null) {
            mBroadcastManager.sendBroadcast(intent);
        } else {
            LogIt.e(ChatNotificationTask.class, "Unable to send broadcast, broadcast manager is null");
        }
    }
}
