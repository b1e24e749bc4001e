package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.dratanex.util.DeviceUtil;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;

/**
 * Asks the user to rate the app. Rating or refusing stops the question; backing out of the
 * dialog leaves it for a later launch.
 */
public class RateAppDialog {

    public static void showRateAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_button, (dialog, which) -> {
                    GMRApplication.getPreferences().setIsShowRateDialog(false);
                    DeviceUtil.opensPlayStore(activity);
                })
                .setNegativeButton(R.string.dialog_no_thanks,
                        (dialog, which) -> GMRApplication.getPreferences().setIsShowRateDialog(false))
                .show();
    }
}
