/*
 * Holds one member's follow details: follow ID, following flag, member ID, photo and response
 * counts, profile photo URL and user name, each with a plain getter and setter.
 */
package com.ixsarex.getmerated.bo;

public class AtShowingBean {

    /**
     * The fields have no SerializedName annotations, so under Gson's default naming the field
     * names themselves, capitalised as written, are the keys.
     */
    private long FollowID;
    private boolean IsFollowing;
    private long MemberID;
    private int PhotosCount;
    private String ProfilePhotoURL;
    private int ResponseCount;
    private String UserName;

    public long getFollowID() {
        return FollowID;
    }

    public void setFollowID(long followID) {
        FollowID = followID;
    }

    /**
     * The doubled "Is" comes from adding the "is" prefix to the IsFollowing field name.
     */
    public boolean isIsFollowing() {
        return IsFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        IsFollowing = isFollowing;
    }

    public long getMemberID() {
        return MemberID;
    }

    public void setMemberID(long memberID) {
        MemberID = memberID;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public String getProfilePhotoURL() {
        return ProfilePhotoURL;
    }

    public void setProfilePhotoURL(String profilePhotoURL) {
        ProfilePhotoURL = profilePhotoURL;
    }

    public int getResponseCount() {
        return ResponseCount;
    }

    public void setResponseCount(int responseCount) {
        ResponseCount = responseCount;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
