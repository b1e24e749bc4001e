/*
 * Holds one page of member search results as Gson maps them from the JSON keys Data, ErrorCode,
 * LastRowNumber and TotalResultsCount, with a plain getter and setter for each field.
 */
package com.ixsarex.getmerated.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberSearch {
    /**
     * If the response omits Data the list stays null rather than empty, and absent int keys leave
     * their fields at 0.
     */
    @SerializedName("Data")
    private List<MemberSearchData> mData;

    @SerializedName("ErrorCode")
    private int mErrorCode;

    @SerializedName("LastRowNumber")
    private int mLastRowNumber;

    @SerializedName("TotalResultsCount")
    private int mTotalResultsCount;

    public List<MemberSearchData> getData() {
        return mData;
    }

    public void setData(List<MemberSearchData> data) {
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getLastRowNumber() {
        return mLastRowNumber;
    }

    public void setLastRowNumber(int lastRowNumber) {
        mLastRowNumber = lastRowNumber;
    }

    public int getTotalResultsCount() {
        return mTotalResultsCount;
    }

    public void setTotalResultsCount(int totalResultsCount) {
        mTotalResultsCount = totalResultsCount;
    }
}
