/*
 * Holds the result of a chat request as Gson maps it: the session ID, credit balance and cost, an
 * error code, flags for auto-acceptance, a new request and the requester side, and the other
 * member's ID. Each field has a plain getter and setter, and absent keys leave numbers at 0 and
 * flags false.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class ChatRequestBean {

    @SerializedName("ChatSessionID")
    private long mChatSessionID;

    /**
     * The balance is a long while the cost is an int, so arithmetic mixing the two is widened to
     * long.
     */
    @SerializedName("CreditBalance")
    private long mCreditBalance;

    @SerializedName("CreditCost")
    private int mCreditCost;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    /**
     * All three flags read false when their keys are missing, which cannot be told apart from an
     * explicit false.
     */
    @SerializedName("IsAutoAccepted")
    private boolean mIsAutoAccepted;

    @SerializedName("IsNewRequest")
    private boolean mIsNewRequest;

    @SerializedName("IsRequester")
    private boolean mIsRequester;

    @SerializedName("MemberID")
    private long mMemberID;

    public long getChatSessionID() {
        return mChatSessionID;
    }

    public void setChatSessionID(long chatSessionID) {
        mChatSessionID = chatSessionID;
    }

    public long getCreditBalance() {
        return mCreditBalance;
    }

    public void setCreditBalance(long creditBalance) {
        mCreditBalance = creditBalance;
    }

    public int getCreditCost() {
        return mCreditCost;
    }

    public void setCreditCost(int creditCost) {
        mCreditCost = creditCost;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * The doubled "Is" comes from the "is" getter prefix meeting field names that already begin
     * with Is.
     */
    public boolean isIsAutoAccepted() {
        return mIsAutoAccepted;
    }

    public void setIsAutoAccepted(boolean isAutoAccepted) {
        mIsAutoAccepted = isAutoAccepted;
    }

    public boolean isIsNewRequest() {
        return mIsNewRequest;
    }

    public void setIsNewRequest(boolean isNewRequest) {
        mIsNewRequest = isNewRequest;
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
}
