/*
 * Bundles the fields for one impression request: test and cache flags, ad limit, unit, placement
 * and creative.
 */
package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.Moment

internal data class Impression(
    val test: Boolean,
    val maxAds: Int,
    val cached: Boolean,
    val contentRating: String?,
    val unitId: String,
    val placement: Placement,
    val creative: Creative,
    val moments: Array<Moment>? = null,
)
