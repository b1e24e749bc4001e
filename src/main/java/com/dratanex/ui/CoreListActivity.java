/*
 * ListActivity version of the same base: a subclass can supply a layout id, and the shared
 * application state is synced on every pause. It also has the same toast, alert, progress dialog
 * and startActivity helpers, which delegate to Toast and UIUtil. It has no typeface handling and
 * no active flag, and only the alert overloads that take Strings.
 */
package com.dratanex.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dratanex.core.CoreApplication;
import com.dratanex.util.UIUtil;

/**
 * An extended ListActivity that syncs the application state on pause
 * and offers common dialog and toast helpers.
 */
public class CoreListActivity extends ListActivity {

  protected Handler handler = new Handler();

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the id is negative, as the default -1 returns, setContentView is not called and
    // ListActivity keeps its built-in list layout.
    int id = getContentViewId();
    if (id >= 0) {
      setContentView(id);
    }
  }

  protected int getContentViewId() {
    return -1;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Called after super.onPause on every pause, so application state is flushed before another
    // activity resumes.
    CoreApplication.getState().sync();
  }

  /** Return a progress dialog with the given resource contents */
  protected ProgressDialog showProgressDialog(int stringId) {
    // getString resolves the resource first and throws Resources.NotFoundException for an unknown
    // id.
    return showProgressDialog(getString(stringId));
  }
  /** Return a progress dialog with the given contents */
  protected ProgressDialog showProgressDialog(String message) {
    return UIUtil.getProgressDialog(this, message);
  }

  // helper functions for Activities

  protected void toast(int stringId) {
    toast(getString(stringId), Toast.LENGTH_SHORT);
  }
  protected void toast(String string, int duration) {
    Toast.makeText(this, string, duration).show();
  }
  protected void toast(int stringId, int duration) {
    toast(getString(stringId), duration);
  }
  protected void toast(String string) {
    toast(string, Toast.LENGTH_SHORT);
  }
  /**
   * Builds an explicit Intent to the given class, so callers can pass just MyActivity.class.
   */
  protected void startActivity(Class<? extends Activity> activity) {
    startActivity(new Intent(this, activity));
  }

  public void alert(String title, String message) {
    UIUtil.alert(this, title, message);
  }
  public void alert(String title, String message, DialogInterface.OnClickListener onDismiss) {
    UIUtil.alert(this, title, message, onDismiss);
  }
  public void alert(String message, DialogInterface.OnClickListener onDismiss) {
    UIUtil.alert(this, message, onDismiss);
  }
  public void fail(String message) {
    UIUtil.fail(this, message);
  }

}
