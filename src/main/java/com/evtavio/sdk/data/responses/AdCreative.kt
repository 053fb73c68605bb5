/*
 * Carries one creative's media URL, MIME type, duration, tracking strings and an optional
 * companion banner, which defaults to null.
 */
package com.evtavio.sdk.data.responses

internal data class AdCreative(
    val url: String,
    val mimeType: String,
    val duration: Float,
    val trackingEvents: AudioTrackingEvents,
    val companionBanner: AdCompanionBanner? = null
)
