/*
 * Gson fills redirectToken from the JSON key redirect_token, whose name differs from the
 * property's.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class RedirectTokenResponse(
    @SerializedName("redirect_token")
    var redirectToken: String
)
