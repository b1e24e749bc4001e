/*
 * Gson-mapped upload body pairing a GUID with image data carried as a string.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

data class UploadPhotoObject (
    @SerializedName("GUID") val guid: String,
    @SerializedName("FileStream") val imageStream: String
)
