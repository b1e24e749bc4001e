/*
 * Serves a fake address book through a content provider registered under the contacts authority.
 * It then checks that the invite screen lists the three entries in name order, and that tapping
 * one starts an SMS, a mail chooser or only a toast, depending on what the entry holds. The screen
 * is measured and laid out by hand at 480 by 800 pixels before the scroll bar is touched, because
 * the touch position is taken from the bar's measured size. Shadowed activity starts are consumed
 * one per read, so each check reads the intent of the tap just before it.
 */
package com.ixsarex.getmerated.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.JobTestBase;
import com.ixsarex.getmerated.R;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J40: invite friends from the address book by SMS or email. */
public class FeedsAddressActivityTest extends JobTestBase {

	/** The device's address book: one row per phone number or email address, unsorted. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone.NUMBER and Email.ADDRESS both name the Data table's data1 column, so this one
			// column carries numbers and email addresses alike, and MIMETYPE tells them apart.
			MatrixCursor rows = new MatrixCursor(new String[] { ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			// An email-type row whose value is null: an entry with neither a number nor an
			// address, which the test expects to end in the tip toast.
			rows.addRow(new Object[] { "Zed", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, null });
			rows.addRow(new Object[] { "bob", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550101" });
			rows.addRow(new Object[] { "Alice", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "alice@example.com" });
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsAreListedSortedAndInvitedBySmsOrEmail() {
		signUp("ivy");
		// Granted before the screen starts, so the grant is already in place when the screen first
		// asks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Registers AddressBook under ContactsContract.AUTHORITY, so every contacts query in this
		// test is answered by the fixed rows above, whatever its URI, selection or order.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		FeedsAddressActivity screen = start(FeedsAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedsAddressActivity.class).putExtra("first_access", true));
		RecyclerView list = screen.findViewById(R.id.rv_contacts_list);
		// Also waits for the app settings, because the SMS check below reads its invite text from
		// them.
		waitFor(() -> list.getAdapter().getItemCount() == 3 && GMRApplication.getPreferences().getAppSettings() != null);
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// The order ignores case. Plain String order would put "Zed" (Z is 90) before "bob" (b is
		// 98), giving Alice, Zed, bob instead.
		assertEquals("Alice", name(list, 0));
		assertEquals("bob", name(list, 1));
		assertEquals("Zed", name(list, 2));

		// A phone number gets an SMS with the server's invite text.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5550101", sms.getDataString());
		assertEquals(GMRApplication.getPreferences().getAppSettings().getAskFriendSMSText(), sms.getStringExtra("sms_body"));

		// An email address gets a mail, through the chooser.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The mail intent is wrapped in a chooser, which carries it in EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("alice@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Neither: only a tip.
		list.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals(screen.getString(R.string.no_phone_and_email_tip), ShadowToast.getTextOfLatestToast());

		// The scroll bar beside the list shows the letter of the place it is dragged to.
		DragScrollBar bar = null;
		ViewGroup parent = (ViewGroup) list.getParent();
		// Keeps the last DragScrollBar among the list's siblings. Its first child is then read as
		// the letter indicator.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof DragScrollBar) {
				bar = (DragScrollBar) parent.getChildAt(i);
			}
		}
		long now = SystemClock.uptimeMillis();
		// A press one pixel inside the bar's bottom-right corner maps to the end of the list,
		// whose last name starts with Z. It needs the measured size set by the layout pass above.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() - 1, 0));
		AlphabetIndicator letter = (AlphabetIndicator) bar.getChildAt(0);
		assertTrue(letter.getVisibility() == View.VISIBLE);
		assertEquals("Z", letter.getText().toString());

		// Continue leads on to the home screen.
		screen.findViewById(R.id.btn_continue).performClick();
		assertEquals(HomeScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The row must already have a view holder; otherwise findViewHolderForAdapterPosition returns
	 * null and this throws.
	 */
	private static String name(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
	}
}
