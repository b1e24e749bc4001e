/*
 * Gson turns the reply's Data array into a list of MemberFeedData, one entry per photo, each with
 * its ids, photo address, question text and counts; outside code can only read them.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a member's photos, from Photos/MemberFeed/GetBefore.
 */
public class MemberFeed {

    /**
     * Null when the reply has no Data key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("Data")
    private List<MemberFeedData> data;

    public List<MemberFeedData> getData() {
        return data;
    }

    public static class MemberFeedData {
        @SerializedName("PhotoID")
        private long photoId;
        @SerializedName("MemberID")
        private long memberId;
        @SerializedName("PhotoURL")
        private String photoUrl;
        @SerializedName("Question")
        private String question;
        /**
         * The Java name may change freely, because Gson matches only the key in the annotation.
         */
        @SerializedName("PossessiveAdjective")
        private String prossessiveAdjective;
        /**
         * Counts are ints and stay 0 when the key is missing, the same value as a real count of 0.
         */
        @SerializedName("CommentsCount")
        private int commentsCount;
        @SerializedName("YesVoteCount")
        private int yesVoteCount;

        public long getPhotoId() {
            return photoId;
        }

        public long getMemberId() {
            return memberId;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getQuestion() {
            return question;
        }

        public String getProssessiveAdjective() {
            return prossessiveAdjective;
        }

        public int getCommentsCount() {
            return commentsCount;
        }

        public int getYesVoteCount() {
            return yesVoteCount;
        }
    }
}
