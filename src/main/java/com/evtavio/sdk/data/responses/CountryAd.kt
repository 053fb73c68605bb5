/*
 * Immutable record linking one placement to its availability flag and eCPM price.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Placement

data class CountryAd(
    val placement: Placement,
    val available: Boolean,
    val ecpm: ECPM
)
