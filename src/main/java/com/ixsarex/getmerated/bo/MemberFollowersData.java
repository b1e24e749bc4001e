/*
 * Gson target for a follower list reply: an error code plus Data, a list of MemberFollowers
 * entries each with a follow id, follow flag, member id, photo and response counts, photo link and
 * user name. Mapping goes by the @SerializedName keys, not the field names.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberFollowersData
{
    /**
     * Null if the reply has no Data key; the getter returns this same list, not a copy.
     */
    @SerializedName("Data")
    private List<MemberFollowers> mData;
    @SerializedName("ErrorCode")
    private int mErrorCode;

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(int ErrorCode)
    {
        this.mErrorCode = ErrorCode;
    }

    public List<MemberFollowers> getData()
    {
        return mData;
    }

    public void setData(List<MemberFollowers> Data)
    {
        this.mData = Data;
    }

    public class MemberFollowers {
        /**
         * Bound from the FollowID key although the field and accessors use the name followingId,
         * so look for FollowID in the JSON.
         */
        @SerializedName("FollowID")
        private long   followingId;
        /**
         * Accessors are isFollowing() and setFollowing(); an absent key leaves it false.
         */
        @SerializedName("IsFollowing")
        private boolean   isFollowing;
        /**
         * MemberID and FollowID are separate longs, and both read 0 when their keys are missing.
         */
        @SerializedName("MemberID")
        private long   memberId;
        /**
         * PhotosCount and ResponseCount are ints read as sent, with 0 when absent.
         */
        @SerializedName("PhotosCount")
        private int    photosCount;
        @SerializedName("ProfilePhotoURL")
        private String profilePhotoUrl;
        @SerializedName("ResponseCount")
        private int    responseCount;
        @SerializedName("UserName")
        private String userName;

        public long getFollowingId()
        {
            return followingId;
        }

        public void setFollowingId(long aFollowingId)
        {
            this.followingId = aFollowingId;
        }

        public boolean isFollowing()
        {
            return isFollowing;
        }

        public void setFollowing(boolean aFollowing)
        {
            isFollowing = aFollowing;
        }

        public long getMemberId()
        {
            return memberId;
        }

        public void setMemberId(long aMemberId)
        {
            this.memberId = aMemberId;
        }

        public int getPhotosCount()
        {
            return photosCount;
        }

        public void setPhotosCount(int aPhotosCount)
        {
            this.photosCount = aPhotosCount;
        }

        public String getProfilePhotoUrl()
        {
            return profilePhotoUrl;
        }

        public void setProfilePhotoUrl(String aProfilePhotoUrl)
        {
            this.profilePhotoUrl = aProfilePhotoUrl;
        }

        public int getResponseCount()
        {
            return responseCount;
        }

        public void setResponseCount(int aResponseCount)
        {
            this.responseCount = aResponseCount;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String aUserName)
        {
            this.userName = aUserName;
        }
    }
}
