/*
 * Static device helpers. They read the app version and screen size, convert dp to pixels, parse
 * dotted version strings into integers, and open the store page, email chooser or SMS composer.
 * The email and SMS helpers read their text from the app settings held by GMRApplication. They
 * replace each *UN* placeholder with the current user's name, or with the email address when there
 * is no name, and use an empty string when no user is logged in.
 */
package com.dratanex.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.SettingsObject;

public class DeviceUtil {

	/**
	 * Any lookup failure, such as a checked NameNotFoundException, is rethrown unchecked, so
	 * callers never receive a null version.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  // gets the dimensions of the current device
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  public static Dimension getScreenSize() {
    Dimension screenSize = new Dimension();
    // Uses the application context rather than an activity, so this works without a window and
    // reads the default display.
    WindowManager wm = (WindowManager)GMRApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // Display.getSize only exists from API 13, so older platforms throw NoSuchMethodError and fall
    // back to the deprecated width and height getters.
    try {
      Point size = new Point();
      display.getSize(size);
      screenSize.setWidth(size.x);
      screenSize.setHeight(size.y);
    } catch (NoSuchMethodError e) {
      // getSize() is missing on older platforms
      screenSize.setWidth(display.getWidth());
      screenSize.setHeight(display.getHeight());
    }
    return screenSize;
  }

  // opens the play store
  public static void opensPlayStore(final Context context) {
    // The market URI needs a store app to handle it. If none can, the same details page is opened
    // as an http URL, and that second startActivity is not guarded.
    try {
      LogIt.d(DeviceUtil.class, "opens google play store");
      context.startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixsarex.getmerated")));
    } catch (ActivityNotFoundException e) {
      LogIt.w(DeviceUtil.class, "user doesn't have play store, opens browser");
      context.startActivity(
          new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=com.ixsarex.getmerated")));
    }
  }

  // translates a device independent pixel value to a device dependent pixel value
  public static int dpToPixel(final Context context, int dp) {
    // Math.round rounds half up, so with density 1.5 a value of 3 dp gives 4.5 and returns 5 px.
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // The logical density is the scale from dp to px. For example, with densityDpi 320 and
    // DENSITY_DEFAULT 160, 10 dp gives 10 * 2.0 = 20 px.
    return Math.round(dp * displayMetrics.density);
  }

  /**
   * Dots are removed before parsing, so "1.2.3" gives 123 and "2.10" gives 210. Null, empty or
   * non-digit strings give -1. isDigitsOnly does not limit length, so more than ten digits can
   * make parseInt throw NumberFormatException.
   */
  public static int getVersionNumber(String versionString) {
    int version = -1;
    if (!TextUtils.isEmpty(versionString)) {
      versionString = versionString.replace(".", "");
      if (TextUtils.isDigitsOnly(versionString)) {
        version = Integer.parseInt(versionString);
      }
    }
    return version;
  }

  /**
   * The varargs become the recipient list in EXTRA_EMAIL, and an empty call leaves the recipient
   * blank in the mail app.
   */
  public static void sendEmail(final Context context, final String... emailArray) {
    Intent email = new Intent(Intent.ACTION_SEND);
    email.setType("text/plain");

    SettingsObject settings = GMRApplication.getPreferences().getAppSettings();

    String emailSubject = settings.getAskFriendEmailSubjectText();
    String emailBody = settings.getAskFriendEmailBodyText();

    MemberLoginBean currentUser = GMRApplication.getCurrentUser();
    String repalaceValue = "";
    // The user name wins over the email address, so a user with both is always addressed by name.
    if (currentUser != null && currentUser.getData() != null) {
      final MemberLoginBean.LoginData userData = currentUser.getData();
      if (userData.getUserName() != null) {
        repalaceValue = userData.getUserName();
      } else if (userData.getEmailAddress() != null) {
        repalaceValue = userData.getEmailAddress();
      }
    }
    // String.replace substitutes every occurrence of the marker, not just the first.
    emailBody = emailBody.replace("*UN*", repalaceValue);
    LogIt.d(context, "Email text: ", emailBody);

    email.putExtra(Intent.EXTRA_EMAIL, emailArray);
    email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
    // The body is treated as HTML and passed as a Spanned, so markup in the settings text becomes
    // formatting.
    email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
    context.startActivity(
        Intent.createChooser(email, context.getResources().getString(R.string.mail_chooser)));
  }

  public static void sendSMS(final Context context, final String number) {
    // With a null number the bare smsto: URI opens the composer with no recipient, so the user
    // picks one.
    Uri uri = Uri.parse("smsto:");

    if (number != null) {
      uri = Uri.parse("smsto:" + number);
    }

    String smsText = GMRApplication.getPreferences().getAppSettings().getAskFriendSMSText();

    MemberLoginBean currentUser = GMRApplication.getCurrentUser();
    String repalaceValue = "";
    if (currentUser != null && currentUser.getData() != null) {
      final MemberLoginBean.LoginData userData = currentUser.getData();
      if (userData.getUserName() != null) {
        repalaceValue = userData.getUserName();
      } else if (userData.getEmailAddress() != null) {
        repalaceValue = userData.getEmailAddress();
      }
    }
    smsText = smsText.replace("*UN*", repalaceValue);
    LogIt.d(context, "Sms text: ", smsText);

    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
    // sms_body is the extra that messaging apps read to prefill the message text.
    smsIntent.putExtra("sms_body", smsText);
    context.startActivity(smsIntent);
  }
}
