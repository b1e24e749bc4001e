/*
 * Gson target for a photo list reply: an error code, a total count and Data, a list of ImageData
 * records, each holding a photo's id, owner, link, question, vote labels, location and integer
 * codes. FeedModel wraps these ImageData records as feed entries. Each field is bound by its
 * @SerializedName key, and any key absent from the JSON leaves its field at the Java default.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageBean
{

    /**
     * Null when the reply lacks Data; a present but empty array gives an empty list instead.
     */
    @SerializedName("Data")
    private List<ImageData> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    /**
     * Read independently of Data, so it need not equal getData().size(); for example a reply could
     * report 40 here while Data holds 20 items.
     */
    @SerializedName("TotalResultsCount")
    private int mTotalResultsCount;



    public int getTotalResultsCount()
    {
        return mTotalResultsCount;
    }

    public void setTotalResultsCount(int totalResultsCount)
    {
        this.mTotalResultsCount = totalResultsCount;
    }



    public List<ImageData> getData()
    {
        return mData;
    }

    public void setData(List<ImageData> Data)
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

    /**
     * Non-static inner class of ImageBean holding one photo record from the Data array.
     */
    public class ImageData
    {
        /**
         * Kept as the raw string from the reply; nothing here parses it into a date.
         */
        @SerializedName("CreateDate")
        private String mCreateDate;
        @SerializedName("Description")
        private String mDescription;
        /**
         * Both coordinates default to 0.0 when their keys are missing, which can't be told apart
         * from a real point at latitude 0, longitude 0.
         */
        @SerializedName("Latitude")
        private double mLatitude;
        @SerializedName("Longitude")
        private double mLongitude;
        @SerializedName("MemberID")
        private long   mMemberID;
        /**
         * NoVoteText and YesVoteText are separate labels stored as received, with no fallback if
         * either is absent.
         */
        @SerializedName("NoVoteText")
        private String mNoVoteText;
        /**
         * PhotoID and MemberID are longs; an absent key gives 0, so 0 can mean the key was
         * missing.
         */
        @SerializedName("PhotoID")
        private long   mPhotoID;
        /**
         * Stored as received; no check that it is a well-formed URL.
         */
        @SerializedName("PhotoURL")
        private String mPhotoURL;
        @SerializedName("PossessiveAdjective")
        private String mPossessiveAdjective;
        @SerializedName("Question")
        private String mQuestion;
        /**
         * RatingType, SharingOptionID and Source are plain ints with no meaning mapped here; a
         * missing key gives 0.
         */
        @SerializedName("RatingType")
        private int    mRatingType;
        @SerializedName("SharingOptionID")
        private int    mSharingOptionID;
        @SerializedName("Source")
        private int    mSource;
        @SerializedName("YesVoteText")
        private String mYesVoteText;

        public String getCreateDate()
        {
            return mCreateDate;
        }

        public void setCreateDate(String CreateDate)
        {
            this.mCreateDate = CreateDate;
        }

        public String getDescription()
        {
            return mDescription;
        }

        public void setDescription(String Description)
        {
            this.mDescription = Description;
        }

        public double getLatitude()
        {
            return mLatitude;
        }

        public void setLatitude(double Latitude)
        {
            this.mLatitude = Latitude;
        }

        public double getLongitude()
        {
            return mLongitude;
        }

        public void setLongitude(double Longitude)
        {
            this.mLongitude = Longitude;
        }

        public long getMemberID()
        {
            return mMemberID;
        }

        public void setMemberID(long MemberID)
        {
            this.mMemberID = MemberID;
        }

        public String getNoVoteText()
        {
            return mNoVoteText;
        }

        public void setNoVoteText(String NoVoteText)
        {
            this.mNoVoteText = NoVoteText;
        }

        public long getPhotoID()
        {
            return mPhotoID;
        }

        public void setPhotoID(long PhotoID)
        {
            this.mPhotoID = PhotoID;
        }

        public String getPhotoURL()
        {
            return mPhotoURL;
        }

        public void setPhotoURL(String PhotoURL)
        {
            this.mPhotoURL = PhotoURL;
        }

        public String getPossessiveAdjective()
        {
            return mPossessiveAdjective;
        }

        public void setPossessiveAdjective(String PossessiveAdjective)
        {
            this.mPossessiveAdjective = PossessiveAdjective;
        }

        public String getQuestion()
        {
            return mQuestion;
        }

        public void setQuestion(String Question)
        {
            this.mQuestion = Question;
        }

        public int getRatingType()
        {
            return mRatingType;
        }

        public void setRatingType(int RatingType)
        {
            this.mRatingType = RatingType;
        }

        public int getSharingOptionID()
        {
            return mSharingOptionID;
        }

        public void setSharingOptionID(int SharingOptionID)
        {
            this.mSharingOptionID = SharingOptionID;
        }

        public int getSource()
        {
            return mSource;
        }

        public void setSource(int Source)
        {
            this.mSource = Source;
        }

        public String getYesVoteText()
        {
            return mYesVoteText;
        }

        public void setYesVoteText(String YesVoteText)
        {
            this.mYesVoteText = YesVoteText;
        }
    }
}
