/*
 * Builds one contact entry from the current row of a contacts cursor. It reads the display name
 * and MIME type first, then uses the MIME type to decide whether to read an email address or a
 * phone number. Every column is read only if the cursor has it, so absent columns leave their
 * fields null. The header flag is never taken from the cursor and stays false until a caller sets
 * it.
 */
package com.ixsarex.getmerated.bo;

import android.database.Cursor;
import android.provider.ContactsContract;

public class ABContactInfo {

    private String mMimeType;

    private String mDisplayName;
    private String mEmail;
    private String mPhoneNumber;
    private String mNameInitial;
    private boolean isHeader;

    /**
     * The cursor must already be positioned on a row; this constructor reads the row but does not
     * move the cursor.
     */
    public ABContactInfo(Cursor aCursor) {

        if (aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) != -1) {
            setDisplayName(aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        }

        // The MIME type has to be stored before the two checks below, because isEmail and isPhone
        // compare against it.
        if (aCursor.getColumnIndex(ContactsContract.Data.MIMETYPE) != -1) {
            setMimeType(aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)));
        }

        // A row that is neither an email nor a phone type gets neither field, even if the cursor
        // has those columns.
        if (isEmail() && aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS) != -1) {
            setEmail(aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
        }

        if (isPhone() && aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) != -1) {
            setPhoneNumber(aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        }
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean aHeader) {
        isHeader = aHeader;
    }

    /**
     * The constant is on the left of equals, so a null MIME type gives false here and in isPhone
     * instead of throwing.
     */
    public boolean isEmail() {
        return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(getMimeType());
    }

    public boolean isPhone() {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(getMimeType());
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String aMimeType) {
        mMimeType = aMimeType;
    }

    /**
     * Takes the first character of the display name in upper case, for example "anna" gives "A"; a
     * null name throws NullPointerException and an empty one throws
     * StringIndexOutOfBoundsException.
     */
    public String getNameInitial() {
        return String.valueOf(mDisplayName.charAt(0)).toUpperCase();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String aDisplayname) {
        mDisplayName = aDisplayname;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String aEmail) {
        mEmail = aEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String aPhoneNumber) {
        mPhoneNumber = aPhoneNumber;
    }
}
