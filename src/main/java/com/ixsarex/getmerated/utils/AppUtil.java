package com.ixsarex.getmerated.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dratanex.util.DeviceUtil;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.SessionBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtil {

    /**
     * Format of the server's CreateDate values, in UTC.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The versionName of the installed app */
    public static String getAppVersion() {
        return DeviceUtil.getAppVersion(GMRApplication.getInstance());
    }

    /**
     * Stores the session's keys in the preferences: SecureKey as k, SessionID as sid and
     * SessionPassword as sk.
     */
    public static void saveSession(SessionBean session) {
        GMRAppPreferences prefs = GMRApplication.getPreferences();
        prefs.setKey(session.getSecureKey());
        prefs.setSessionId(session.getSessionID());
        prefs.setSessionKey(session.getSessionPassword());
        prefs.setSessionPassword(session.getSessionPassword());
    }

    /** True when a key, session key and session id are stored */
    public static boolean sessionExist() {
        GMRAppPreferences prefs = GMRApplication.getPreferences();
        return !TextUtils.isEmpty(prefs.getKey()) && !TextUtils.isEmpty(prefs.getSessionKey())
                && !TextUtils.isEmpty(prefs.getSessionId());
    }

    /**
     * The time since createDate as a relative text, e.g. "5 minutes ago". A date that can't be
     * parsed is returned as it is.
     */
    public static String getNotificationTime(String createDate) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long time = format.parse(createDate).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            LogIt.w(AppUtil.class, e, "Unknown date format:", createDate);
            return createDate;
        }
    }
}
