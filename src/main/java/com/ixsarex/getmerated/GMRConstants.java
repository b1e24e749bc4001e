/*
 * Holds shared constants for the app. These are Intent action names and extra keys that carry
 * notification, photo, member and sharing data between components, file names for camera captures
 * and crops, and time spans in seconds. The rest are orientation codes, dialog keys and screenshot
 * geometry keys. Every field is static, and everything except FLURRY_APP_KEY and MASTER_PASSWORD
 * is also final.
 */
package com.ixsarex.getmerated;

public class GMRConstants {
	public static String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
	
	public static final String APP_NAME_KEY = "com.ixsarex.getmerated";
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	public static final String POSITIVE_BTN = "positive_btn";
	public static final String NEGATIVE_BTN = "negative_btn";
	/**
	 * Tag passed to DialogFragment.show. GetMeRatedFragment keeps its own private copies of these
	 * dialog keys with the same values.
	 */
	public static final String DIALOG = "dialog";
	
	/** Ad variables */ 
	public static final String CHECK_VERSION = "check_version";
	public static final String AD_GOOGLE = "ad_google";
	
	/** File name for a captured picture */ 
	public static final String FILE_NAME ="getmerated_camera.jpg";
	/** File name for the cropped captured picture */ 
	public static final String CROP_FILE_NAME ="crop_getmerated_camera.jpg";
	
	/**
	 * Base name for temporary camera files, kept without an extension; IMAGE_EXTENSION holds the
	 * separate ".jpg" suffix.
	 */
	public static final String TEMP_FILE_NAME ="temp_getmerated_camera";
	public static final String IMAGE_EXTENSION =".jpg";
	public static final String TEMP_MEDIA_FOLDER ="TEMP_MEDIA";
	
	/**
	 * The HTTP status code for OK.
	 */
	public static final int STATUS_CODE_SUCCESS = 200;
	
	
	
	/** The application client id for Google Messaging Service (GCM)*/
	public static final String GMC_CLIENT_ID = "YOUR_GCM_SENDER_ID";
	/** Expiration time in milliseconds for the GCM registration id */
	public static final long GCM_REG_ID_EXPIRATION_DATE = 432000000;

    /**
     * App-defined orientation codes 1 to 4, telling normal portrait and landscape apart from their
     * upside-down forms.
     */
    public static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    public static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    public static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    /**
     * Durations in seconds, each built from the one before: an hour is 60 * 60 = 3600, a day is
     * 3600 * 24 = 86400 and a week is 86400 * 7 = 604800.
     */
    public static final int ONE_MINUTE_SECONDS = 60;
    public static final int ONE_HOUR_SECONDS= ONE_MINUTE_SECONDS * 60;
    public static final int ONE_DAY_SECONDS= ONE_HOUR_SECONDS * 24;
    public static final int ONE_WEEK_SECONDS = ONE_DAY_SECONDS * 7;
	
	public static final String EXTRA_PHOTO_ID = "photo_id";
	public static final String EXTRA_MEMBER_ID = "member_id";
	/**
	 * Intent extra keys; the sender and the receiver must use the same constant for a value to
	 * arrive.
	 */
	public static final String EXTRA_OPEN_CHAT_FRAGMENT = "extra_open_chat_fragment";
	public static final String EXTRA_DO_FB_SHARE = "do_fb_share";
	public static final String EXTRA_DO_TWITTER_SHARE = "do_twitter_share";
	
	/**
	 * Charset names in the spelling accepted by Java charset lookups.
	 */
	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String ISO = "iso-8859-1";
	
	/**
	 * Custom action names, prefixed with the application id so they stay apart from other apps'
	 * actions.
	 */
	public static final String INTENT_ACTION_EXECUTE_OPEN_CHAT = "com.ixsarex.getmerated.OPEN_CHAT";
	public static final String INTENT_ACTION_EXECUTE_PUSH_NOTIFICATION="com.ixsarex.getmerated.PUSH_NOTIFICATION_RECEIVED";
	public static final String INTENT_ACTION_COUNT_NOTIFICATION="com.ixsarex.getmerated.COUNT_NOTIFICATION_RECEIVED";
	public static final String INTENT_ACTION_SHOW_IN_APP_NOTIFICATION="com.ixsarex.getmerated.MESSAGE_RECEIVED";
	public static final String INTENT_ACTION_SEND_SMS="com.ixsarex.getmerated.SEND_SMS";
	
	public static final String EXTRA_PUSH_NOTIFICATION_BUNDLE="push_notification_bundle";
	
	/**
	 * Keys for notification counters and for opening a photo chat.
	 */
	public static final String NOTIFICATIONS_COUNT="notif_count";
	public static final String NOTIFICATIONS_REQUESTS="notif_requests";
	public static final String NOTIFICATION_MESSAGES="notif_messages";
	public static final String OPENS_PHOTO_CHAT="open_photo_chat";
	
	public static final String EXTRA_LOAD_FOLLOWING="load_following";
	/**
	 * GcmBroadcastReceiver puts all seven of these extras on the intent that opens
	 * HomeScreenActivity from a push notification.
	 */
	public static final String EXTRA_NOTIFICATION_COMMENT_ID = "comment_id";
	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	public static final String EXTRA_NOTIFICATION_SUBTYPE ="notification_subtype";
	public static final String EXTRA_NOTIFICATION_TYPE ="notification_type";
	public static final String EXTRA_NOTIFICATION_MEMBER_ID ="notification_member_id";
	public static final String EXTRA_NOTIFICATION_PHOTO_ID="notification_photo_id";
	public static final String EXTRA_NOTIFICATION_URL="notification_url";

	public static final String EXTRA_USER_NAME="user_name";
    public static final String EXTRA_PHOTO_URL="photo_url";
    public static final String EXTRA_FILE_NAME="file_name";
	public static final String EXTRA_IS_REAL_TIME_PHOTO="is_photo_from_camera";
	public static String MASTER_PASSWORD = "YOUR_MASTER_PASSWORD";
	
	/**
	 * Keys for a screenshot's top-left corner coordinates and its size.
	 */
	public static final String SCREENSHOT_TOP_LEFT_CORNER_X="top_left_corner_x";
	public static final String SCREENSHOT_TOP_LEFT_CORNER_Y="top_left_corner_y";
	public static final String SCREENSHOT_HEIGHT="screenshot_height";
	public static final String SCREENSHOT_WIDTH="screenshot_width";
}
