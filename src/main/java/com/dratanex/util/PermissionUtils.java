package com.dratanex.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.AliveActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.functions.Action1;

/**
 * Utility class to request and process the permissions the application needs.
 */
public class PermissionUtils {

  /**
   * Checks permissions.
   * Requests the permissions needed by the app from the user.
   * If permissions are not granted the method shows an {@link AlertDialog}
   * offering to open the app settings to grant the permissions
   * or to close the activity.
   *
   * @param activity the current {@link AliveActivity}.
   */
  public static void checkPermissions(final AliveActivity activity) {
    // Checked again inside the callback, because the result arrives after the system prompts and
    // the activity may have finished meanwhile.
    if (activity.isAlive()) {
      getPermissionObservable(activity.getActivity())
          .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean allGranted) {
              if (allGranted)
                LogIt.i(this, "All permissions granted!");
              else {
                if (activity.isAlive())
                  showGrantPermissionsDialog(activity);
              }
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
              // Errors are only logged. No dialog is shown and the activity stays open.
              LogIt.e(this, "Error in RxPermissions", t);
            }
          });
    }
  }

  /**
   * Creates an Observable which requests the needed permissions.
   * To get the permission result the caller must subscribe to the returned Observable.
   * The Observable emits true if all permissions are granted,
   * otherwise false.
   *
   * @param activity the current Activity.
   * @return Observable with Boolean result.
   */
  public static Observable<Boolean> getPermissionObservable(Activity activity) {
    final RxPermissions rxPermissions = RxPermissions.getInstance(activity);
    // The single emitted value is true only if all six permissions are granted. Denying any one of
    // them yields false.
    return rxPermissions
        .request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS);
  }

  /**
   * Shows an {@link AlertDialog}
   * which lets the user open the app settings to grant permissions
   * or finish the current activity.
   *
   * @param activity the current {@link AliveActivity}.
   */
  public static void showGrantPermissionsDialog(final AliveActivity activity) {
    if (activity.isAlive()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
      // Not cancelable, so back cannot dismiss it. The user must either open settings or close the
      // activity.
      builder.setTitle(R.string.dialog_permissions_title)
          .setCancelable(false)
          .setPositiveButton(R.string.dialog_permissions_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              LogIt.i(this, "Open SettingsActivity for granting permissions");
              if (activity.isAlive()) {
                openAppInfoInSettings(activity);
                // The activity finishes right after settings is launched, so returning from
                // settings does not land in an activity that still lacks permissions.
                activity.getActivity().finish();
              }
            }
          })
          .setNegativeButton(R.string.dialog_permissions_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              LogIt.i(this, "App does not have all permissions and will be finished!");
              if (activity.isAlive())
                activity.getActivity().finish();
            }
          });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /**
   * Opens the system app details screen in which the user can change permissions for the current application.
   */
  private static void openAppInfoInSettings(AliveActivity activity) {
    if (activity.isAlive()) {
      // This action needs a package: URI naming this app to open its details page.
      final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.setData(Uri.parse("package:" + ((Activity) activity).getPackageName()));
      activity.getActivity().startActivity(i);
    }
  }
}
