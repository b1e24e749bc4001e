/*
 * Holds a photo update request for Gson, which reads and writes each property under the JSON key
 * named in its annotation rather than the Kotlin name.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null and has no default, so all eleven values must be supplied when
 * constructing it in Kotlin.
 */
data class UpdatePhotoObject (
    @SerializedName("PossessiveAdjective") val whosPhoto: String,
    @SerializedName("FBShare") val isSharedToFacebook: Boolean,
    @SerializedName("TWShare") val isSharedToTwitter: Boolean,
    @SerializedName("RatingType") val ratingType: Int,
    @SerializedName("Question") val question: String,
    @SerializedName("FriendAskedSMS") val isFriendAskedViaSMS: Boolean,
    @SerializedName("Description") val blurb: String,
    @SerializedName("IGShare") val isSharedToInstagram: Boolean,
    @SerializedName("FriendAskedEmail") val isFriendAskedViaEmail: Boolean,
    @SerializedName("YesVoteText") val yesVoteText: String,
    @SerializedName("NoVoteText") val noVoteText: String
)
