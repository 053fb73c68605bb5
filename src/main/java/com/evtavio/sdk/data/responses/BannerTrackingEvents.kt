/*
 * Holds the lists of tracking strings for a banner's impression and click events.
 */
package com.evtavio.sdk.data.responses

internal data class BannerTrackingEvents(
    val impression: List<String>,
    val click: List<String>
)
