/*
 * Models the notification-count response as three nested levels: the outer object with version and
 * error code, a NotificationStatus with the overall count and first notification date, and a
 * ChatStatus with message and request counts. Reading a chat count means walking
 * getData().getChatStats(), and each step is null when its key is absent.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class NotificationsCountObject {

    @SerializedName("Data")
    private NotificationStatus mData;

    /**
     * The version arrives as a string and is stored unchanged.
     */
    @SerializedName("Version")
    private String mVersion;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    public NotificationStatus getData() {
        return mData;
    }

    public void setData(NotificationStatus mData) {
        this.mData = mData;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public class NotificationStatus {

        /**
         * Null when "ChatStats" is missing, even if the rest of NotificationStatus is filled.
         */
        @SerializedName("ChatStats")
        private ChatStatus mChatStats;

        @SerializedName("FirstNotificationDate")
        private String mFirstNotificationDate;

        /**
         * Held as a String, unlike the int counts in ChatStatus, so callers must parse it before
         * doing arithmetic. A missing key leaves null, not 0.
         */
        @SerializedName("NotificationCount")
        private String mNotificationCount;

        public ChatStatus getChatStats() {
            return mChatStats;
        }

        public void setChatStats(ChatStatus mChatStats) {
            this.mChatStats = mChatStats;
        }

        public String getFirstNotificationDate() {
            return mFirstNotificationDate;
        }

        public void setFirstNotificationDate(String mFirstNotificationDate) {
            this.mFirstNotificationDate = mFirstNotificationDate;
        }

        public String getNotificationCount() {
            return mNotificationCount;
        }

        public void setNotificationCount(String mNotificationCount) {
            this.mNotificationCount = mNotificationCount;
        }

        public class ChatStatus {

            /**
             * A primitive int, so a missing key reads as 0 new messages.
             */
            @SerializedName("NewMessageCount")
            private int mNewMessageCount;

            @SerializedName("NewRequestCount")
            private int mNewRequestCount;

            /**
             * A raw date string; nothing here parses it.
             */
            @SerializedName("RequestDate")
            private String mRequestDate;

            public int getNewMessageCount() {
                return mNewMessageCount;
            }

            public void setNewMessageCount(int mNewMessageCount) {
                this.mNewMessageCount = mNewMessageCount;
            }

            public int getNewRequestCount() {
                return mNewRequestCount;
            }

            public void setNewRequestCount(int mNewRequestCount) {
                this.mNewRequestCount = mNewRequestCount;
            }

            public String getRequestDate() {
                return mRequestDate;
            }

            public void setRequestDate(String mRequestDate) {
                this.mRequestDate = mRequestDate;
            }

        }
    }

}
