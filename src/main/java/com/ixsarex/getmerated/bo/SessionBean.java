/*
 * Receives a session reply through Gson, with each @SerializedName key filling one field: session
 * identifier, password and secure key, an error code, a double latitude and longitude, and a
 * nested AppSettings object of five int timing values. Getters and setters only pass values
 * through. Keys missing from the JSON leave numbers at 0 and references at null, so getAppSettings
 * can return null.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class SessionBean {

	/**
	 * The field uses the private nested type below, so code outside SessionBean cannot name that
	 * type, even though the getter and setter are public.
	 */
	@SerializedName("AppSettings")
	private ApplicationSettings mAppSettings;
	@SerializedName("ErrorCode")
	private int mErrorCode;
	/**
	 * Coordinates here are doubles, so an absent key gives 0.0 rather than null, and that cannot
	 * be told apart from a real zero position.
	 */
	@SerializedName("Latitude")
	private double mLatitude;
	@SerializedName("Longitude")
	private double mLongitude;
	@SerializedName("SecureKey")
	private String mSecureKey;
	@SerializedName("SessionID")
	private String mSessionID;
	@SerializedName("SessionPassword")
	private String mSessionPassword;
	
	public ApplicationSettings getAppSettings() {
		return mAppSettings;
	}
	public void setAppSettings(ApplicationSettings mAppSettings) {
		this.mAppSettings = mAppSettings;
	}
	public int getErrorCode() {
		return mErrorCode;
	}
	public void setErrorCode(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}
	public double getLatitude() {
		return mLatitude;
	}
	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	public double getLongitude() {
		return mLongitude;
	}
	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}
	public String getSecureKey() {
		return mSecureKey;
	}
	public void setSecureKey(String mSecureKey) {
		this.mSecureKey = mSecureKey;
	}
	public String getSessionID() {
		return mSessionID;
	}
	public void setSessionID(String mSessionID) {
		this.mSessionID = mSessionID;
	}
	public String getSessionPassword() {
		return mSessionPassword;
	}
	public void setSessionPassword(String mSessionPassword) {
		this.mSessionPassword = mSessionPassword;
	}
	
	/**
	 * A non-static inner class, so each instance is tied to an enclosing SessionBean; the five
	 * ints are timer and delay settings whose units this code does not fix.
	 */
	private class ApplicationSettings
	{
		@SerializedName("LiveActivityFeedDelay")
		private int mLiveActivityFeedDelay;
		@SerializedName("LiveActivityFeedTimer")
		private int mLiveActivityFeedTimer;
		@SerializedName("LivePhotoFeedDelay")
		private int mLivePhotoFeedDelay;
		@SerializedName("LivePhotoFeedTimer")
		private int mLivePhotoFeedTimer;
		@SerializedName("NotificationTimer")
		private int mNotificationTimer;
		
		public int getLiveActivityFeedDelay() {
			return mLiveActivityFeedDelay;
		}
		public void setLiveActivityFeedDelay(int mLiveActivityFeedDelay) {
			this.mLiveActivityFeedDelay = mLiveActivityFeedDelay;
		}
		public int getLiveActivityFeedTimer() {
			return mLiveActivityFeedTimer;
		}
		public void setLiveActivityFeedTimer(int mLiveActivityFeedTimer) {
			this.mLiveActivityFeedTimer = mLiveActivityFeedTimer;
		}
		public int getLivePhotoFeedDelay() {
			return mLivePhotoFeedDelay;
		}
		public void setLivePhotoFeedDelay(int mLivePhotoFeedDelay) {
			this.mLivePhotoFeedDelay = mLivePhotoFeedDelay;
		}
		public int getLivePhotoFeedTimer() {
			return mLivePhotoFeedTimer;
		}
		public void setLivePhotoFeedTimer(int mLivePhotoFeedTimer) {
			this.mLivePhotoFeedTimer = mLivePhotoFeedTimer;
		}
		public int getNotificationTimer() {
			return mNotificationTimer;
		}
		public void setNotificationTimer(int mNotificationTimer) {
			this.mNotificationTimer = mNotificationTimer;
		}
		
	}
	
}
