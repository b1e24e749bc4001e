/*
 * Exercises the photo detail screen against the local server. It covers which photos the pager
 * holds for the feed, search or member the screen was opened from, the comment panel, likes, the
 * follow error, sharing, flagging and saving. The owner signs up and posts first and the viewing
 * member signs up last, so most screens are seen by someone other than the owner. Server effects
 * that no screen reads back are checked through serverRecords, which reads the local server's
 * record store by reflection. List text is read through text(list, row, id), which waits for the
 * row to be bound first.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import org.robolectric.util.ReflectionHelpers;
import java.nio.file.Files;

import localserver.LocalServer;

/** J19: view a photo; J20: like it; J21: its comments; J22: share; J23: flag; J23b: save. */
public class FeedsPhotoDetailActivityTest extends JobTestBase {

	/** The detail screen as a feed opens it. */
	public static FeedsPhotoDetailActivity detail(long photoId, long memberId, String feed) {
		// photo_id and member_id are always set; feed_position only when a feed is named, so
		// passing null leaves that extra absent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedsPhotoDetailActivity.class)
				.putExtra("photo_id", photoId).putExtra("member_id", memberId);
		if (feed != null) {
			intent.putExtra("feed_position", feed);
		}
		return start(FeedsPhotoDetailActivity.class, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Alice posts a dog; Bob, a member after her, opens it, once it has loaded. */
	private static FeedsPhotoDetailActivity othersDog() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("dog", "");
		signUp("bob");
		FeedsPhotoDetailActivity detail = detail(photo, alice, null);
		// The caption shown is "my " followed by the posted name, so this wait holds once the
		// photo's data has loaded.
		waitFor(() -> text(detail, R.id.user_info).equals("my dog"));
		return detail;
	}

	@Test
	public void opensPhotoWithOwnerLaterFeedPhotosAndComments() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		postPhoto("cat", "at home");
		long newer = postPhoto("dog", "in the park");
		signUp("bob");

		FeedsPhotoDetailActivity detail = detail(newer, alice, "Photos/LiveFeed/GetBefore");
		ViewPager pager = detail.findViewById(R.id.images);
		// Opened on the newer of two photos in the live feed, the pager holds that photo and the
		// older one: a count of 2.
		waitFor(() -> pager.getAdapter().getCount() == 2);

		assertEquals("alice", text(detail, R.id.toolbar_user_name));
		assertEquals("my dog", text(detail, R.id.user_info));
		// The text posted with the photo is row 0 of the comment list, and the counter leaves it
		// out: it reads "0 comments" while the list holds that row.
		assertEquals("0 comments", text(detail, R.id.go_to_comments));
		assertEquals("in the park", text(openComments(detail), 0, R.id.info));

		detail.findViewById(R.id.next).performClick();
		waitFor(() -> text(detail, R.id.user_info).equals("my cat"));
		// Next moves the pager from index 0 to index 1, the older photo.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void nextPageIsAskedOnceWhileItLoads() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long newest = 0;
		// 23 photos, so the first batch the pager gets (21 pages, last index 20) does not reach
		// the end.
		for (int i = 0; i < 23; i++) {
			newest = postPhoto("photo " + i, "");
		}
		signUp("bob");

		FeedsPhotoDetailActivity detail = detail(newest, alice, "Photos/LiveFeed/GetBefore");
		ViewPager pager = detail.findViewById(R.id.images);
		waitFor(() -> pager.getAdapter().getCount() == 21);
		// Onto the last page, back, and onto it again before the next page arrives.
		pager.setCurrentItem(20);
		pager.setCurrentItem(19);
		pager.setCurrentItem(20);
		waitFor(() -> pager.getAdapter().getCount() > 21);
		// A one-element array lets the lambda count its own calls. The wait holds on the 21st
		// call, which gives a second request for the same page time to add pages before the count
		// is checked.
		int[] idled = new int[1];
		waitFor(() -> ++idled[0] > 20);
		// The 21 pages plus the 2 photos not yet shown make 23, with no page added twice.
		assertEquals(23, pager.getAdapter().getCount());
	}

	@Test
	public void searchResultsPageOnWithTheTermsAsTyped() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		postPhoto("salt", "");
		// Only this photo and the tapped one match "salt & pepper"; the plain "salt" does not,
		// which the count of 2 below shows.
		postPhoto("pepper & salt", "");
		long tapped = postPhoto("salt & pepper", "");
		signUp("bob");

		// Search results carry the terms as typed, ampersand included, and the tapped photo's
		// position in the results, 0.
		FeedsPhotoDetailActivity detail = start(FeedsPhotoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedsPhotoDetailActivity.class).putExtra("photo_id", tapped)
						.putExtra("member_id", alice).putExtra("feed_position", "Photos/Search")
						.putExtra("search_terms", "salt & pepper").putExtra("search_photo_position", 0));
		ViewPager pager = detail.findViewById(R.id.images);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		detail.findViewById(R.id.next).performClick();
		waitFor(() -> text(detail, R.id.user_info).equals("my pepper & salt"));
		// Paging on added nothing: the count stays at 2.
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void openedByMemberCommentsOnItsProfilePhotoThenOnThePhotoSwipedTo() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long cat = postPhoto("cat", "at home");
		postPhoto("dog", "in the park");
		long fish = postPhoto("fish", "in the sea");
		signUp("bob");

		// Opened by member, row 0 of the panel is "at home", the text of the first photo posted,
		// not that of the fish that was opened.
		FeedsPhotoDetailActivity detail = byMember(fish, alice);
		RecyclerView comments = openComments(detail);
		waitFor(() -> text(comments, 0, R.id.info).equals("at home"));
		detail.findViewById(R.id.next).performClick();
		// After Next, the panel follows the photo swiped to, whose text is "in the park".
		waitFor(() -> text(comments, 0, R.id.info).equals("in the park"));

		// The member can't be read: the comments are those of the photo opened.
		RecyclerView unknown = openComments(byMember(cat, 999));
		waitFor(() -> text(unknown, 0, R.id.info).equals("at home"));
	}

	/**
	 * Like detail() with no feed, plus search_by_photoId set to false.
	 */
	private static FeedsPhotoDetailActivity byMember(long photoId, long memberId) {
		return start(FeedsPhotoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FeedsPhotoDetailActivity.class).putExtra("photo_id", photoId).putExtra("member_id", memberId)
						.putExtra("search_by_photoId", false));
	}

	@Test
	public void followFailingOnTheNetworkIsTold() throws Exception {
		FeedsPhotoDetailActivity detail = othersDog();
		// Stopped after the photo has loaded, so the follow request is the one that fails.
		LocalServer.stop();
		// Calls onOptionsItemSelected with the toolbar's own menu item instead of a shadow click,
		// so the handler gets the item from that menu.
		detail.onOptionsItemSelected(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_following));
		waitFor(() -> detail.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletedPhotoIsToldAndClosesTheScreen() {
		long alice = signUp("alice").getData().getMemberID();

		// No photo is posted in this test, and the id opened is expected to be unknown to the
		// server.
		FeedsPhotoDetailActivity detail = detail(404, alice, null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(detail::isFinishing);
		// The screen finishes with result code 2.
		assertEquals(2, shadowOf(detail).getResultCode());
	}

	@Test
	public void secondMemberLikesPhotoAndServerCountsIt() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("dog", "");
		signUp("bob");

		FeedsPhotoDetailActivity detail = detail(photo, alice, null);
		waitFor(() -> text(detail, R.id.user_info).equals("my dog"));
		assertEquals("0", text(detail, R.id.like_count));
		detail.findViewById(R.id.like_photo_container).performClick();
		// The count rises on the tap itself, before any answer from the server.
		assertEquals("1", text(detail, R.id.like_count));

		// Opened again, the screen shows the count that the server now holds.
		waitFor(() -> {
			// Each try opens a new screen, so the outer wait repeats until a fresh load shows the
			// server's count of 1.
			FeedsPhotoDetailActivity again = detail(photo, alice, null);
			waitFor(() -> text(again, R.id.user_info).equals("my dog"));
			return text(again, R.id.like_count).equals("1");
		});
	}

	@Test
	public void memberBlockedByTheOwnerIsToldOnLike() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("dog", "");
		long bob = signUp("bob").getData().getMemberID();
		assertNotNull(logIn("alice", "alicepass"));
		// The owner blocks the viewing member directly through the API, and the call is expected
		// to return 0.
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Block/" + bob)));
		assertNotNull(logIn("bob", "bobpass"));

		FeedsPhotoDetailActivity detail = detail(photo, alice, null);
		waitFor(() -> text(detail, R.id.user_info).equals("my dog"));
		detail.findViewById(R.id.like_photo_container).performClick();
		waitFor(() -> detail.getString(R.string.blocked_user_dialog).equals(dialogMessage()));
	}

	@Test
	public void commentsTextMentionAndPicture() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("dog", "in the park");
		long dave = signUp("dave").getData().getMemberID();
		signUp("bob");
		// Bob follows Alice and Dave as their profile screens do, so they can be mentioned.
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + alice) + "&lat=45&lon=45"));
		assertEquals(0, ImageUtil.GMRApiPost(url("Members/Follow/" + dave) + "&lat=45&lon=45"));

		FeedsPhotoDetailActivity detail = detail(photo, alice, null);
		RecyclerView comments = openComments(detail);

		EditText message = detail.findViewById(R.id.message_text);
		message.setText("nice");
		detail.findViewById(R.id.send).performClick();
		// Row 0 is the photo's text, so the first comment makes 2 rows and sits at row 1; the
		// counter then reads the singular "1 comment".
		waitFor(() -> comments.getAdapter().getItemCount() == 2);
		assertEquals("nice", text(comments, 1, R.id.comment));
		assertEquals("1 comment", text(detail, R.id.go_to_comments));

		// @: the followed members, filtered by prefix; the one picked goes into the message.
		detail.findViewById(R.id.post_at).performClick();
		Intent atIntent = nextActivity(detail);
		AtFollowingActivity at = start(AtFollowingActivity.class, atIntent);
		RecyclerView following = at.findViewById(R.id.listview);
		waitFor(() -> following.getAdapter() != null);
		// Dave has no photo, her first one is Alice's: the row that showed him, the only one left,
		// shows hers.
		EditText search = at.findViewById(R.id.search_content);
		search.setText("d");
		// Only "dave" matches "d", and his row shows the name with an @ in front.
		assertEquals("@dave", text(following, 0, R.id.user_name));
		// Drops the spare view holders before the filter changes again.
		following.getRecycledViewPool().clear();
		search.setText("al");
		waitFor(() -> following.findViewHolderForAdapterPosition(0) != null);
		assertEquals(1, following.getAdapter().getItemCount());
		// The picture view must be visible for the member who has a photo, even in the row that
		// showed one who has none.
		assertEquals(View.VISIBLE, row(following, 0).findViewById(R.id.user_pic).getVisibility());
		following.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
		// Picking a member finishes the @ screen with result code 3, and that result and intent
		// are then handed to the detail screen.
		assertEquals(3, shadowOf(at).getResultCode());
		shadowOf(detail).receiveResult(atIntent, 3, shadowOf(at).getResultIntent());
		// The box was emptied on the earlier send, so it now holds only the picked name with a
		// trailing space.
		assertEquals("@alice ", message.getText().toString());

		// A picture from the library goes with the text.
		detail.findViewById(R.id.post_camera).performClick();
		android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 in the chooser leads to PhotoActivity.
		chooser.getListView().performItemClick(null, 1, 1);
		Intent pick = nextActivity(detail);
		assertEquals(PhotoActivity.class.getName(), pick.getComponent().getClassName());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "comment.jpg");
		// The bytes come from jpeg(); the path is then returned in the screen_shot_img extra, as
		// for a picked picture.
		Files.write(picture.toPath(), jpeg());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("screen_shot_img", picture.getPath()));
		detail.findViewById(R.id.send).performClick();
		waitFor(() -> comments.getAdapter().getItemCount() == 3 && comments.findViewHolderForAdapterPosition(2) != null);
		// The text and the picture go out as one comment: row 2 has both.
		assertEquals("@alice ", text(comments, 2, R.id.comment));
		assertEquals(View.VISIBLE, comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.comment_img)
				.getVisibility());

		// With the server out of reach the @ list stays empty, and typing in its search is taken.
		LocalServer.stop();
		AtFollowingActivity offline = start(AtFollowingActivity.class, atIntent);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) offline.findViewById(R.id.search_content)).setText("a");
		// With the server stopped, the list never gets an adapter, and typing in the search does
		// not change that.
		assertNull(((RecyclerView) offline.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void likesOthersCommentAndDeletesOwn() throws Exception {
		long alice = signUp("alice").getData().getMemberID();
		long photo = postPhoto("dog", "");
		// The owner comments first, so row 1 is her comment when the second member opens the
		// screen.
		FeedsPhotoDetailActivity own = detail(photo, alice, null);
		RecyclerView ownComments = openComments(own);
		((EditText) own.findViewById(R.id.message_text)).setText("mine");
		own.findViewById(R.id.send).performClick();
		waitFor(() -> ownComments.getAdapter().getItemCount() == 2);
		signUp("bob");

		FeedsPhotoDetailActivity detail = detail(photo, alice, null);
		RecyclerView comments = openComments(detail);
		waitFor(() -> comments.findViewHolderForAdapterPosition(1) != null);
		// The heart shows the comment's like count, and one tap makes it 1.
		comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.heart).performClick();
		assertEquals("1", text(comments, 1, R.id.heart));
		((EditText) detail.findViewById(R.id.message_text)).setText("bye");
		detail.findViewById(R.id.send).performClick();
		waitFor(() -> comments.getAdapter().getItemCount() == 3 && comments.findViewHolderForAdapterPosition(2) != null);

		// A long press on one's own comment offers deletion. The dialog's positive button confirms
		// it, which takes the list back to 2 rows.
		comments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.everyone_item_layout).performLongClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> comments.getAdapter().getItemCount() == 2);

		// Opened again: the like stayed, and only Alice's comment is left.
		RecyclerView again = openComments(detail(photo, alice, null));
		waitFor(() -> again.getAdapter().getItemCount() == 2 && again.findViewHolderForAdapterPosition(1) != null);
		assertEquals("1", text(again, 1, R.id.heart));
		// Row 1 is still the owner's comment, and the like on it has stayed.
		assertEquals("mine", text(again, 1, R.id.comment));
	}

	@Test
	public void sharesOnTwitterBySmsAndEmailWithPhotoLink() throws Exception {
		FeedsPhotoDetailActivity detail = othersDog();
		// The image link prefix on the local server that each share text is expected to contain.
		String link = "http://localhost:8099/API.svc/Images/";

		// Twitter: signed in first, then the tweet is posted as that account.
		shadowOf(detail).clickMenuItem(R.id.menu_share);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The first share option asks for a web sign-in before it posts, and the post is seen only
		// in the server's records.
		signInOnWebPage(detail);
		waitFor(() -> serverRecords().contains("Text=What do you think of my dog? Rate it here: " + link));

		// Option 2 builds an SMS whose body starts with the share text and the link.
		shadowOf(detail).clickMenuItem(R.id.menu_share);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
		Intent sms = nextActivity(detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("What do you think of my dog? Rate it here: " + link));

		shadowOf(detail).clickMenuItem(R.id.menu_share);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
		// Option 3 goes through a chooser. The mail inside it has the question as its subject and
		// the link in its text.
		Intent email = nextActivity(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("What do you think of my dog?", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(link));
	}

	@Test
	public void flagsPhotoWithChosenReasonAndSavesItToGallery() throws Exception {
		FeedsPhotoDetailActivity detail = othersDog();

		shadowOf(detail).clickMenuItem(R.id.menu_flag_photo);
		android.support.v7.app.AlertDialog reasons = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Position 2 is the third reason in the list, which the server records as ReasonID=3.
		reasons.getListView().performItemClick(null, 2, 2);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No screen reads reports back: the server's record is the proof.
		waitFor(() -> serverRecords().contains("ReasonID=3"));

		// A device with a mounted card that has room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks, 500 of them free and available, so the save finds room on the card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		shadowOf(detail).clickMenuItem(R.id.menu_download);
		waitFor(() -> "Photo saved to the gallery.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The reports and other records the local server keeps. */
	static String serverRecords() {
		// Reads the private store field of the object that LocalServer.start(8099) returns.
		Object store = ReflectionHelpers.getField(LocalServer.start(8099), "store");
		// Holds the store's lock while its records are turned into a string.
		synchronized (store) {
			return ReflectionHelpers.getField(store, "records").toString();
		}
	}

	/** Opens the comment panel once the comments have loaded. */
	private static RecyclerView openComments(FeedsPhotoDetailActivity detail) {
		RecyclerView comments = detail.findViewById(R.id.profile_comments);
		// Waits for the adapter before expanding the panel, then waits for row 0 to be bound.
		waitFor(() -> comments.getAdapter() != null);
		((SlidingUpPanelLayout) detail.findViewById(R.id.main_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null);
		return comments;
	}

	private static String text(RecyclerView list, int row, int id) {
		// Waits until the row is bound, so callers can read rows that are still loading.
		waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
		return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
	}
}
