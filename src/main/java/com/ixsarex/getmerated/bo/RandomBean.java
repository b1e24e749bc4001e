/*
 * Holds the data for one photo post in plain mutable fields: the poster and the photo and profile
 * image links, a yes/no question with its vote counts and texts, rating totals, the current user's
 * own rating and vote, view and comment counts, location and dates. Nothing is computed here. Each
 * private field is reached only through its getter and setter, and setters store values as given,
 * without checks.
 */
package com.ixsarex.getmerated.bo;

public class RandomBean {
	/**
	 * Fields keep Java defaults until set: 0 for the ints, false for IsMuted and null for every
	 * String, so an unset count cannot be told apart from a real zero.
	 */
	private int AverageRating;
	private int CommentsCount;
	/**
	 * CreateDate and UpdateDate are kept as raw text, so any parsing or formatting falls to
	 * callers.
	 */
	private String CreateDate;
	private String Description;
	private boolean IsMuted;
	/**
	 * Coordinates are Strings, not numbers, so any arithmetic needs a parse first, and a null or
	 * malformed value fails at that parse.
	 */
	private String Latitude;
	private String Longitude;
	private int MemberID;
	private String ProfilePhotoURL;
	private String UserName;
	/**
	 * MyRating and MyVote are separate from the totals below; setting them does not change
	 * AverageRating, RatingCount or either vote count.
	 */
	private int MyRating;
	private int MyVote;
	private int NoVoteCount;
	private String NoVoteText;
	private int PhotoID;
	private String PhotoURL;
	private String PossessiveAdjective;
	private String Question;
	private int RatingCount;
	/**
	 * RatingSum is a String while RatingCount is an int, so deriving an average from them means
	 * parsing first; AverageRating is stored on its own and is not computed from either.
	 */
	private String RatingSum;
	private int RatingType;
	private String ShareURL;
	private int SharingOptionID;
	private int Source;
	private int UniqueViews;
	private String UpdateDate;
	/**
	 * YesVoteCount and NoVoteCount are set independently, and nothing here keeps their sum in step
	 * with any other count.
	 */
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
	/**
	 * The is prefix on a field already named IsMuted gives isIsMuted, which JavaBeans-style
	 * introspection reads as the property isMuted.
	 */
	public boolean isIsMuted() {
		return IsMuted;
	}
	public void setIsMuted(boolean isMuted) {
		IsMuted = isMuted;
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
	public int getMemberID() {
		return MemberID;
	}
	public void setMemberID(int memberID) {
		MemberID = memberID;
	}
	public String getProfilePhotoURL() {
		return ProfilePhotoURL;
	}
	public void setProfilePhotoURL(String profilePhotoURL) {
		ProfilePhotoURL = profilePhotoURL;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getMyRating() {
		return MyRating;
	}
	public void setMyRating(int myRating) {
		MyRating = myRating;
	}
	public int getMyVote() {
		return MyVote;
	}
	public void setMyVote(int myVote) {
		MyVote = myVote;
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
	public int getPhotoID() {
		return PhotoID;
	}
	public void setPhotoID(int photoID) {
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
	public int getRatingCount() {
		return RatingCount;
	}
	public void setRatingCount(int ratingCount) {
		RatingCount = ratingCount;
	}
	public String getRatingSum() {
		return RatingSum;
	}
	public void setRatingSum(String ratingSum) {
		RatingSum = ratingSum;
	}
	public int getRatingType() {
		return RatingType;
	}
	public void setRatingType(int ratingType) {
		RatingType = ratingType;
	}
	public String getShareURL() {
		return ShareURL;
	}
	public void setShareURL(String shareURL) {
		ShareURL = shareURL;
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
	public int getUniqueViews() {
		return UniqueViews;
	}
	public void setUniqueViews(int uniqueViews) {
		UniqueViews = uniqueViews;
	}
	public String getUpdateDate() {
		return UpdateDate;
	}
	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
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
