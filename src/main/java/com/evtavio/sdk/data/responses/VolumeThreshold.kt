package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Placement

//this class is internal and is used as a map to map threshold with placement
data class VolumeThreshold(
    val placement: Placement,
    val threshold: Float
)
