/*
 * Holds a chat message response as Gson maps it: an ErrorCode, a StatusCode, an UpdateDate string
 * and a Data list of ChatItem messages. Each ChatItem carries the creation date, sender member ID,
 * message text, message ID, photo URL and photo type. It also has a user name, a profile photo URL
 * and a just-sent flag that no JSON key is mapped to, so callers fill those themselves through the
 * setters.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatObject {

    @SerializedName("Data")
    private List<ChatItem> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    @SerializedName("StatusCode")
    private int mStatusCode;

    @SerializedName("UpdateDate")
    private String mUpdateDate;

    public List<ChatItem> getData() {
        return mData;
    }

    /**
     * ChatItem is a non-static inner class, so it can only be built with an enclosing ChatObject;
     * this hands out a fresh, empty item tied to this object, for example when building a message
     * locally.
     */
    public ChatItem getNewChatItem() {
        return new ChatItem();
    }

    public void setData(List<ChatItem> data) {
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    /**
     * Fields without SerializedName are not tied to any of the capitalised response keys, so
     * parsing normally leaves them null or false until a caller sets them.
     */
    public class ChatItem {

        @SerializedName("CreateDate")
        private String mCreateDate;

        @SerializedName("MemberID")
        private long mMemberId;

        @SerializedName("Message")
        private String mMessage;

        @SerializedName("MessageID")
        private long mMessageId;

        @SerializedName("MessagePhotoURL")
        private String mMessagePhotoUrl;

        /**
         * The photo type is kept as a raw long code that this class does not interpret.
         */
        @SerializedName("PhotoTypeID")
        private long mPhotoTypeId;

        private String mUserName;

        private String mProfilePhotoUrl;

        /**
         * Starts false and changes only through setJustSent, which lets callers mark items they
         * created locally apart from ones loaded from the server.
         */
        private boolean isJustSent = false;

        public void setJustSent(boolean justSent) {
            isJustSent = justSent;
        }

        public boolean isJustSent() {
            return isJustSent;
        }

        public String getCreateDate() {
            return mCreateDate;
        }

        public void setCreateDate(String createDate) {
            mCreateDate = createDate;
        }

        public long getMemberId() {
            return mMemberId;
        }

        public void setMemberId(long memberId) {
            mMemberId = memberId;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        public long getMessageId() {
            return mMessageId;
        }

        public void setMessageId(long messageId) {
            mMessageId = messageId;
        }

        public String getMessagePhotoUrl() {
            return mMessagePhotoUrl;
        }

        public void setMessagePhotoUrl(String messagePhotoUrl) {
            mMessagePhotoUrl = messagePhotoUrl;
        }

        public long getPhotoTypeId() {
            return mPhotoTypeId;
        }

        public void setPhotoTypeId(long photoTypeId) {
            mPhotoTypeId = photoTypeId;
        }

        public String getUserName() {
            return mUserName;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }

        public String getProfilePhotoUrl() {
            return mProfilePhotoUrl;
        }

        public void setProfilePhotoUrl(String profilePhotoUrl) {
            mProfilePhotoUrl = profilePhotoUrl;
        }
    }
}
