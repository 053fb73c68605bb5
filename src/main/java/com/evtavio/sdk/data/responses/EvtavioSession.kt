/*
 * Gson-mapped session response that carries only the id from JSON key "id".
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtavioSession(
    @SerializedName("id") val id: String,
)
