/*
 * Gson-mapped response with required fill, ads and estimation fields; ads reads the JSON key geo.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdsCheckResponse(
    @SerializedName("fill")
    var fill: Boolean,
    @SerializedName("geo")
    var ads: String,
    @SerializedName("estimation")
    var estimation: Estimation
)
