/*
 * Carries one photo post as Gson maps it to and from capitalized JSON keys: a crop box, the
 * question, description, yes and no vote texts, ways a friend was asked, and share flags.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their keys, for example CropX1 becomes cropTopLeftX and
 * PossessiveAdjective becomes whosPhoto, so renaming a property keeps the JSON format, but editing
 * an annotation changes it.
 */
data class PostPhotoObject (
        @SerializedName("CropWidth") val cropWidth: Int,
        @SerializedName("CropHeight") val cropHeight: Int,
        @SerializedName("CropX1") val cropTopLeftX: Int,
        @SerializedName("CropY1") val cropTopLeftY: Int,
        @SerializedName("PossessiveAdjective") val whosPhoto: String,
        @SerializedName("YesVoteText") val yesVoteText: String,
        @SerializedName("FriendAskedEmail") val isFriendAskedViaEmail: Boolean,
        @SerializedName("IGShare") val isSharedToInstagram: Boolean,
        @SerializedName("Question") val question: String,
        @SerializedName("NoVoteText") val noVoteText: String,
        @SerializedName("Description") val blurb: String,
        @SerializedName("GUID") val guid: String,
        @SerializedName("FriendAskedSMS") val isFriendAskedViaSMS: Boolean,
        @SerializedName("FBShare") val isSharedToFacebook: Boolean,
        @SerializedName("TWShare") val isSharedToTwitter: Boolean,
        @SerializedName("RatingType") val ratingType: Int) {
}
