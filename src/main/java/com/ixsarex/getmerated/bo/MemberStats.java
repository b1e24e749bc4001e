/*
 * Holds one member-stats response as read from JSON: an error code plus a nested MemberStatsData
 * with counts, flags, a member id and a credit balance. @SerializedName ties each field to its
 * JSON key, so a Java field can be renamed freely, but the annotation strings must match the keys
 * exactly.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class MemberStats {

    /**
     * Stays null when the response has no "Data" key, so check it before reading any count.
     */
    @SerializedName("Data")
    private MemberStatsData data;

    /**
     * A primitive, so a missing "ErrorCode" key leaves it at 0, which cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("ErrorCode")
    private int errorCode;

    public MemberStatsData getData() {
        return data;
    }

    public void setData(MemberStatsData data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A non-static inner class, so an instance built by hand needs an enclosing MemberStats, as in
     * stats.new MemberStatsData().
     */
    public class MemberStatsData {
        @SerializedName("FollowersCount")
        private int followersCount;
        @SerializedName("FollowingCount")
        private int followingCount;
        @SerializedName("IsBlocked")
        private boolean isBlocked;
        @SerializedName("IsFollowing")
        private boolean isFollowing;
        @SerializedName("MemberID")
        private long memberId;
        @SerializedName("PhotosCount")
        private int photosCount;
        @SerializedName("TotalResponseCount")
        private int totalResponseCount;
        /**
         * Kept as the raw string from the response; nothing here parses it into a date.
         */
        @SerializedName("UpdateDate")
        private String updateDate;

        /**
         * Its m prefix differs from the sibling fields, but the annotation fixes the JSON key, and
         * callers use getCreditBalance and setCreditBalance.
         */
        @SerializedName("CreditBalance")
        private int mCreditBalance;

        public int getFollowersCount() {
            return followersCount;
        }

        public void setFollowersCount(int followersCount) {
            this.followersCount = followersCount;
        }

        public int getFollowingCount() {
            return followingCount;
        }

        public void setFollowingCount(int followingCount) {
            this.followingCount = followingCount;
        }

        public boolean isBlocked() {
            return isBlocked;
        }

        public void setBlocked(boolean isBlocked) {
            this.isBlocked = isBlocked;
        }

        public boolean isFollowing() {
            return isFollowing;
        }

        public void setFollowing(boolean isFollowing) {
            this.isFollowing = isFollowing;
        }

        public long getMemberId() {
            return memberId;
        }

        public void setMemberId(long memberId) {
            this.memberId = memberId;
        }

        public int getPhotosCount() {
            return photosCount;
        }

        public void setPhotosCount(int photosCount) {
            this.photosCount = photosCount;
        }

        public int getTotalResponseCount() {
            return totalResponseCount;
        }

        public void setTotalResponseCount(int totalResponseCount) {
            this.totalResponseCount = totalResponseCount;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public int getCreditBalance() {
            return mCreditBalance;
        }

        public void setCreditBalance(int creditBalance) {
            mCreditBalance = creditBalance;
        }
    }
}
