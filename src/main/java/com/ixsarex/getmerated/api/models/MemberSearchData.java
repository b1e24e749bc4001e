/*
 * Holds one member search hit mapped from the JSON keys IsFollowing, MemberID, ProfilePhotoURL,
 * RowNumber and UserName. Each field has a plain getter and setter, and keys missing from the
 * response leave the flag false, the numbers 0 and the strings null.
 */
package com.ixsarex.getmerated.api.models;

import com.google.gson.annotations.SerializedName;

public class MemberSearchData {
    @SerializedName("IsFollowing")
    private boolean mIsFollowing;

    @SerializedName("MemberID")
    private long mMemberID;

    @SerializedName("ProfilePhotoURL")
    private String mProfilePhotoURL;

    /**
     * RowNumber is kept per hit alongside the LastRowNumber of the enclosing page, both as plain
     * ints.
     */
    @SerializedName("RowNumber")
    private int mRowNumber;

    @SerializedName("UserName")
    private String mUserName;

    /**
     * The doubled "Is" comes from pairing the "is" getter prefix with the IsFollowing field name.
     */
    public boolean isIsFollowing() {
        return mIsFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        mIsFollowing = isFollowing;
    }

    public long getMemberID() {
        return mMemberID;
    }

    public void setMemberID(long memberID) {
        mMemberID = memberID;
    }

    public String getProfilePhotoURL() {
        return mProfilePhotoURL;
    }

    public void setProfilePhotoURL(String profilePhotoURL) {
        mProfilePhotoURL = profilePhotoURL;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public void setRowNumber(int rowNumber) {
        mRowNumber = rowNumber;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
