/*
 * Holds a purchase result that Gson parses: credit balance, credits, error code and update date.
 */
package com.ixsarex.getmerated.api.models

import com.google.gson.annotations.SerializedName

/**
 * UpdateDate stays a raw string, and nothing here parses it as a date.
 */
class PurchaseResponse (@SerializedName("CreditBalance") val creditBalance : Int,
                        @SerializedName("Credits") val credits : Int,
                        @SerializedName("ErrorCode") val errorCode : Int,
                        @SerializedName("UpdateDate") val date : String) {

}
