/*
 * Wraps one optional session id, null by default, which Gson writes under the key id.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class Session(
    @SerializedName("id")
    var id: String? = null
)
