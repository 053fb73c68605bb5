/*
 * Gson-mapped nullable type and id strings, both defaulting to null.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class AdvertisingId(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("id")
    var id: String? = null
)
