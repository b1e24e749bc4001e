/*
 * Holds a chat session's status as Gson maps it: session ID, error code, requester flag, member ID
 * and status code, each with a plain getter and setter. Absent keys leave the numbers at 0 and the
 * flag false.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class ChatStatusObject {

    @SerializedName("ChatSessionID")
    private long mChatSessionID;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    @SerializedName("IsRequester")
    private boolean mIsRequester;

    @SerializedName("MemberID")
    private long mMemberID;

    /**
     * The status code is stored as a raw int and this class gives no meaning to its values.
     */
    @SerializedName("StatusCode")
    private int mStatusCode;

    public long getChatSessionID() {
        return mChatSessionID;
    }

    public void setChatSessionID(long chatSessionID) {
        mChatSessionID = chatSessionID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isIsRequester() {
        return mIsRequester;
    }

    public void setIsRequester(boolean isRequester) {
        mIsRequester = isRequester;
    }

    public long getMemberID() {
        return mMemberID;
    }

    public void setMemberID(long memberID) {
        mMemberID = memberID;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
