/*
 * Holds one push message's text, target ids, link, title, notification id and the type and subtype
 * enums from GcmBroadcastReceiver. Identity rests on the message text alone: equals and hashCode
 * compare only mMessage, so two objects differing only in ids or type count as the same.
 */
package com.ixsarex.getmerated.bo;

import android.text.TextUtils;

import com.ixsarex.getmerated.GcmBroadcastReceiver;

public class GCMMessage
{
    /**
     * Starts as an empty string so hashCode works before setMessage; setMessage(null) makes
     * hashCode throw NullPointerException, while equals still copes through TextUtils.equals.
     */
    private String mMessage = "";
    private long   mMemberId = 0;
    private long   mPhotoId = 0;
    private long   mCommentId = 0;
    private String mUrl = "";
    private String mTitle = "";

    private long mGCMNotificationId;

    /**
     * Both enums start at UNSUPORTED, so a message whose type is never set reads as that value,
     * not null.
     */
    private GcmBroadcastReceiver.GCMMessageType mType = GcmBroadcastReceiver.GCMMessageType.UNSUPORTED;
    private GcmBroadcastReceiver.GCMSubType     mSubType = GcmBroadcastReceiver.GCMSubType.UNSUPORTED;

    public long getMemberId()
    {
        return mMemberId;
    }
    public void setMemberId(long mMemberId)
    {
        this.mMemberId = mMemberId;
    }
    public long getPhotoId()
    {
        return mPhotoId;
    }
    public void setPhotoId(long mPhotoId)
    {
        this.mPhotoId = mPhotoId;
    }
    public long getCommentId()
    {
        return mCommentId;
    }
    public void setCommentId(long mCommentId)
    {
        this.mCommentId = mCommentId;
    }
    public String getUrl()
    {
        return mUrl;
    }
    public void setUrl(String mUrl)
    {
        this.mUrl = mUrl;
    }

    public GcmBroadcastReceiver.GCMMessageType getType()
    {
        return mType;
    }
    public void setType(GcmBroadcastReceiver.GCMMessageType aType)
    {
        this.mType = aType;
    }
    public GcmBroadcastReceiver.GCMSubType getSubType()
    {
        return mSubType;
    }
    public void setSubType(GcmBroadcastReceiver.GCMSubType aType)
    {
        this.mSubType = aType;
    }
    public String getTitle()
    {
        return mTitle;
    }
    public void setTitle(String aTitle)
    {
        this.mTitle = aTitle;
    }

    public long getGCMNotificationId()
    {
        return mGCMNotificationId;
    }

    public void setGCMNotificationId(long aGCMNotificationId)
    {
        this.mGCMNotificationId = aGCMNotificationId;
    }

    public int hashCode()
    {
        return mMessage.hashCode();
    }

    /**
     * Matches on text only; for example two messages both reading hi, with photo ids 5 and 9, are
     * equal, so a set or list lookup treats them as one.
     */
    public boolean equals(Object msg)
    {
        boolean isEquals = false;
        if (msg instanceof GCMMessage)
        {
            isEquals = TextUtils.equals(((GCMMessage) msg).getMessage(), getMessage());
        }

        return isEquals;
    }
    public String getMessage() {
        return mMessage;
    }
    public void setMessage(String message) {
        this.mMessage = message;
    }
}
