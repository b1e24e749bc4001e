/*
 * Flat value holder for another member's photo entry: owner and photo ids, URL, question and
 * description text, vote counts and labels, a rating, a source, a sharing option and a location.
 * It carries no annotations, so its capitalized field names are the names a reflection-based field
 * mapping sees. The getters and setters only copy values and apply no checks.
 */
package com.ixsarex.getmerated.bo;

public class OtherMemberBean {

    /**
     * An int here, whereas PhotoDetailBean.PhotoData holds AverageRating as a double. Copying from
     * there needs a cast, and 3.7 cast to int becomes 3.
     */
    private int AverageRating;
    private int CommentsCount;
    private String CreateDate;
    private String Description;
    /**
     * Latitude and Longitude are strings here but doubles in PhotoDetailBean.PhotoData, so moving
     * between the two needs Double.parseDouble or String.valueOf.
     */
    private String Latitude;
    private String Longitude;
    private long MemberID;
    /**
     * The yes and no counts are stored independently; nothing here keeps a total or checks that
     * they are non-negative.
     */
    private int NoVoteCount;
    private String NoVoteText;
    private long PhotoID;
    private String PhotoURL;
    private String PossessiveAdjective;
    private String Question;
    /**
     * Can be turned into an enum with PhotoDetailBean.RatingType.valueOf(int), which maps 1 to
     * RATE, 2 to VOTE and every other value to UNKNOW.
     */
    private int RatingType;
    private int SharingOptionID;
    private int Source;
    private int YesVoteCount;
    private String YesVoteText;

    public int getAverageRating() {
        return AverageRating;
    }

    public void setAverageRating(int averageRating) {
        AverageRating = averageRating;
    }

    public int getCommentsCount() {
        return CommentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        CommentsCount = commentsCount;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public long getMemberID() {
        return MemberID;
    }

    public void setMemberID(long memberID) {
        MemberID = memberID;
    }

    public int getNoVoteCount() {
        return NoVoteCount;
    }

    public void setNoVoteCount(int noVoteCount) {
        NoVoteCount = noVoteCount;
    }

    public String getNoVoteText() {
        return NoVoteText;
    }

    public void setNoVoteText(String noVoteText) {
        NoVoteText = noVoteText;
    }

    public long getPhotoID() {
        return PhotoID;
    }

    public void setPhotoID(long photoID) {
        PhotoID = photoID;
    }

    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String photoURL) {
        PhotoURL = photoURL;
    }

    public String getPossessiveAdjective() {
        return PossessiveAdjective;
    }

    public void setPossessiveAdjective(String possessiveAdjective) {
        PossessiveAdjective = possessiveAdjective;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public int getRatingType() {
        return RatingType;
    }

    public void setRatingType(int ratingType) {
        RatingType = ratingType;
    }

    public int getSharingOptionID() {
        return SharingOptionID;
    }

    public void setSharingOptionID(int sharingOptionID) {
        SharingOptionID = sharingOptionID;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int source) {
        Source = source;
    }

    public int getYesVoteCount() {
        return YesVoteCount;
    }

    public void setYesVoteCount(int yesVoteCount) {
        YesVoteCount = yesVoteCount;
    }

    public String getYesVoteText() {
        return YesVoteText;
    }

    public void setYesVoteText(String yesVoteText) {
        YesVoteText = yesVoteText;
    }
}
