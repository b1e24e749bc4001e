/*
 * Minimal member record, with id, profile photo link and user name, filled by Gson from the
 * MemberID, ProfilePhotoURL and UserName keys.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class MemberInfo
{


    /**
     * A long, defaulting to 0 when the MemberID key is missing; the two strings default to null.
     */
    @SerializedName("MemberID")
    private long   mMemberID;
    @SerializedName("ProfilePhotoURL")
    private String mProfilePhotoURL;
    @SerializedName("UserName")
    private String mUserName;


    public long getMemberID()
    {
        return mMemberID;
    }

    public void setMemberID(long mMemberID)
    {
        this.mMemberID = mMemberID;
    }

    public String getProfilePhotoURL()
    {
        return mProfilePhotoURL;
    }

    public void setProfilePhotoURL(String mProfilePhotoURL)
    {
        this.mProfilePhotoURL = mProfilePhotoURL;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String username)
    {
        this.mUserName = username;
    }
}
