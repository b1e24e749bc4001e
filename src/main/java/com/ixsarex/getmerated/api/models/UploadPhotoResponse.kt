/*
 * Gson target for an upload reply, reading ErrorCode and NewID into integer properties.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

data class UploadPhotoResponse (
    @SerializedName("ErrorCode") val errorCode: Int,
    @SerializedName("NewID") val newId: Int
)
