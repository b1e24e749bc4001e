/*
 * Holds a signup reply: score points for asking friends, inviting and profile, an error code, a
 * Data string, a new id and a ShowRegFlow flag.
 */
package com.ixsarex.getmerated.bo;

public class MemberSignupBean
{
    private int AskFriendScorePoints;
    private String Data;
    private int ErrorCode;
    private int InviteScorePoints;
    /**
     * An int, while member ids elsewhere in this package are longs; an id above Integer.MAX_VALUE
     * won't fit.
     */
    private int NewID;
    private int ProfileScorePoints;
    private boolean ShowRegFlow;

    public int getAskFriendScorePoints()
    {
        return AskFriendScorePoints;
    }

    public void setAskFriendScorePoints(int askFriendScorePoints)
    {
        AskFriendScorePoints = askFriendScorePoints;
    }

    public String getData()
    {
        return Data;
    }

    public void setData(String data)
    {
        Data = data;
    }

    public int getErrorCode()
    {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode)
    {
        ErrorCode = errorCode;
    }

    public int getInviteScorePoints()
    {
        return InviteScorePoints;
    }

    public void setInviteScorePoints(int inviteScorePoints)
    {
        InviteScorePoints = inviteScorePoints;
    }

    public int getNewID()
    {
        return NewID;
    }

    public void setNewID(int newID)
    {
        NewID = newID;
    }

    public int getProfileScorePoints()
    {
        return ProfileScorePoints;
    }

    public void setProfileScorePoints(int profileScorePoints)
    {
        ProfileScorePoints = profileScorePoints;
    }

    public boolean getShowRegFlow()
    {
        return ShowRegFlow;
    }

    public void setShowRegFlow(boolean showRegFlow)
    {
        ShowRegFlow = showRegFlow;
    }
}
