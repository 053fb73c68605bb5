/*
 * Gson fills these nullable estimate fields from the JSON keys revenue, cpm and currency.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Estimation(
    @SerializedName("revenue") var estimatedRevenue: Float? = null,
    @SerializedName("cpm") var estimatedCpm: Float? = null,
    @SerializedName("currency") var currency: String? = null
)
