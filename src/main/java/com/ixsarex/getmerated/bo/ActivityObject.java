/*
 * Holds an activity feed response as Gson maps it: an ErrorCode plus a Data list of ActivityItem
 * entries. Each item describes one feed event through its creator's member ID, name and photo URL,
 * the IDs of the feed, member, photo and photo comment involved, type codes, text and a creation
 * date. Every field is a plain getter and setter pair, and keys missing from the response leave
 * numbers at 0 and strings and the list at null.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityObject {

    /**
     * Null, not empty, when the response has no Data key.
     */
    @SerializedName("Data")
    private List<ActivityItem> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    public List<ActivityItem> getData() {
        return mData;
    }

    public void setData(List<ActivityItem> data) {
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * ActivityItem is a non-static inner class, so any code outside Gson needs an ActivityObject
     * instance to create one.
     */
    public class ActivityItem {
        /**
         * The creation date stays the raw JSON string and is never parsed here, so callers do
         * their own date handling.
         */
        @SerializedName("CreateDate")
        private String mCreateDate;

        /**
         * The creator fields and MemberID are kept apart, so one item can name the member who
         * created the event and a separate member.
         */
        @SerializedName("CreatorMemberID")
        private long mCreatorMemberID;

        @SerializedName("CreatorProfilePhotoURL")
        private String mCreatorProfilePhotoURL;

        @SerializedName("CreatorUserName")
        private String mCreatorUserName;

        @SerializedName("FeedID")
        private long mFeedID;

        /**
         * FeedTypeID and PhotoRatingType stay raw int codes that this class does not interpret.
         */
        @SerializedName("FeedTypeID")
        private int mFeedTypeID;

        @SerializedName("MemberID")
        private long mMemberID;

        /**
         * Photo and comment IDs are longs that read 0 when the response leaves them out.
         */
        @SerializedName("PhotoCommentID")
        private long mPhotoCommentID;

        @SerializedName("PhotoID")
        private long mPhotoID;

        @SerializedName("PhotoRatingType")
        private int mPhotoRatingType;

        @SerializedName("PhotoURL")
        private String mPhotoURL;

        @SerializedName("Text")
        private String mText;

        @SerializedName("UserName")
        private String mUserName;

        public String getCreateDate() {
            return mCreateDate;
        }

        public void setCreateDate(String createDate) {
            mCreateDate = createDate;
        }

        public long getCreatorMemberID() {
            return mCreatorMemberID;
        }

        public void setCreatorMemberID(long creatorMemberID) {
            mCreatorMemberID = creatorMemberID;
        }

        public String getCreatorProfilePhotoURL() {
            return mCreatorProfilePhotoURL;
        }

        public void setCreatorProfilePhotoURL(String creatorProfilePhotoURL) {
            mCreatorProfilePhotoURL = creatorProfilePhotoURL;
        }

        public String getCreatorUserName() {
            return mCreatorUserName;
        }

        public void setCreatorUserName(String creatorUserName) {
            mCreatorUserName = creatorUserName;
        }

        public long getFeedID() {
            return mFeedID;
        }

        public void setFeedID(long feedID) {
            mFeedID = feedID;
        }

        public int getFeedTypeID() {
            return mFeedTypeID;
        }

        public void setFeedTypeID(int feedTypeID) {
            mFeedTypeID = feedTypeID;
        }

        public long getMemberID() {
            return mMemberID;
        }

        public void setMemberID(long memberID) {
            mMemberID = memberID;
        }

        public long getPhotoCommentID() {
            return mPhotoCommentID;
        }

        public void setPhotoCommentID(long photoCommentID) {
            mPhotoCommentID = photoCommentID;
        }

        public long getPhotoID() {
            return mPhotoID;
        }

        public void setPhotoID(long photoID) {
            mPhotoID = photoID;
        }

        public int getPhotoRatingType() {
            return mPhotoRatingType;
        }

        public void setPhotoRatingType(int photoRatingType) {
            mPhotoRatingType = photoRatingType;
        }

        public String getPhotoURL() {
            return mPhotoURL;
        }

        public void setPhotoURL(String photoURL) {
            mPhotoURL = photoURL;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getUserName() {
            return mUserName;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }
    }
}
