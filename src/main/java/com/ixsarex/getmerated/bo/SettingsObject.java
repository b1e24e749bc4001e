/*
 * Holds application settings that Gson reads from JSON, with each field bound to the key in its
 * @SerializedName: texts for asking a friend by email or SMS, Facebook sharing fields, score point
 * rewards, a chat timer, a force-logout flag, a web URL and a list of products. The nested
 * SettingsProducts type describes each list entry by its description texts, price and product ID,
 * all as Strings. Accessors store and return values unchanged.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingsObject {

	@SerializedName("AskFriendEmailBodyText")
	private String mAskFriendEmailBodyText;
	@SerializedName("AskFriendEmailSubjectText")
	private String mAskFriendEmailSubjectText;
	@SerializedName("AskFriendSMSText")
	private String mAskFriendSMSText;
	/**
	 * Score point rewards are plain ints with no range check; a missing key leaves 0.
	 */
	@SerializedName("AskFriendScorePoints")
	private int mAskFriendScorePoints;
	@SerializedName("ChatTimer")
	private int mChatTimer;
	@SerializedName("FacebookCaption")
	private String mFacebookCaption;
	@SerializedName("FacebookDescription")
	private String mFacebookDescription;
	@SerializedName("FacebookImage")
	private String mFacebookImage;
	/**
	 * An int code with no meanings defined in this class; callers decide how each value is
	 * handled.
	 */
	@SerializedName("FacebookInviteType")
	private int mFacebookInviteType;
	@SerializedName("FacebookName")
	private String mFacebookName;
	@SerializedName("FacebookRequestMessage")
	private String mFacebookRequestMessage;
	@SerializedName("FacebookScope")
	private String mFacebookScope;
	/**
	 * Defaults to false when the JSON omits ForceLogout, so a missing key reads as no forced
	 * logout.
	 */
	@SerializedName("ForceLogout")
	private boolean mForceLogout;
	@SerializedName("InviteScorePoints")
	private int mInviteScorePoints;
	/**
	 * Null when the JSON has no Products key or a JSON null there, so callers must check before
	 * iterating; an empty JSON array gives an empty list instead.
	 */
	@SerializedName("Products")
	private List<SettingsProducts> mProducts;
	@SerializedName("WebURL")
	private String mWebURL;
	
	public String getAskFriendEmailBodyText() {
		return mAskFriendEmailBodyText;
	}
	public void setAskFriendEmailBodyText(String mAskFriendEmailBodyText) {
		this.mAskFriendEmailBodyText = mAskFriendEmailBodyText;
	}
	public String getAskFriendEmailSubjectText() {
		return mAskFriendEmailSubjectText;
	}
	public void setAskFriendEmailSubjectText(String mAskFriendEmailSubjectText) {
		this.mAskFriendEmailSubjectText = mAskFriendEmailSubjectText;
	}
	public String getAskFriendSMSText() {
		return mAskFriendSMSText;
	}
	public void setAskFriendSMSText(String mAskFriendSMSText) {
		this.mAskFriendSMSText = mAskFriendSMSText;
	}
	public int getAskFriendScorePoints() {
		return mAskFriendScorePoints;
	}
	public void setAskFriendScorePoints(int mAskFriendScorePoints) {
		this.mAskFriendScorePoints = mAskFriendScorePoints;
	}
	public int getChatTimer() {
		return mChatTimer;
	}
	public void setChatTimer(int mChatTimer) {
		this.mChatTimer = mChatTimer;
	}
	public String getFacebookCaption() {
		return mFacebookCaption;
	}
	public void setFacebookCaption(String mFacebookCaption) {
		this.mFacebookCaption = mFacebookCaption;
	}
	public String getFacebookDescription() {
		return mFacebookDescription;
	}
	public void setFacebookDescription(String mFacebookDescription) {
		this.mFacebookDescription = mFacebookDescription;
	}
	public String getFacebookImage() {
		return mFacebookImage;
	}
	public void setFacebookImage(String mFacebookImage) {
		this.mFacebookImage = mFacebookImage;
	}
	public int getFacebookInviteType() {
		return mFacebookInviteType;
	}
	public void setFacebookInviteType(int mFacebookInviteType) {
		this.mFacebookInviteType = mFacebookInviteType;
	}
	public String getFacebookName() {
		return mFacebookName;
	}
	public void setFacebookName(String mFacebookName) {
		this.mFacebookName = mFacebookName;
	}
	public String getFacebookRequestMessage() {
		return mFacebookRequestMessage;
	}
	public void setFacebookRequestMessage(String mFacebookRequestMessage) {
		this.mFacebookRequestMessage = mFacebookRequestMessage;
	}
	public String getFacebookScope() {
		return mFacebookScope;
	}
	public void setFacebookScope(String mFacebookScope) {
		this.mFacebookScope = mFacebookScope;
	}
	public boolean isForceLogout() {
		return mForceLogout;
	}
	public void setForceLogout(boolean mForceLogout) {
		this.mForceLogout = mForceLogout;
	}
	public int getInviteScorePoints() {
		return mInviteScorePoints;
	}
	public void setInviteScorePoints(int mInviteScorePoints) {
		this.mInviteScorePoints = mInviteScorePoints;
	}
	public String getWebURL() {
		return mWebURL;
	}
	public void setWebURL(String mWebURL) {
		this.mWebURL = mWebURL;
	}
	/**
	 * Returns the stored list itself rather than a copy, so changes a caller makes show up in this
	 * object.
	 */
	public List<SettingsProducts> getProducts() {
		return mProducts;
	}
	public void setProducts(List<SettingsProducts> mProducts) {
		this.mProducts = mProducts;
	}
	
	/**
	 * Public but non-static, so outside code must create one through an existing SettingsObject,
	 * as in outer.new SettingsProducts(), and each entry keeps a hidden reference to its enclosing
	 * object.
	 */
	public class SettingsProducts
	{
		@SerializedName("Desc")
		private String mDesc;
		@SerializedName("FullDesc")
		private String mFullDesc;
		/**
		 * Price is text, so any currency symbol or formatting in the input is kept as sent, and
		 * arithmetic needs parsing first.
		 */
		@SerializedName("Price")
		private String mPrice;
		@SerializedName("ProductID")
		private String mProductID;
		
		public String getDesc() {
			return mDesc;
		}
		public void setDesc(String mDesc) {
			this.mDesc = mDesc;
		}
		public String getProductID() {
			return mProductID;
		}
		public void setProductID(String mProductID) {
			this.mProductID = mProductID;
		}
		public String getFullDesc() {
			return mFullDesc;
		}
		/**
		 * These two setters assign without this. because their parameter names differ from the
		 * m-prefixed fields; reusing the field name as the parameter would make the assignment a
		 * no-op.
		 */
		public void setFullDesc(String fullDesc) {
			mFullDesc = fullDesc;
		}
		public String getPrice() {
			return mPrice;
		}
		public void setPrice(String price) {
			mPrice = price;
		}
	}
	
	
}
