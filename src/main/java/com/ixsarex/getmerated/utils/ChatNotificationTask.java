package com.ixsarex.getmerated.utils;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GMRConstants;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.bo.NotificationsCountObject;
import com.ixsarex.getmerated.net.GMRApi;

/**
 * Asks the server for the unread counts as soon as it is created and then every POLL_INTERVAL_MS,
 * until stopTask. The activity creates it in onResume and stops it in onPause, so it polls only
 * while that activity is in front. Each answer is passed on as local broadcasts:
 * INTENT_ACTION_COUNT_NOTIFICATION with the notification count, and, when there are new chat
 * messages or requests, INTENT_ACTION_SHOW_IN_APP_NOTIFICATION with both chat counts. All counts
 * travel as Strings.
 */
public class ChatNotificationTask implements Runnable {

    private static final long POLL_INTERVAL_MS = 30 * 1000L;

    private final Handler mHandler;
    private GetMeRatedFragmentActivity mActivity;
    private boolean mStopped;

    public ChatNotificationTask(Handler handler, GetMeRatedFragmentActivity activity) {
        mHandler = handler;
        mActivity = activity;
        mHandler.post(this);
    }

    @Override
    public void run() {
        if (mStopped) {
            return;
        }
        // Counts belong to a member, so nothing is asked before login.
        if (GMRApplication.getCurrentUser() != null) {
            GMRApi.getInstance().getGsonRequest(GMRApi.GET_NOTIFICATIONS_COUNT, null, NotificationsCountObject.class,
                    countListener, errorListener);
        }
        mHandler.postDelayed(this, POLL_INTERVAL_MS);
    }

    /**
     * Removes the next poll. An answer that arrives afterwards is dropped.
     */
    public void stopTask() {
        mStopped = true;
        mHandler.removeCallbacks(this);
    }

    private final Response.Listener<NotificationsCountObject> countListener = response -> {
        if (mStopped || response == null || response.getData() == null) {
            return;
        }
        if (response.getErrorCode() != 0) {
            LogIt.e(ChatNotificationTask.class, "Notification count not read, ErrorCode:", response.getErrorCode());
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);

        String count = response.getData().getNotificationCount();
        // Stored so screens created later start from the last known count.
        GMRApplication.getPreferences().setLastNotificationCount(count);
        Intent countIntent = new Intent(GMRConstants.INTENT_ACTION_COUNT_NOTIFICATION);
        countIntent.putExtra(GMRConstants.NOTIFICATIONS_COUNT, count);
        broadcastManager.sendBroadcast(countIntent);

        NotificationsCountObject.NotificationStatus.ChatStatus chatStats = response.getData().getChatStats();
        if (chatStats != null) {
            GMRApplication.getPreferences().setChatNotificationRequestDate(chatStats.getRequestDate());
            // The receivers raise the chat badge on any message broadcast, so it is sent only when
            // something is new.
            if (chatStats.getNewMessageCount() > 0 || chatStats.getNewRequestCount() > 0) {
                Intent messageIntent = new Intent(GMRConstants.INTENT_ACTION_SHOW_IN_APP_NOTIFICATION);
                messageIntent.putExtra(GMRConstants.NOTIFICATION_MESSAGES, String.valueOf(chatStats.getNewMessageCount()));
                messageIntent.putExtra(GMRConstants.NOTIFICATIONS_REQUESTS, String.valueOf(chatStats.getNewRequestCount()));
                broadcastManager.sendBroadcast(messageIntent);
            }
        }
    };

    private final Response.ErrorListener errorListener = error ->
            LogIt.e(ChatNotificationTask.class, error.getCause(), error.getMessage());
}
