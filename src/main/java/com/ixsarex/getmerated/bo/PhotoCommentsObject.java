/*
 * Models a comments response: an error code plus a list of CommentObject entries. Each entry holds
 * text, a photo URL, a date, like state and count, the commenting member, and the ids of the
 * comment and its photo.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoCommentsObject {

    @SerializedName("Data")
    private List<CommentObject> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    public List<CommentObject> getData() {
        return mData;
    }

    public void setData(List<CommentObject> mData) {
        this.mData = mData;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    /**
     * A non-static inner class; an instance built by hand needs an enclosing PhotoCommentsObject.
     */
    public class CommentObject {

        @SerializedName("Comment")
        private String mComment;

        @SerializedName("CommentPhotoURL")
        private String mCommentPhotoURL;

        @SerializedName("CreateDate")
        private String mCreateDate;

        /**
         * The getter for this field is isIsLikedByMe while the setter is setIsLiked, so search for
         * both names when tracing where it is used.
         */
        @SerializedName("IsLiked")
        private boolean mIsLiked;

        @SerializedName("LikeCount")
        private int mLikeCount;

        /**
         * The commenting member's details, held as a MemberInfo; null if "Member" is absent.
         */
        @SerializedName("Member")
        private MemberInfo mMember;

        /**
         * Both ids are longs. PhotoCommentID names this comment and PhotoID the photo it belongs
         * to, matching the long PhotoID in PhotoDetailBean.
         */
        @SerializedName("PhotoCommentID")
        private long mPhotoCommentID;

        @SerializedName("PhotoID")
        private long mPhotoID;

        public String getComment() {
            return mComment;
        }

        public void setComment(String mComment) {
            this.mComment = mComment;
        }

        public String getCommentPhotoURL() {
            return mCommentPhotoURL;
        }

        public void setCommentPhotoURL(String mCommentPhotoURL) {
            this.mCommentPhotoURL = mCommentPhotoURL;
        }

        public String getCreateDate() {
            return mCreateDate;
        }

        public void setCreateDate(String mCreateDate) {
            this.mCreateDate = mCreateDate;
        }

        public boolean isIsLikedByMe() {
            return mIsLiked;
        }

        public void setIsLiked(boolean mIsLiked) {
            this.mIsLiked = mIsLiked;
        }

        public int getLikeCount() {
            return mLikeCount;
        }

        public void setLikeCount(int mLikeCount) {
            this.mLikeCount = mLikeCount;
        }

        public MemberInfo getMember() {
            return mMember;
        }

        public void setMember(MemberInfo mMember) {
            this.mMember = mMember;
        }

        public long getPhotoCommentID() {
            return mPhotoCommentID;
        }

        public void setPhotoCommentID(long mPhotoCommentID) {
            this.mPhotoCommentID = mPhotoCommentID;
        }

        public long getPhotoID() {
            return mPhotoID;
        }

        public void setPhotoID(long mPhotoID) {
            this.mPhotoID = mPhotoID;
        }

    }
}
