/*
 * An open base class holding an ad's id, its duration and an optional companion banner, which is
 * null by default.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.CompanionBanner

internal open class AudioAd(
    val duration: Float,
    val id: String,
    val companionBanner: CompanionBanner? = null
)
