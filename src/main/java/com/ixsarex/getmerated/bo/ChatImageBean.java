/*
 * Holds a chat list response as Gson maps it: an ErrorCode, a RequestDate string and a Data list
 * of ChatData sessions. Each ChatData carries the session ID, whether this side made the request,
 * a status code, an update date, a count of new messages and a nested ChatMember with the other
 * member's ID, photo URL and user name. All three types are plain getter and setter holders, and
 * absent keys leave numbers at 0, booleans false and objects null.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatImageBean {

    /**
     * Null, not empty, when the response has no Data key.
     */
    @SerializedName("Data")
    private List<ChatData> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    /**
     * The request date stays the raw JSON string and is not parsed here.
     */
    @SerializedName("RequestDate")
    private String mRequestDate;

    public List<ChatData> getData() {
        return mData;
    }

    public void setData(List<ChatData> data) {
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getRequestDate() {
        return mRequestDate;
    }

    public void setRequestDate(String requestDate) {
        mRequestDate = requestDate;
    }

    /**
     * ChatData is a non-static inner class, and ChatMember is nested inside it in turn, so
     * building a ChatMember outside Gson needs a ChatData instance, which needs a ChatImageBean.
     */
    public class ChatData {

        @SerializedName("ChatSessionID")
        private long mChatSessionID;

        @SerializedName("IsRequester")
        private boolean mIsRequester;

        /**
         * Null when the response has no Member key, so callers reading its name or photo need to
         * check it first.
         */
        @SerializedName("Member")
        private ChatMember mMember;

        @SerializedName("StatusCode")
        private int mStatusCode;

        @SerializedName("UpdateDate")
        private String mUpdateDate;

        /**
         * The initializer sets the value int already defaults to, so a session with no
         * NewMessageCount key reads 0 either way.
         */
        @SerializedName("NewMessageCount")
        private int mNewMessageCount = 0;

        public long getChatSessionID() {
            return mChatSessionID;
        }

        public void setChatSessionID(long chatSessionID) {
            mChatSessionID = chatSessionID;
        }

        public boolean isIsRequester() {
            return mIsRequester;
        }

        public void setIsRequester(boolean isRequester) {
            mIsRequester = isRequester;
        }

        public ChatMember getMember() {
            return mMember;
        }

        public void setMember(ChatMember member) {
            mMember = member;
        }

        public int getNewMessageCount() {
            return mNewMessageCount;
        }

        public void setNewMessageCount(int newMessageCount) {
            mNewMessageCount = newMessageCount;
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

        public class ChatMember {

            @SerializedName("MemberID")
            private long mMemberID;

            @SerializedName("ProfilePhotoURL")
            private String mProfilePhotoURL;

            @SerializedName("UserName")
            private String mUserName;

            public long getMemberID() {
                return mMemberID;
            }

            public void setMemberID(long memberID) {
                mMemberID = memberID;
            }

            public String getProfilePhotoURL() {
                return mProfilePhotoURL;
            }

            public void setProfilePhotoURL(String profilePhotoURL) {
                mProfilePhotoURL = profilePhotoURL;
            }

            public String getUserName() {
                return mUserName;
            }

            public void setUserName(String userName) {
                mUserName = userName;
            }
        }
    }
}
