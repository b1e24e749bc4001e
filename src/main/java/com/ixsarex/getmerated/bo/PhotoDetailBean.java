/*
 * Models the full detail response for one photo and defines the RatingType enum that decodes its
 * rating mode. The outer object holds an error code and a PhotoData with the photo's URL and text,
 * its owner as MemberInfo, location, view count, the viewer's own rating and vote, and totals for
 * ratings and yes/no votes. PhotoData.getRatingType() returns a raw int that
 * RatingType.valueOf(int) turns into RATE, VOTE or UNKNOW. PhotoStatsData.PhotoStats repeats the
 * counters, with RatingSum narrowed to int.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class PhotoDetailBean {

    @SerializedName("Data")
    private PhotoData mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    public PhotoData getData() {
        return mData;
    }

    public void setData(PhotoData mData) {
        this.mData = mData;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    /**
     * A non-static inner class, so an instance built by hand needs an enclosing PhotoDetailBean,
     * as in bean.new PhotoData().
     */
    public class PhotoData {

        /**
         * Stored as sent; nothing here derives it from RatingSum and RatingCount, so setting one
         * does not update the others.
         */
        @SerializedName("AverageRating")
        private double mAverageRating;

        @SerializedName("CommentsCount")
        private int mCommentsCount;

        @SerializedName("CreateDate")
        private String mCreateDate;

        @SerializedName("Description")
        private String mDescription;

        /**
         * A primitive flag, so an absent "IsMuted" reads as false.
         */
        @SerializedName("IsMuted")
        private boolean mIsMuted;

        /**
         * Doubles here, unlike the string coordinates in OtherMemberBean. A missing key reads as
         * 0.0, which is also a valid coordinate.
         */
        @SerializedName("Latitude")
        private double mLatitude;

        @SerializedName("Longitude")
        private double mLongitude;

        @SerializedName("Member")
        private MemberInfo mMember;

        /**
         * MyRating and MyVote hold the viewing member's own input as ints; a missing key leaves 0.
         */
        @SerializedName("MyRating")
        private int mMyRating;

        @SerializedName("MyVote")
        private int mMyVote;

        @SerializedName("NoVoteCount")
        private int mNoVoteCount;

        @SerializedName("NoVoteText")
        private String mNoVoteText;

        @SerializedName("PhotoID")
        private long mPhotoID;

        @SerializedName("PhotoURL")
        private String mPhotoURL;

        @SerializedName("PossessiveAdjective")
        private String mPossessiveAdjective;

        @SerializedName("Question")
        private String mQuestion;

        @SerializedName("RatingCount")
        private int mRatingCount;

        /**
         * A double here but an int in PhotoStatsData.PhotoStats. Copying from PhotoStats widens
         * with no loss, while copying back needs a cast that drops the fraction, so 7.5 becomes 7.
         */
        @SerializedName("RatingSum")
        private double mRatingSum;

        /**
         * The raw code to pass to RatingType.valueOf(int) to decide how the photo is rated.
         */
        @SerializedName("RatingType")
        private int mRatingType;

        /**
         * A plain string; nothing here checks that ShareURL or PhotoURL are valid URLs.
         */
        @SerializedName("ShareURL")
        private String mShareURL;

        @SerializedName("SharingOptionID")
        private int mSharingOptionID;

        @SerializedName("Source")
        private int mSource;

        @SerializedName("UniqueViews")
        private int mUniqueViews;

        /**
         * Like CreateDate, kept as a raw string and never parsed here.
         */
        @SerializedName("UpdateDate")
        private String mUpdateDate;

        @SerializedName("YesVoteCount")
        private int mYesVoteCount;

        @SerializedName("YesVoteText")
        private String mYesVoteText;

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

        public String getCreateDate() {
            return mCreateDate;
        }

        public void setCreateDate(String mCreateDate) {
            this.mCreateDate = mCreateDate;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String mDescription) {
            this.mDescription = mDescription;
        }

        public boolean isIsMuted() {
            return mIsMuted;
        }

        public void setIsMuted(boolean mIsMuted) {
            this.mIsMuted = mIsMuted;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setLatitude(double mLatitude) {
            this.mLatitude = mLatitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLongitude(double mLongitude) {
            this.mLongitude = mLongitude;
        }

        public MemberInfo getMember() {
            return mMember;
        }

        public void setMember(MemberInfo mMember) {
            this.mMember = mMember;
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

        public String getNoVoteText() {
            return mNoVoteText;
        }

        public void setNoVoteText(String mNoVoteText) {
            this.mNoVoteText = mNoVoteText;
        }

        public long getPhotoID() {
            return mPhotoID;
        }

        public void setPhotoID(long mPhotoID) {
            this.mPhotoID = mPhotoID;
        }

        public String getPhotoURL() {
            return mPhotoURL;
        }

        public void setPhotoURL(String mPhotoURL) {
            this.mPhotoURL = mPhotoURL;
        }

        public String getPossessiveAdjective() {
            return mPossessiveAdjective;
        }

        public void setPossessiveAdjective(String mPossessiveAdjective) {
            this.mPossessiveAdjective = mPossessiveAdjective;
        }

        public String getQuestion() {
            return mQuestion;
        }

        public void setQuestion(String mQuestion) {
            this.mQuestion = mQuestion;
        }

        public int getRatingCount() {
            return mRatingCount;
        }

        public void setRatingCount(int mRatingCount) {
            this.mRatingCount = mRatingCount;
        }

        public double getRatingSum() {
            return mRatingSum;
        }

        public void setRatingSum(double ratingSum) {
            this.mRatingSum = ratingSum;
        }

        public int getRatingType() {
            return mRatingType;
        }

        public void setRatingType(int mRatingType) {
            this.mRatingType = mRatingType;
        }

        public String getShareURL() {
            return mShareURL;
        }

        public void setShareURL(String mShareURL) {
            this.mShareURL = mShareURL;
        }

        public int getSharingOptionID() {
            return mSharingOptionID;
        }

        public void setSharingOptionID(int mSharingOptionID) {
            this.mSharingOptionID = mSharingOptionID;
        }

        public int getSource() {
            return mSource;
        }

        public void setSource(int mSource) {
            this.mSource = mSource;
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

        public String getYesVoteText() {
            return mYesVoteText;
        }

        public void setYesVoteText(String mYesVoteText) {
            this.mYesVoteText = mYesVoteText;
        }
    }

    /**
     * Named rating modes with their int codes. UNKNOW carries 0 and also catches every code that
     * no other constant matches.
     */
    public enum RatingType {
        RATE(1),
        VOTE(2),
        UNKNOW(0);
        /**
         * Public and final, so the code can be read directly or through getValue, and both return
         * the same number.
         */
        public final int value;

        RatingType(int value) {
            this.value = value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) by parameter type, so passing an int
         * picks this method. It never throws and never returns null: valueOf(1) is RATE,
         * valueOf(2) is VOTE, and valueOf(0), valueOf(3) or valueOf(-1) all give UNKNOW.
         * valueOf(t.getValue()) returns t for all three constants, because UNKNOW's own code 0
         * falls into the default branch.
         */
        public static RatingType valueOf(int ratingType) {
            RatingType type;
            switch (ratingType) {
                case 1:
                    type = RATE;
                    break;
                case 2:
                    type = VOTE;
                    break;
                default:
                    type = UNKNOW;
                    break;
            }
            return type;
        }

        public int getValue() {
            return this.value;
        }
    }
}
