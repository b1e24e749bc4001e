/*
 * Gson maps two JSON ints, ErrorCode and ScorePoints, onto these fields; a key missing from the
 * input leaves its field at 0.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class ScorePoints {
	@SerializedName("ErrorCode")
	private int errorCode;
	@SerializedName("ScorePoints")
	private int scorePoints;
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public int getScorePoints() {
		return scorePoints;
	}
	public void setScorePoints(int scorePoints) {
		this.scorePoints = scorePoints;
	}
}
