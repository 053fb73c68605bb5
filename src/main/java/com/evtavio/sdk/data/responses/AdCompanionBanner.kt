/*
 * Module-internal companion banner whose URLs, MIME type and markup may be null while size and
 * tracking events must be present.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.requests.Size

/**
 * Size comes from the requests package, so requests and responses share one type.
 */
internal data class AdCompanionBanner(
    val url: String?,
    val clickthroughUrl: String?,
    val mimeType: String?,
    val size: Size,
    val trackingEvents: BannerTrackingEvents,
    val markup: String?)
