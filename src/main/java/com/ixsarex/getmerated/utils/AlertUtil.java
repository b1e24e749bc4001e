package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.dratanex.util.DeviceUtil;
import com.ixsarex.getmerated.R;

/**
 * Upgrade alerts shown after the version check. The message comes from the server.
 */
public class AlertUtil {

    /**
     * The installed version is no longer supported: the alert can't be dismissed, and its only
     * button opens the store and closes the screen.
     */
    public static void showMandatoryUpgradeAlert(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_alert_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade_alert_button, (dialog, which) -> {
                    DeviceUtil.opensPlayStore(activity);
                    activity.finish();
                })
                .show();
    }

    /**
     * A newer version exists: the user may open the store or go on.
     */
    public static void showOptionalUpgradeAlert(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade_alert_button,
                        (dialog, which) -> DeviceUtil.opensPlayStore(activity))
                .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
