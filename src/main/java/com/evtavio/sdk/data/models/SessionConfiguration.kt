/*
 * Holds the settings one ad session runs with: tracking, error and ad-report endpoints with
 * request headers, frequency-cap and volume-threshold values, notice and button labels, privacy
 * flags, a request timeout, accepted MIME types, skip timing, an optional ad cache and an ad
 * limit.
 */
package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.Country

/**
 * As a data class it compares by field values and offers copy() for changed variants; the nullable
 * caps, thresholds, skip timings, report label, cache and impression delay may be absent, so
 * readers must handle null.
 */
data class SessionConfiguration(
    val trackingURL: String,
    val nonTrackingURL: String,
    val errorURL: String,
    val adReportURL: String,
    val headers: Map<String, String>,

    val frequencyCapImpressions: Int?,
    val frequencyCapDuration: Float?,

    val rewardedVolumeThreshold: Float?,
    val skippableVolumeThreshold: Float?,
    val backgroundVolumeThreshold: Float?,

    val raiseVolumeNoticeLabel: String,
    val unmuteNoticeLabel: String,
    val raiseVolumeButtonLabel: String,
    val closeAdButtonLabel: String,
    val reportAdLabel: String?,

    val coppaApplies: Boolean,
    val requestTimeout: Long,
    val audioMimeTypes: List<String>,
    val bannerMimeTypes: List<String>,
    val country: Country,
    val gdprApplies: Boolean,
    val allowMarkup: Boolean,

    val timeUntilSkipAppears: Long?,
    val minAdDurationForSkipButtonToAppear: Long?,

    val adCache: AdCache?,
    val maxAds: Int,

    val omImpressionDelay: Long?
)
