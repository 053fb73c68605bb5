/*
 * Gson-mapped wrapper whose nullable ad field starts as a new Ad().
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtavioAd(
    @SerializedName("ad")
    var ad: Ad? = Ad()
)
