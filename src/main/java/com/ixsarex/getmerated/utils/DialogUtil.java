/*
 * Builds and shows simple alert dialogs with one OK button, and indeterminate progress dialogs
 * with an empty title; the int overloads first resolve their string resources.
 */
package com.ixsarex.getmerated.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ixsarex.getmerated.R;

public class DialogUtil {

    public static void createAlertDialog(Context context, int title, int message) {
        createAlertDialog(context, context.getString(title), context.getString(message));
    }

    public static void createAlertDialog(Context context, String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        // A null title leaves the dialog without a title.
        if (title != null) {
            builder.setTitle(title);
        }
        // OK only dismisses the dialog, and since it is cancelable, back also closes it.
        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, id) -> dialog.dismiss());
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Returned so the caller can dismiss it, as it stays on screen until then.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        return ProgressDialog.show(context, "", message, true);
    }

    public static ProgressDialog showProgressDialog(Context context, int message) {
        return ProgressDialog.show(context, "", context.getString(message), true);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return ProgressDialog.show(context, "", "", true);
    }
}
