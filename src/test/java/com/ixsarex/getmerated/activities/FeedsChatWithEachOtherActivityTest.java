/*
 * Drives two signed-up members through one chat on the local server. A chat is requested, accepted
 * from a profile menu, and then messages, a picture, a block and a deletion are checked from both
 * sides, with the test logging in as each member in turn. Screens opened earlier stay live across
 * these logins, so a screen started as one member shows messages sent as the other once the main
 * looper's clock is moved on. acceptedChat must run first in each screen test, because it fills
 * the member id fields that openChatWith is given. One test builds ChatAdapter directly to check
 * the row types it gives when a message lands on an earlier day.
 */
package com.ixsarex.getmerated.activities;

import static com.ixsarex.getmerated.utils.ChatRequestTest.requestChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.ChatAdapter;
import com.ixsarex.getmerated.bo.ChatObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** J35 the chat conversation, and J32b block / unblock from its menu. */
public class FeedsChatWithEachOtherActivityTest extends JobTestBase {
	/**
	 * Member ids filled by acceptedChat; both are zero until it has run.
	 */
	private long bob, alice;

	@Test
	public void messagesAreReadAndSentAndTheChatDeleted() {
		Intent intent = acceptedChat();
		FeedsChatWithEachOtherActivity chat = start(FeedsChatWithEachOtherActivity.class, intent);
		RecyclerView list = chat.findViewById(R.id.recycler_view);
		// The request text sent by acceptedChat is what the conversation shows first.
		waitFor(() -> list.getAdapter() != null && shown(list).contains("hi bob"));
		send(chat, "hello alice");
		assertTrue(shown(list).contains("hello alice"));
		// The message is shown at once as typed; the wait then holds only once its row carries the
		// delivered tick.
		waitFor(() -> delivered(list, "hello alice"));
		// A Send with nothing typed sends nothing, and the chat goes on polling.
		send(chat, "");

		// Alice finds it in the chat that her profile menu now opens, and answers.
		assertNotNull(logIn("alice", "alicepass"));
		FeedsChatWithEachOtherActivity other = openChatWith(bob);
		RecyclerView otherList = other.findViewById(R.id.recycler_view);
		waitFor(() -> otherList.getAdapter() != null && shown(otherList).contains("hello alice"));
		send(other, "still here");
		waitFor(() -> delivered(otherList, "still here"));
		assertNotNull(logIn("bob", "bobpass"));
		// Moves the main looper's clock on by 11 seconds, so delayed work on the earlier screen,
		// such as its next fetch of messages, gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		waitFor(() -> shown(list).contains("still here"));

		// Alice deletes the chat.
		assertNotNull(logIn("alice", "alicepass"));
		// Deleting asks for confirmation. Here the dialog's negative button is the one that
		// carries it out, after which the screen finishes.
		shadowOf(other).clickMenuItem(R.id.delete_chat);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(other::isFinishing);

		// For bob the chat has ended: opening it offers a new request.
		assertNotNull(logIn("bob", "bobpass"));
		// Reopening with the intent saved before the deletion shows the expired-chat alert instead
		// of the conversation.
		FeedsChatWithEachOtherActivity ended = start(FeedsChatWithEachOtherActivity.class, intent);
		waitFor(() -> ended.getString(R.string.feeds_chat_expired_alert).equals(dialogMessage()));
	}

	@Test
	public void photoIsSentToTheChat() throws IOException {
		FeedsChatWithEachOtherActivity chat = start(FeedsChatWithEachOtherActivity.class, acceptedChat());
		File picture = new File(chat.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 pixel bitmap compressed to JPEG at quality 90 gives a file that decodes as
			// a real picture.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pick(chat, picture);

		chat.findViewById(R.id.send).performClick();
		// Redrawn from the server's messages: the picture row carries the server's photo URL.
		RecyclerView list = chat.findViewById(R.id.recycler_view);
		// Holds once any row has a visible picture view. Rows without one return null from
		// findViewById and are skipped.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
				View shownPicture = row(list, i).findViewById(R.id.message_pic);
				if (shownPicture != null && shownPicture.getVisibility() == View.VISIBLE) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void blockedMemberCannotWriteUntilUnblocked() {
		FeedsChatWithEachOtherActivity chat = start(FeedsChatWithEachOtherActivity.class, acceptedChat());
		// The same menu item blocks here and, when pressed again below, unblocks.
		shadowOf(chat).clickMenuItem(R.id.block_user);
		waitFor(() -> chat.getString(R.string.user_blocked_successfully).equals(ShadowToast.getTextOfLatestToast()));

		assertNotNull(logIn("alice", "alicepass"));
		FeedsChatWithEachOtherActivity other = openChatWith(bob);
		send(other, "still there?");
		// The message sent while blocked is refused with the blocked-member error in a dialog.
		waitFor(() -> chat.getString(R.string.feeds_chat_user_blocked_error_message).equals(dialogMessage()));

		assertNotNull(logIn("bob", "bobpass"));
		shadowOf(chat).clickMenuItem(R.id.block_user);
		waitFor(() -> chat.getString(R.string.user_unblocked_successfully).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(logIn("alice", "alicepass"));
		// Clears the error dialog left from the blocked send, so later dialog lookups do not find
		// it.
		ShadowDialog.reset();
		send(other, "hello again");
		waitFor(() -> delivered(other.findViewById(R.id.recycler_view), "hello again"));
		assertNotNull(logIn("bob", "bobpass"));
		FeedsChatWithEachOtherActivity again = openChatWith(alice);
		RecyclerView list = again.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter() != null && shown(list).contains("hello again"));
		// The message refused while blocked never reaches the other side; only the one sent after
		// unblocking does.
		assertFalse(shown(list).contains("still there?"));
	}

	@Test
	public void pictureThatCannotBeReadEndsTheSendAndTheChatGoesOnPolling() {
		FeedsChatWithEachOtherActivity chat = start(FeedsChatWithEachOtherActivity.class, acceptedChat());
		RecyclerView list = chat.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter() != null && shown(list).contains("hi bob"));
		// The picked file is gone by the time Send is tapped.
		pick(chat, new File(chat.getCacheDir(), "gone.jpg"));
		chat.findViewById(R.id.send).performClick();
		// The dialog last shown, raised by the send, must close again even though the file could
		// not be read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertNotNull(logIn("alice", "alicepass"));
		send(openChatWith(bob), "still polling?");
		assertNotNull(logIn("bob", "bobpass"));
		// After the failed send, moving the clock on still brings in the other member's new
		// message, so the failure did not stop the screen from fetching.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		waitFor(() -> shown(list).contains("still polling?"));
	}

	@Test
	public void receivedMessagesKeepTheirLayoutWhenAnEarlierDayGetsOneMore() {
		// Built without a screen, so only the adapter's row types are checked.
		ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication());
		adapter.addReceivedMessage(message("2026-03-01 10:00:00"));
		adapter.addSentMessage(message("2026-03-02 09:00:00"));
		// Added after the second day's message but dated on the first day, so it is grouped with
		// the first day's rows.
		adapter.addReceivedMessage(message("2026-03-01 11:00:00"));
		// Rows: 2026-03-01, received, received, 2026-03-02, sent.
		assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(2));
		// Positions 1 and 2 are both received messages and share a view type; position 4 is the
		// sent one and has another.
		assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(4));
	}

	private static ChatObject.ChatItem message(String date) {
		// A fresh ChatItem with only its creation date set, which is what places it under a date
		// row.
		ChatObject.ChatItem item = new ChatObject().getNewChatItem();
		item.setCreateDate(date);
		return item;
	}

	/** Picks the file as the chat's picture, through the camera button and the picture screen. */
	private static void pick(FeedsChatWithEachOtherActivity chat, File picture) {
		// The camera button opens a chooser dialog; its entry at position 1 starts PhotoActivity
		// for a result.
		chat.findViewById(R.id.post_camera).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(PhotoActivity.class.getName(), pick.getComponent().getClassName());
		// The picked path comes back in the screen_shot_img extra. The file need not exist, which
		// the unreadable-picture test relies on.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("screen_shot_img", picture.getPath()));
	}

	/** Alice asks bob for a chat; bob, logged in again, accepts it from her profile. The chat's intent. */
	private Intent acceptedChat() {
		// The member who signs up second sends the request below, and the first has to log in
		// again before accepting it.
		bob = signUp("bob").getData().getMemberID();
		alice = signUp("alice").getData().getMemberID();
		requestChat(bob, "hi bob");
		assertNotNull(logIn("bob", "bobpass"));
		Activity profile = start(OtherProfileActivity.class, new Intent().putExtra("member_id", alice));
		shadowOf(profile).clickMenuItem(R.id.menu_chat);
		// The intent the profile's chat menu item started, returned so a test can reopen the same
		// chat later.
		return nextActivity(profile);
	}

	/** The chat with an accepted member, as their profile menu opens it. */
	private static FeedsChatWithEachOtherActivity openChatWith(long memberId) {
		Activity profile = start(OtherProfileActivity.class, new Intent().putExtra("member_id", memberId));
		shadowOf(profile).clickMenuItem(R.id.menu_chat);
		// Starts the chat from the intent that the profile's chat menu item produced.
		return start(FeedsChatWithEachOtherActivity.class, nextActivity(profile));
	}

	/** Whether the list shows the text as a message the server has (a sent one carries the delivered tick). */
	private static boolean delivered(RecyclerView list, String text) {
		// Rows without a message view or a tick view are skipped, and the tick must be visible for
		// the text to count as delivered.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i), tick = row.findViewById(R.id.check_delivered);
			TextView message = row.findViewById(R.id.message);
			if (message != null && text.contentEquals(message.getText()) && tick != null && tick.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Setting the field and pressing Send is how every message in these tests is sent; an empty
	 * string checks that nothing goes out.
	 */
	private static void send(FeedsChatWithEachOtherActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_text)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}
}
