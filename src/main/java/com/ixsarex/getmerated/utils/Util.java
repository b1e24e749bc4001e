/*
 * Groups static helpers the screens call for dialogs and toasts, picture URLs and uploads, the
 * soft keyboard, stored app data, device details and sharing by mail or SMS. Stored data sits in
 * four private preference files, one per kind of data, all reached through preferences(). Photo
 * ids are further keyed by the signed-in member through currentMemberKey(). The only other shared
 * state is the static progress dialog, so show and close calls from any screen act on the same
 * one.
 */
package com.ixsarex.getmerated.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GMRConstants;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers shared by the screens. The progress dialog is a single one: show replaces
 * any dialog still open and close dismisses the last one shown.
 */
public class Util {

    /**
     * Each name is a separate private preferences file, so clearing the social data file leaves
     * block states and photo ids untouched.
     */
    private static final String FACEBOOK_PREFERENCES = "facebook_data";
    private static final String TWITTER_PREFERENCES = "twitter_data";
    private static final String CHAT_BLOCKED_PREFERENCES = "chat_blocked";
    private static final String USER_PHOTOS_PREFERENCES = "current_user_photos";

    /**
     * The dialog last shown by showProgressDialog, or null once closed; because it is static, a
     * close from one screen dismisses a dialog that another screen opened.
     */
    private static ProgressDialog sProgressDialog;

    public static void log(String message) {
        LogIt.d(Util.class, message);
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public static ProgressDialog showProgressDialog(Context context) {
        // Closing first keeps at most one dialog open; without it the earlier dialog would stay on
        // screen with nothing left holding it.
        closeProgressDialog();
        sProgressDialog = DialogUtil.showProgressDialog(context);
        return sProgressDialog;
    }

    public static void closeProgressDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so a second close does nothing.
            sProgressDialog = null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String message) {
        DialogUtil.createAlertDialog(context, null, message);
    }

    // ---------------------------------------------------------------- images

    /**
     * The server keeps scaled variants of each picture with a suffix before the extension:
     * ("http://h/p/x.jpg", "_st") gives "http://h/p/x_st.jpg". A URL without an extension gets the
     * suffix at its end.
     */
    public static String getScaleImgUrl(String url, String suffix) {
        // Null or empty comes back unchanged, so callers can pass a missing picture URL.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int dot = url.lastIndexOf('.');
        if (dot <= url.lastIndexOf('/')) {
            return url + suffix;
        }
        return url.substring(0, dot) + suffix + url.substring(dot);
    }

    /**
     * The file's bytes as Base64 without line breaks, as the uploads send them.
     */
    public static String encodeImageToString(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized once from the file length, cast to int.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            // One read may return fewer bytes than asked, so the loop goes on until the buffer is
            // full or the stream ends.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
        } finally {
            // The stream is closed even when a read throws, and the IOException still reaches the
            // caller.
            in.close();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window token that the input manager
        // needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        closeSoftInput(view, activity);
    }

    public static void closeSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input service there is no keyboard to hide, so nothing is done.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- Facebook and Twitter data

    /**
     * A key never stored gives "".
     */
    public static String getDataFacebook(Context context, String key) {
        return preferences(context, FACEBOOK_PREFERENCES).getString(key, "");
    }

    public static void putDataFacebook(Context context, String key, String value) {
        preferences(context, FACEBOOK_PREFERENCES).edit().putString(key, value).apply();
    }

    public static void clearDataFacebook(Context context) {
        // Empties only the social data file; Twitter data lives in its own file and stays.
        preferences(context, FACEBOOK_PREFERENCES).edit().clear().apply();
    }

    /**
     * A key never stored gives "".
     */
    public static String getDataTwitter(Context context, String key) {
        return preferences(context, TWITTER_PREFERENCES).getString(key, "");
    }

    public static void putDataTwitter(Context context, String key, String value) {
        preferences(context, TWITTER_PREFERENCES).edit().putString(key, value).apply();
    }

    // ---------------------------------------------------------------- device and user data

    /**
     * The first account on the device whose name is an e-mail address, or null.
     */
    public static String getEmail(Context context) {
        // Accounts are checked in the order the account manager returns them, and the first name
        // that matches the platform's e-mail pattern is returned.
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    /**
     * The age in whole years today of a "d/M/yyyy" birth date.
     */
    public static int getBirthdayFromNow(String birthDate) throws ParseException {
        Calendar birth = Calendar.getInstance();
        // Text that does not match the pattern throws ParseException to the caller.
        birth.setTime(new SimpleDateFormat("d/M/yyyy", Locale.US).parse(birthDate));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Born on the 5th of a month and today the 1st of that same month, the year difference is
        // one more than the age, so it drops by one; a later month or day leaves it as is.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            // This year's birthday is still ahead.
            age--;
        }
        return age;
    }

    /**
     * The block state last stored for the member, false if none.
     */
    public static boolean getChatBlockedByMemberId(Context context, long memberId) {
        // Keys are the member id as decimal text, the same form the put method writes.
        return preferences(context, CHAT_BLOCKED_PREFERENCES).getBoolean(String.valueOf(memberId), false);
    }

    public static void putChatBlockedByMemberId(Context context, long memberId, boolean blocked) {
        preferences(context, CHAT_BLOCKED_PREFERENCES).edit()
                .putBoolean(String.valueOf(memberId), blocked).apply();
    }

    /**
     * Counts the messages in the SMS sent box. Without the READ_SMS permission the count is 0.
     */
    public static int getCountSentSMS(Context context) {
        Cursor cursor = null;
        try {
            // Only the _ID column is asked for, since only the row count is used.
            cursor = context.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                    new String[]{Telephony.Sms._ID}, null, null, null);
            // A null cursor from the resolver counts as 0.
            return cursor == null ? 0 : cursor.getCount();
        } catch (SecurityException e) {
            LogIt.w(Util.class, "No permission to read the sent SMS");
            return 0;
        } finally {
            // Runs after the return value is taken, so the cursor is closed on each path,
            // including the permission failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The ids of the signed-in member's photos, as last stored for that member.
     */
    public static List<Long> getCurrentUserPhotosId(Context context) {
        List<Long> ids = new ArrayList<>();
        // Photo ids are kept under the member's key, so another account on the same device reads
        // its own list.
        String stored = preferences(context, USER_PHOTOS_PREFERENCES).getString(currentMemberKey(), "");
        // An empty string splits into no parts, which gives an empty list for a member with
        // nothing stored.
        for (String id : TextUtils.split(stored, ",")) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    public static void putCurrentUserPhotosId(Context context, long[] photoIds) {
        StringBuilder stored = new StringBuilder();
        for (long id : photoIds) {
            // Ids are joined by commas with none leading: {3, 7} is stored as "3,7", and an empty
            // array as "", which reads back as an empty list.
            if (stored.length() > 0) {
                stored.append(',');
            }
            stored.append(id);
        }
        preferences(context, USER_PHOTOS_PREFERENCES).edit()
                .putString(currentMemberKey(), stored.toString()).apply();
    }

    // ---------------------------------------------------------------- sharing

    public static void sendEmail(Context context, String subject, String body) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser lets the user pick the mail app, under the title from the mail_chooser
        // string.
        context.startActivity(
                Intent.createChooser(email, context.getResources().getString(R.string.mail_chooser)));
    }

    /**
     * Opens the SMS composer with the text, then tells the local SEND_SMS listeners that a message
     * is being written.
     */
    public static void sendSMS(Context context, String body) {
        // "smsto:" with no number opens the composer without a recipient; the text travels in the
        // sms_body extra.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", body);
        context.startActivity(smsIntent);
        // The broadcast goes out as soon as the composer is started, whether or not a message is
        // later sent.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(GMRConstants.INTENT_ACTION_SEND_SMS));
    }

    private static SharedPreferences preferences(Context context, String name) {
        // MODE_PRIVATE keeps each file readable by this app alone.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String currentMemberKey() {
        MemberLoginBean member = GMRApplication.getCurrentUser();
        // With no signed-in member, or one without data, the key is "0", so all such calls share
        // one stored photo list.
        long memberId = member == null || member.getData() == null ? 0 : member.getData().getMemberID();
        return String.valueOf(memberId);
    }
}
