/*
 * Shows an alert offering the no-ads subscription. Its positive button opens
 * SubscriptionForNoAdsActivity, and its negative button turns off the preference flag set by
 * setIsShowAdDialog.
 */
package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.SubscriptionForNoAdsActivity;

/**
 * Offers the no-ads subscription. Refusing stops the offer; backing out of the dialog leaves it
 * for a later launch.
 */
public class DismissAdDialog {

    public static void showDismissAdDialog(final Activity activity) {
        // The positive button does not touch the flag, so the offer can come back even after the
        // subscription screen was opened.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dismiss_ad_title)
                .setMessage(R.string.dismiss_ad_message)
                .setPositiveButton(R.string.dismiss_ad_button, (dialog, which) ->
                        activity.startActivity(new Intent(activity, SubscriptionForNoAdsActivity.class)))
                .setNegativeButton(R.string.dialog_no_thanks,
                        (dialog, which) -> GMRApplication.getPreferences().setIsShowAdDialog(false))
                .show();
    }
}
