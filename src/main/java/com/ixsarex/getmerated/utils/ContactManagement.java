package com.ixsarex.getmerated.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixsarex.getmerated.bo.ABContactInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the device address book.
 */
public class ContactManagement {

    /**
     * One entry per phone number and per email address of every contact that has a display name.
     * It queries the contacts provider, so it needs READ_CONTACTS and must run off the UI thread.
     */
    public static List<ABContactInfo> loadContactsFromAddressBook(Context context) {
        List<ABContactInfo> contacts = new ArrayList<>();
        // Phone.NUMBER and Email.ADDRESS are the same data column; ABContactInfo picks one by the
        // row's MIME type.
        String[] projection = {ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?)";
        String[] selectionArgs = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                    selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                ABContactInfo contact = new ABContactInfo(cursor);
                // The list shows the name's first letter, so a contact without a name is left out.
                if (!TextUtils.isEmpty(contact.getDisplayName())) {
                    contacts.add(contact);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Orders contacts by display name, ignoring case.
     */
    public static class ContactComparator implements Comparator<ABContactInfo> {

        private static ContactComparator sInstance;

        public static ContactComparator getInstance() {
            if (sInstance == null) {
                sInstance = new ContactComparator();
            }
            return sInstance;
        }

        @Override
        public int compare(ABContactInfo first, ABContactInfo second) {
            return first.getDisplayName().compareToIgnoreCase(second.getDisplayName());
        }
    }
}
