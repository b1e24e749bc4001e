/*
 * Holds a version reply that Gson maps from the keys ForceUpdateVersion, Message and Version. All
 * three are Strings stored as given, so ordering versions means callers must parse and compare
 * them.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class VersionObject {
	@SerializedName("ForceUpdateVersion")
	private String mForceUpdateVersion;
	@SerializedName("Message")
	private String mMessage;
	@SerializedName("Version")
	private String mVersion;
	public String getForceUpdateVersion() {
		return mForceUpdateVersion;
	}
	public void setForceUpdateVersion(String mForceUpdateVersion) {
		this.mForceUpdateVersion = mForceUpdateVersion;
	}
	public String getMessage() {
		return mMessage;
	}
	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	
	
}
