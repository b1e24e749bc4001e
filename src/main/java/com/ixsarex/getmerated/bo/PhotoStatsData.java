/*
 * Models a lighter photo-stats response: an error code plus a PhotoStats with the counters also
 * found in PhotoDetailBean.PhotoData, without URL, text, location or owner. Every field except
 * UpdateDate is a primitive, so a key absent from the JSON reads as 0 or false rather than null.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class PhotoStatsData {

    @SerializedName("Data")
    private PhotoStats mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    public PhotoStats getData() {
        return mData;
    }

    public void setData(PhotoStats mData) {
        this.mData = mData;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    /**
     * A non-static inner class; an instance built by hand needs an enclosing PhotoStatsData.
     */
    public class PhotoStats {

        /**
         * A double, as in PhotoData, and stored as sent rather than derived by dividing RatingSum
         * by RatingCount.
         */
        @SerializedName("AverageRating")
        private double mAverageRating;

        @SerializedName("CommentsCount")
        private int mCommentsCount;

        @SerializedName("IsMuted")
        private boolean mIsMuted;

        @SerializedName("MyRating")
        private int mMyRating;

        @SerializedName("MyVote")
        private int mMyVote;

        @SerializedName("NoVoteCount")
        private int mNoVoteCount;

        /**
         * A long id that can be matched against PhotoData.getPhotoID() to pair these stats with
         * the detail object for the same photo.
         */
        @SerializedName("PhotoID")
        private long mPhotoID;

        @SerializedName("RatingCount")
        private int mRatingCount;

        /**
         * An int here, while PhotoData holds RatingSum as a double. Passing getRatingSum() to
         * PhotoData.setRatingSum widens it with no loss, so 7 becomes 7.0.
         */
        @SerializedName("RatingSum")
        private int mRatingSum;

        @SerializedName("UniqueViews")
        private int mUniqueViews;

        /**
         * A raw date string; nothing here parses it.
         */
        @SerializedName("UpdateDate")
        private String mUpdateDate;

        /**
         * Pairs with NoVoteCount, but this class has no vote-text fields, unlike PhotoData.
         */
        @SerializedName("YesVoteCount")
        private int mYesVoteCount;

        public double getAverageRating() {
            return mAverageRating;
        }

        public void setAverageRating(double mAverageRating) {
            this.mAverageRating = mAverageRating;
        }

        public int getCommentsCount() {
            return mCommentsCount;
        }

        public void setCommentsCount(int mCommentsCount) {
            this.mCommentsCount = mCommentsCount;
        }

        public boolean isIsMuted() {
            return mIsMuted;
        }

        public void setIsMuted(boolean mIsMuted) {
            this.mIsMuted = mIsMuted;
        }

        public int getMyRating() {
            return mMyRating;
        }

        public void setMyRating(int mMyRating) {
            this.mMyRating = mMyRating;
        }

        public int getMyVote() {
            return mMyVote;
        }

        public void setMyVote(int mMyVote) {
            this.mMyVote = mMyVote;
        }

        public int getNoVoteCount() {
            return mNoVoteCount;
        }

        public void setNoVoteCount(int mNoVoteCount) {
            this.mNoVoteCount = mNoVoteCount;
        }

        public long getPhotoID() {
            return mPhotoID;
        }

        public void setPhotoID(long mPhotoID) {
            this.mPhotoID = mPhotoID;
        }

        public int getRatingCount() {
            return mRatingCount;
        }

        public void setRatingCount(int mRatingCount) {
            this.mRatingCount = mRatingCount;
        }

        public int getRatingSum() {
            return mRatingSum;
        }

        public void setRatingSum(int mRatingSum) {
            this.mRatingSum = mRatingSum;
        }

        public int getUniqueViews() {
            return mUniqueViews;
        }

        public void setUniqueViews(int mUniqueViews) {
            this.mUniqueViews = mUniqueViews;
        }

        public String getUpdateDate() {
            return mUpdateDate;
        }

        public void setUpdateDate(String mUpdateDate) {
            this.mUpdateDate = mUpdateDate;
        }

        public int getYesVoteCount() {
            return mYesVoteCount;
        }

        public void setYesVoteCount(int mYesVoteCount) {
            this.mYesVoteCount = mYesVoteCount;
        }
    }
}
