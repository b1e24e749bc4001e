/*
 * Base activity that lets a subclass choose a layout and a typeface, and flushes the shared
 * application state through CoreApplication.getState().sync() each time it pauses. The setup runs
 * in a fixed order: onCreate calls setContentView, the framework then calls onContentChanged, and
 * that applies getFont() to the content panel once. The toast, alert, progress dialog and
 * startActivity helpers resolve string resources and pass the work to Toast or UIUtil.
 */
package com.dratanex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dratanex.core.CoreApplication;
import com.dratanex.util.UIUtil;

/**
 * An extended Activity that syncs the application state on pause.
 * Supports overriding the default font.
 */
public abstract class CoreActivity extends AppCompatActivity {

  /**
   * False until the first onContentChanged, so the font is applied only once even if
   * setContentView is called again later.
   */
  private boolean initFinished;
  /**
   * True from onResume until the next onPause.
   */
  private boolean isActive;

  protected Handler handler = new Handler();

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A negative id, such as the default -1, means the subclass sets its content some other way,
    // so setContentView is skipped. An id of 0 passes the check.
    int id = this.getContentViewId();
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
    this.isActive = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // This runs on every pause, including one that comes before finishing, so state changed while
    // the activity was visible is synced before another screen can read it.
    CoreApplication.getState().sync();
    this.isActive = false;
  }

  public void onContentChanged() {
    super.onContentChanged();
    // onContentChanged follows each setContentView, so this flag is what stops the typeface from
    // being reapplied.
    if (!this.initFinished) {
      setFont(getFont());
      this.initFinished = true;
    }
  }

  protected Typeface getFont() {
    return null;
  } // default font for application

  protected View getContentPanel() {
    return UIUtil.getContentPanel(this);
  } // the main content panel

  /**
   * The default getFont returns null, which leaves every view with its own typeface.
   */
  protected void setFont(Typeface font) { if (font != null) UIUtil.setFont(getContentPanel(), font); }

  /** Return a progress dialog with the given contents */
  protected ProgressDialog showProgressDialog(int stringId) {
    return showProgressDialog(getString(stringId));
  }
  /** Return a progress dialog with the given contents */
  protected ProgressDialog showProgressDialog(String message) {
    return UIUtil.getProgressDialog(this, message);
  }

  // helper functions for Activities

  protected void toast(int stringId) {
    // A resource-id toast with no duration falls back to Toast.LENGTH_SHORT, as the String
    // overload does.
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
  protected void startActivity(Class<? extends Activity> activity) {
    startActivity(new Intent(this, activity));
  }

  public void alert(String title, String message) {
    UIUtil.alert(this, title, message);
  }
  public void alert(int title, int message) {
    UIUtil.alert(this, getString(title), getString(message));
  }
  public void alert(int title, String message) {
    UIUtil.alert(this, getString(title), message);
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
