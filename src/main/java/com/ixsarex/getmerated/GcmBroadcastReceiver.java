/*
 * Turns incoming push messages into status-bar notifications. onReceive reads string extras from
 * the intent, decodes the numeric ones into a GCMMessage and derives a notification id from the
 * type, subtype, member and photo ids. It then flags new messages in the app preferences and,
 * unless a chat with that same member is open, calls sendNotification. sendNotification records
 * the message with GCMNotificationManager and builds a PendingIntent that opens HomeScreenActivity
 * with the message's fields as extras. It then posts either an inbox-style notification listing
 * the messages stored for that id (Jelly Bean and later) or a single-text one, and notifications
 * with the same id replace each other.
 */
package com.ixsarex.getmerated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.bo.GCMMessage;
import com.ixsarex.getmerated.utils.GCMNotificationManager;

import java.util.LinkedHashSet;
import java.util.List;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Push message types keyed by the integer sent in the "id" extra. valueOf(int) maps a number
	 * back, and 0 or any number outside 1 to 14 gives UNSUPORTED.
	 */
	public static enum GCMMessageType {
		NOTIFICATION(1), PHOTO_DETAIL(2), COMMENT(3), MEMBER_VIEW(
				4), LIVE_FEED(5), LOAD_WEBVIEW(6), CHAT_PIVOT(7), CREDITS_WEBVIEW(
				8), SCORE_WEBVIEW(9), INVITE_PIVOT(10), INTIVE_AB_SCREEN(11), CHAT_INVITE_AB_SCREEN(
				12), POPULAR_PIVOT(13), CAMERA(14), UNSUPORTED(0);

		public int value;

		GCMMessageType(int value) {
			this.value = value;
		}

		public static GCMMessageType valueOf(int value) {
			switch (value) {
			case 1:
				return NOTIFICATION;
			case 2:
				return PHOTO_DETAIL;
			case 3:
				return COMMENT;
			case 4:
				return MEMBER_VIEW;
			case 5:
				return LIVE_FEED;
			case 6:
				return LOAD_WEBVIEW;
			case 7:
				return CHAT_PIVOT;
			case 8:
				return CREDITS_WEBVIEW;
			case 9:
				return SCORE_WEBVIEW;
			case 10:
				return INVITE_PIVOT;
			case 11:
				return INTIVE_AB_SCREEN;
			case 12:
				return CHAT_INVITE_AB_SCREEN;
			case 13:
				return POPULAR_PIVOT;
			case 14:
				return CAMERA;
			default:
				return GCMMessageType.UNSUPORTED;
			}
		}

		public int getValue() {
			return value;
		}
	}
	
	/** Notification sub types */
	public static enum GCMSubType {
		/**
		 * Subtypes come from the "type" extra; 0 or any number outside 1 to 3 gives UNSUPORTED.
		 */
		CHAT_REQUEST(1), CHAT_REQUEST_ACCEPTED(2), CHAT_MESSAGE(
				3), UNSUPORTED(0);

		public int value;

		GCMSubType(int value) {
			this.value = value;
		}

		public static GCMSubType valueOf(int value) {
			switch (value) {
			case 1:
				return CHAT_REQUEST;
			case 2:
				return CHAT_REQUEST_ACCEPTED;
			case 3:
				return CHAT_MESSAGE;
			default:
				return GCMSubType.UNSUPORTED;
			}
		}

		public int getValue() {
			return value;
		}

	}
	  public static final int NOTIFICATION_ID = 1;
	  private NotificationManager mNotificationManager;
	  
	  final static String TAG = "GCMDemo";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    GCMMessage newMessage = new GCMMessage();
		
		// The "id" extra holds the message type and "type" holds the subtype; mid, pid and pcid
		// are the member, photo and comment ids.
		String typeString = intent.getStringExtra("id");
		String subTypeString = intent.getStringExtra("type");
		String midString = intent.getStringExtra("mid");
		String pidString = intent.getStringExtra("pid");
		String pcidString = intent.getStringExtra("pcid");
		String message = intent.getStringExtra("message");
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// Ignore messages without text
		if (TextUtils.isEmpty(message)) {
			// A message with no text posts no notification and leaves the preferences untouched,
			// but still reports RESULT_OK.
			setResultCode(Activity.RESULT_OK);
			return;
		} else {
			int type = 0;
			if (!TextUtils.isEmpty(typeString)) {
				
				try {
					// Integer.decode also accepts "0x" hex and leading-zero octal, so "010"
					// becomes 8. Text it can't parse is logged and leaves the default 0, which
					// maps to UNSUPORTED.
					type = Integer.decode(typeString);
				} catch (Exception nfe) {
					LogIt.e(GcmBroadcastReceiver.class,"Error converting message type: " + typeString);
				}
			}

			int subType = 0;
			if (!TextUtils.isEmpty(subTypeString)) {
				try {
					subType = Integer.decode(subTypeString);
				} catch (Exception nfe) {
					LogIt.e(GcmBroadcastReceiver.class,"Error converting message subType: " + subTypeString);
				}
			}

			// Ids that are missing or unparseable stay 0.
			long mid = 0;
			if (!TextUtils.isEmpty(midString)) {
				try {
					mid = Long.decode(midString);
				} catch (Exception nfe) {
					LogIt.e(GcmBroadcastReceiver.class,
							"Error converting mid: " + midString);
				}
			}

			long pid = 0;
			if (!TextUtils.isEmpty(pidString)) {
				try {
					pid = Long.decode(pidString);
				} catch (Exception nfe) {
					LogIt.e(GcmBroadcastReceiver.class,
							"Error converting pid: " + pidString);
				}
			}
			  
			long pcid = 0;
			if (!TextUtils.isEmpty(pcidString)) {
				try {
					pcid = Long.decode(pcidString);
				} catch (Exception nfe) {
					LogIt.e(GcmBroadcastReceiver.class,
							"Error converting pcid; " + pcidString);
				}
			}

			newMessage.setType(GCMMessageType.valueOf(type));
			newMessage.setSubType(GCMSubType.valueOf(subType));
			newMessage.setCommentId(pcid);
			newMessage.setMemberId(mid);
			newMessage.setMessage(message);
			newMessage.setPhotoId(pid);
			newMessage.setUrl(url);
			newMessage.setTitle(title);

			// The default id is type * 1000 + subtype, so each type/subtype pair shares one
			// notification; for example NOTIFICATION (1) with CHAT_MESSAGE (3) gives 1003.
			long notificationId = newMessage.getType().getValue() * 1000
					+ newMessage.getSubType().getValue();

			// Chat and member-view messages are grouped per member id and photo messages per photo
			// id. A comment adds the photo id to the type-based value, so COMMENT (3) with subtype
			// 0 on photo 42 gives 3042.
			if (newMessage.getType() == GCMMessageType.CHAT_PIVOT
					|| newMessage.getType() == GCMMessageType.MEMBER_VIEW) {
				notificationId = newMessage.getMemberId();

			} else if (newMessage.getType() == GCMMessageType.PHOTO_DETAIL) {
				notificationId = newMessage.getPhotoId();

			} else if (newMessage.getType() == GCMMessageType.COMMENT) {
				notificationId += newMessage.getPhotoId();
			}

			newMessage.setGCMNotificationId(notificationId);

			// Set for every message with text, even when the notification itself is skipped below.
			GMRApplication.getPreferences().setIsNewMessagesOrRequests(true);

			// When the chat member id stored in the preferences equals this message's member id,
			// no notification is posted.
			if (GMRApplication.getPreferences().getChatActivityMemberId() != newMessage
					.getMemberId()) {
				LogIt.d(GcmBroadcastReceiver.class, "Received new notification");
				sendNotification(newMessage, notificationId, context);
			} else {
				LogIt.d(GcmBroadcastReceiver.class,
						"Ignoring received notification, user chat");
			}

			setResultCode(Activity.RESULT_OK);
		}
	    }
	    
	    
		/**
		 * Creates the notification to be shown in the notification bar.
		 * 
		 * @param gcmMessage  The message to be displayed in the notification bar
		 * @param notificationId The notification id for the notification to be created
		 * */
		@SuppressLint("NewApi")
		private void sendNotification(GCMMessage gcmMessage, long notificationId, Context context) {
			// Looked up on every call, so the field only ever holds the manager from the latest
			// call.
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			long when = System.currentTimeMillis();
			// Add new message to the global messages queue
			GCMNotificationManager.addNewMessage(gcmMessage);

			Intent notificationIntent = new Intent(context, HomeScreenActivity.class);

			// Pass the notification data to the activity
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_TYPE,
					gcmMessage.getType().getValue());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_SUBTYPE,
					gcmMessage.getSubType().getValue());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_PHOTO_ID,
					gcmMessage.getPhotoId());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_MEMBER_ID,
					gcmMessage.getMemberId());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_ID,
					gcmMessage.getGCMNotificationId());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_COMMENT_ID,
					gcmMessage.getCommentId());
			notificationIntent.putExtra(GMRConstants.EXTRA_NOTIFICATION_URL, gcmMessage.getUrl());	

			if(gcmMessage.getType() == GCMMessageType.CHAT_PIVOT){
				notificationIntent.putExtra(GMRConstants.EXTRA_OPEN_CHAT_FRAGMENT, true);
			}
			
			// A data Uri built from the current millisecond makes each intent differ under
			// Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, each notification
			// therefore gets its own PendingIntent instead of overwriting an earlier one's extras.
			notificationIntent.setData(Uri.parse("content://" + when));
			// An existing HomeScreenActivity receives the intent through onNewIntent instead of a
			// second copy being started, and any activities above it are cleared.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent conIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setContentTitle(gcmMessage.getTitle());
			mBuilder.setContentIntent(conIntent);
			mBuilder.setAutoCancel(true);
			mBuilder.setWhen(when);
			mBuilder.setSmallIcon(R.drawable.icon_launcher);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			// Notification light in this color, 400 ms on and 400 ms off.
			mBuilder.setLights(Color.parseColor("#BA004C"), 400, 400);

			// Create a multi-line notification on Jelly Bean and later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The messages stored for this notification id; the list is rewritten in place
				// below.
				List<GCMMessage> messages = GCMNotificationManager
						.getMessagesById(notificationId);

				// Duplicates are removed using GCMMessage equality. The set keeps arrival order, so
				// the last message stays the newest.
				LinkedHashSet<GCMMessage> uniqueMessages = new LinkedHashSet<GCMMessage>();
				uniqueMessages.addAll(messages);
				messages.clear();
				messages.addAll(uniqueMessages);

				int size = messages.size();
				// Entries with empty text are removed. i and size are decremented so that the
				// element shifting into slot i is checked next.
				for (int i = 0; i < size; i++) {

					if (TextUtils.isEmpty(messages.get(i).getMessage())) {
						messages.remove(i);
						size--;
						i--;
					}
				}

				// The newest remaining message becomes the collapsed text.
				mBuilder.setContentText(messages.get(messages.size() - 1)
						.getMessage());

				// Inbox style shows the last messages as separate lines
				NotificationCompat.InboxStyle inboxNotification = new NotificationCompat.InboxStyle(
						mBuilder);

				// Lines are added newest first. Above five messages only the five newest are
				// listed, plus a count of the rest: 8 messages list indices 7 down to 3 and show
				// "+3" followed by the "more" string.
				if (messages.size() > 5) {

					for (int i = messages.size() - 1; i > messages.size() - 6; i--) {

						inboxNotification.addLine(messages.get(i).getMessage());
					}

					inboxNotification.setSummaryText("+"
							+ String.valueOf(messages.size() - 5) + " "
							+ context.getString(R.string.more));
				} else {

					for (int i = messages.size() - 1; i >= 0; i--) {

						inboxNotification.addLine(messages.get(i).getMessage());
					}
				}
				// The (int) cast keeps only the low 32 bits of a long id.
				mNotificationManager.notify((int) notificationId,
						inboxNotification.build());

			} else {
				// Before Jelly Bean only the current message is shown, and only if it has text.
				String message = gcmMessage.getMessage();
				if (!TextUtils.isEmpty(message)) {
					mBuilder.setContentText(message);
					Notification notification = mBuilder.build();
					mNotificationManager.notify((int) notificationId, notification);
				}
			}
		}
	

}
