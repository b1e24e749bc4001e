/*
 * Gson target for a member search reply: the envelope carries an error code, a row counter and a
 * total, and Data lists the matching members with their follow flag. Each field is filled from the
 * JSON key named in its @SerializedName, so the Java field names play no part in parsing.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedSearchMemberObject
{
    /**
     * Stays null when the reply has no Data key, so callers should check it before iterating.
     */
    @SerializedName("Data")
    private List<FeedsSearchItem> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    /**
     * Kept apart from the per-item RowNumber values; nothing here ties the two together or to the
     * size of Data.
     */
    @SerializedName("LastRowNumber")
    private int mLastRowNumber;

    @SerializedName("TotalResultsCount")
    private int mTotalResultsCount;

    public List<FeedsSearchItem> getData()
    {
        return mData;
    }

    public void setData(List<FeedsSearchItem> Data)
    {
        this.mData = Data;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(int ErrorCode)
    {
        this.mErrorCode = ErrorCode;
    }

    public int getLastRowNumber()
    {
        return mLastRowNumber;
    }

    public void setLastRowNumber(int LastRowNumber)
    {
        this.mLastRowNumber = LastRowNumber;
    }

    public int getTotalResultsCount()
    {
        return mTotalResultsCount;
    }

    public void setTotalResultsCount(int TotalResultsCount)
    {
        this.mTotalResultsCount = TotalResultsCount;
    }

    /**
     * Non-static inner class; each item gives a member id, user name, profile photo link, its own
     * row number and an IsFollowing flag.
     */
    public class FeedsSearchItem
    {
        @SerializedName("IsFollowing")
        private boolean mIsFollowing;
        @SerializedName("MemberID")
        private long mMemberID;
        @SerializedName("ProfilePhotoURL")
        private String mProfilePhotoURL;
        @SerializedName("RowNumber")
        private int mRowNumber;
        @SerializedName("UserName")
        private String mUserName;

        /**
         * A missing IsFollowing key leaves this false, the same as an explicit false.
         */
        public boolean isIsFollowing()
        {
            return mIsFollowing;
        }

        public void setIsFollowing(boolean IsFollowing)
        {
            this.mIsFollowing = IsFollowing;
        }

        public long getMemberID()
        {
            return mMemberID;
        }

        public void setMemberID(long MemberID)
        {
            this.mMemberID = MemberID;
        }

        public String getProfilePhotoURL()
        {
            return mProfilePhotoURL;
        }

        public void setProfilePhotoURL(String ProfilePhotoURL)
        {
            this.mProfilePhotoURL = ProfilePhotoURL;
        }

        public int getRowNumber()
        {
            return mRowNumber;
        }

        public void setRowNumber(int RowNumber)
        {
            this.mRowNumber = RowNumber;
        }

        public String getUserName()
        {
            return mUserName;
        }

        public void setUserName(String UserName)
        {
            this.mUserName = UserName;
        }
    }
}
