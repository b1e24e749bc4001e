/*
 * Holds the integer Gson reads from the JSON key ErrorCode.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

class FollowUnfollowResponse (@SerializedName("ErrorCode") var errorCode: Int)
