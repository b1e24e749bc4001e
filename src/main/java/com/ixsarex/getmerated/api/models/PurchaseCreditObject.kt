/*
 * Pairs a purchase's Data string with its Signature, and either may be null.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

class PurchaseCreditObject(@SerializedName("Data") val data : String?, @SerializedName("Signature") val signature : String?) {
}
