package com.dratanex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.DialogUtil;

/**
 * View and dialog helpers for the core activities.
 */
public class UIUtil {

  /** The panel that holds the activity's content view */
  public static View getContentPanel(Activity activity) {
    return activity.findViewById(android.R.id.content);
  }

  /** Sets the font of every TextView in the tree under root */
  public static void setFont(View root, Typeface font) {
    if (root instanceof TextView) {
      ((TextView) root).setTypeface(font);
    } else if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        setFont(group.getChildAt(i), font);
      }
    }
  }

  /** Shows a progress dialog with the given message and returns it */
  public static ProgressDialog getProgressDialog(Context context, String message) {
    return DialogUtil.showProgressDialog(context, message);
  }

  public static void alert(Context context, String title, String message) {
    DialogUtil.createAlertDialog(context, title, message);
  }

  /**
   * The dialog cannot be cancelled, so onDismiss runs when the user leaves it with the button.
   */
  public static void alert(Context context, String title, String message,
      DialogInterface.OnClickListener onDismiss) {
    new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.alert_dialog_ok, onDismiss)
        .show();
  }

  public static void alert(Context context, String message,
      DialogInterface.OnClickListener onDismiss) {
    alert(context, null, message, onDismiss);
  }

  /** Shows the message, and finishes the activity when the user dismisses it */
  public static void fail(final Context context, String message) {
    alert(context, message, (dialog, which) -> {
      if (context instanceof Activity) {
        ((Activity) context).finish();
      }
    });
  }
}
