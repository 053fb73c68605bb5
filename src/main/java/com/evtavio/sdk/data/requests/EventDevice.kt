/*
 * Carries audio state, and SerializedName fixes the JSON keys as silent and volume.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class EventDevice(
    @SerializedName("silent")
    var silent: Boolean,

    @SerializedName("volume")
    var volume: Float
)
