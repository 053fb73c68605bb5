/*
 * Immutable data holder for a configuration response, grouping request URLs, headers, limits,
 * country ad data, labels and feature flags into one value.
 */
package com.evtavio.sdk.data.responses

/**
 * Five fields are nullable and may be absent, so callers must handle null; the lists and all other
 * fields are non-null.
 */
data class Configuration(
    val adRequestUrls: AdRequestUrls,
    val errorUrl: String,
    val adReportUrl: String,
    val headers: List<Header>,
    val requestTimeout: Long,
    val maxAds: Int,
    val frequencyCap: FrequencyCap?,
    val volumeThresholds: List<VolumeThreshold>,
    val mimeTypes: MimeTypes,
    val regs: ResponseRegs,
    val country: Country,
    val labels: Labels,
    val features: List<Feature>,
    val allowMarkup: Boolean,
    val timeUntilSkipButtonAppears: Long?,
    val minAdDurationForSkipButtonToAppear: Long?,
    val adCache: AdCache?,
    val omImpressionDelay: Long?,
)
