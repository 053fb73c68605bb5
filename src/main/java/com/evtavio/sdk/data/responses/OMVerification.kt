/*
 * Holds a vendor, a resource and an optional parameters string, which Gson reads from JSON keys of
 * the same names.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

class OMVerification(
    @SerializedName("vendor") var vendor: String,
    @SerializedName("resource") var resource: String,
    @SerializedName("parameters") var parameters: String?
)
