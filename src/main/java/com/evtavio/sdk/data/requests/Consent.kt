/*
 * Gson-mapped consent holder: a nullable ccpa string and an optional Gdpr object.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Consent(
    @SerializedName("ccpa")
    var ccpa: String? = null,
    @SerializedName("gdpr")
    var gdpr: Gdpr? = null
)
