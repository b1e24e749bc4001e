/*
 * Persistent holder for the member login bean, session and key strings, social tokens, push
 * registration data, launch count, dialog flags and queued push messages. isPersistent returns
 * true, and most setters call dirty() from DirtyableCoreObject before storing the new value.
 * Getters hand back the stored references directly.
 */
package com.ixsarex.getmerated.bo;

import com.dratanex.core.DirtyableCoreObject;

import java.util.ArrayList;
import java.util.List;

public class GMRAppPreferences extends DirtyableCoreObject
{
    private SettingsObject mAppSettings;

    private MemberLoginBean member;

    /**
     * sessionKey, key, keyR, sessionId and sessionPassword are plain strings with no checks; each
     * setter marks dirty and stores its argument as given, null included.
     */
    private String sessionKey;

    private String key;

    private String keyR;

    private String sessionId;

    private String sessionPassword;

    private String uuid;

    private String instagramAccessToken;

    /**
     * Starts at -1, so a reading of -1 means setInstagramUserId has not run or was given -1.
     */
    private long   instagramUserId = -1;

    private String twitterAccessToken;
    private String twitterAccessTokenSecret;

    private boolean isFirstTimeSignUp = false;
    private String  mGMCRegId;
    private String  mAppVersion;
    private String  mCachedOptionalVersion;
    /**
     * Has no setter; getLaunchCounter reads it and increaseLaunchCounter is the only way to change
     * it, so it only counts up from 0.
     */
    private int     mLunchCounter;
    private long    mGCMRegistrationExpirationDate = 0;

    /**
     * Starts as an empty string rather than null, unlike mLastNotificationCount, which stays null
     * until set.
     */
    private String  mChatNotificationRequestDate = "";
    private String  mLastNotificationCount;

    /**
     * Both dialog flags start true and change only through their setters, which mark the object
     * dirty.
     */
    private boolean isShowRateDialog = true;
    private boolean isShowAdDialog = true;
    /**
     * These two flags, like chatActivityMemberId and creditsCount, are set by setters that make no
     * dirty() call.
     */
    private boolean isNewMessagesOrRequests;
    private boolean isSubscriptionForNoAd;

    private long chatActivityMemberId;

    /**
     * Stored as int but getCreditsCount returns long, widening the value; setCreditsCount takes
     * int, so nothing above Integer.MAX_VALUE can be stored.
     */
    private int creditsCount;

    /**
     * The list is created up front so addGCMMessage can append at once. setGCMMessages swaps in
     * the caller's list object, so it must not be given null, or the next append throws
     * NullPointerException.
     */
    private List<GCMMessage> mGCMMessages = new ArrayList<>();

    public String getCachedOptionalVersion()
    {
        return mCachedOptionalVersion;
    }
    public void setCachedOptionalVersion(String mCachedOptionalVersion)
    {
        dirty();
        this.mCachedOptionalVersion = mCachedOptionalVersion;
    }
    public String getChatNotificationRequestDate()
    {
        return mChatNotificationRequestDate;
    }

    public void setChatNotificationRequestDate(String aChatNotificationRequestDate)
    {
        dirty();
        this.mChatNotificationRequestDate = aChatNotificationRequestDate;
    }

    public String getAppVersion()
    {
        return mAppVersion;
    }

    public void setAppVersion(String aAppVersion)
    {
        dirty();
        this.mAppVersion = aAppVersion;
    }

    /**
     * Reads mGMCRegId, which is null until setGCMRegId runs.
     */
    public String getGCMRegId()
    {
        return mGMCRegId;
    }

    public void setGCMRegId(String aGMCRegId)
    {
        dirty();
        this.mGMCRegId = aGMCRegId;
    }

    public String getTwitterAccessToken()
    {
        return twitterAccessToken;
    }

    public void setTwitterAccessToken(String aTwitterAccessToken)
    {
        dirty();
        this.twitterAccessToken = aTwitterAccessToken;
    }

    public String getTwitterAccessTokenSecret()
    {
        return twitterAccessTokenSecret;
    }

    public void setTwitterAccessTokenSecret(String aTwitterAccessTokenSecret)
    {
        dirty();
        this.twitterAccessTokenSecret = aTwitterAccessTokenSecret;
    }

    public boolean isFirstTimeSignUp()
    {
        return isFirstTimeSignUp;
    }

    public void setFirstTimeSignUp(boolean aIsFirstTimeSignUp)
    {
        dirty();
        this.isFirstTimeSignUp = aIsFirstTimeSignUp;
    }

    /**
     * Returns true with no condition, reporting every instance as persistent to the base class.
     */
    @Override
    public boolean isPersistent()
    {
        return true;
    }

    public MemberLoginBean getMember()
    {
        return member;
    }

    /**
     * Replaces the whole member bean reference; later changes made directly on that bean make no
     * dirty() call here.
     */
    public void setMember(MemberLoginBean inmemberdata)
    {
        dirty();
        this.member = inmemberdata;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String inuuid)
    {
        dirty();
        this.uuid = inuuid;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String inkey)
    {
        dirty();
        this.key = inkey;
    }

    public String getKeyR()
    {
        return keyR;
    }

    public void setKeyR(String inkeyR)
    {
        dirty();
        this.keyR = inkeyR;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public void setSessionKey(String insessionKey)
    {
        dirty();
        this.sessionKey = insessionKey;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String insessionId)
    {
        dirty();
        this.sessionId = insessionId;
    }

    public String getSessionPassword()
    {
        return sessionPassword;
    }

    public void setSessionPassword(String insession)
    {
        dirty();
        this.sessionPassword = insession;
    }

    public String getInstagramAccessToken()
    {
        return instagramAccessToken;
    }

    public void setInstagramAccessToken(String instagramToken)
    {
        dirty();
        this.instagramAccessToken = instagramToken;
    }

    public long getInstagramUserId()
    {
        return instagramUserId;
    }

    public void setInstagramUserId(long instagramUserId)
    {
        dirty();
        this.instagramUserId = instagramUserId;
    }

    public long getGCMRegistrationExpirationDate()
    {
        return mGCMRegistrationExpirationDate;
    }

    public void setGCMRegistrationExpirationDate(long aGCMRegistrationExpirationDate)
    {
        dirty();
        this.mGCMRegistrationExpirationDate = aGCMRegistrationExpirationDate;
    }

    public SettingsObject getAppSettings()
    {
        return mAppSettings;
    }

    /**
     * Stores the settings object reference; the field starts null, so getAppSettings returns null
     * until this runs.
     */
    public void setAppSettings(SettingsObject appSettings)
    {
        dirty();
        this.mAppSettings = appSettings;
    }

    public int getLaunchCounter()
    {
        return mLunchCounter;
    }

    /**
     * Marks dirty, then pre-increments and returns the new count: from 0 the first call returns 1
     * and the second 2.
     */
    public int increaseLaunchCounter()
    {
        dirty();
        return ++mLunchCounter;
    }

    public boolean getIsShowRateDialog()
    {
        return isShowRateDialog;
    }

    public void setIsShowRateDialog(boolean aIsShowRateDialog)
    {
        dirty();
        this.isShowRateDialog = aIsShowRateDialog;
    }

    public boolean getIsShowAdDialog()
    {
        return isShowAdDialog;
    }
    public void setIsShowAdDialog(boolean aIsShowAdDialog)
    {
        dirty();
        this.isShowAdDialog = aIsShowAdDialog;
    }

    /**
     * Returns the live list, not a copy; items added through it skip addGCMMessage, so no dirty()
     * call happens for them.
     */
    public List<GCMMessage> getGCMMessages()
    {
        return mGCMMessages;
    }

    public void setGCMMessages(List<GCMMessage> aGCMMessages)
    {
        dirty();
        this.mGCMMessages = aGCMMessages;
    }

    /**
     * Appends to whatever list is current, including one swapped in by setGCMMessages, so that
     * list must support add.
     */
    public void addGCMMessage(GCMMessage aGCMMessage)
    {
        dirty();
        mGCMMessages.add(aGCMMessage);
    }

    public String getLastNotificationCount()
    {
        return mLastNotificationCount;
    }

    public void setLastNotificationCount(String aLastNotificationCount)
    {
        dirty();
        mLastNotificationCount = aLastNotificationCount;
    }

    public void setIsNewMessagesOrRequests(boolean aIsNewMessagesOrRequests)
    {
        this.isNewMessagesOrRequests = aIsNewMessagesOrRequests;
    }

    public boolean isNewMessagesOrRequests()
    {
        return this.isNewMessagesOrRequests;
    }

    public void setChatActivityMemberId(long aChatActivityMemberId)
    {
        this.chatActivityMemberId = aChatActivityMemberId;
    }

    public long getChatActivityMemberId()
    {
        return this.chatActivityMemberId;
    }

    public void setCreditsCount(int aCreditsCount)
    {
        this.creditsCount = aCreditsCount;
    }

    public long getCreditsCount()
    {
        return this.creditsCount;
    }

    /**
     * Stores into isSubscriptionForNoAd; the getter and setter names differ from the field's, but
     * both touch only this flag.
     */
    public void setIsSubscriptionForCurrentUser(boolean aIsSubscriptionForNoAd)
    {
        this.isSubscriptionForNoAd = aIsSubscriptionForNoAd;
    }

    public boolean getIsSubscriptionForCurrentUser()
    {
        return isSubscriptionForNoAd;
    }
}
