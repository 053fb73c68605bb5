/*
 * Builds a SessionConfiguration from a Configuration response, mostly by copying fields one to
 * one. Nested sections are flattened into single fields: request URLs, the frequency cap, labels,
 * regulation flags and MIME types. Header entries become a map, and per-placement volume
 * thresholds become three separate values. The builder keeps no state, so one instance can serve
 * any number of calls.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Configuration

class SessionConfigurationBuilder : ISessionConfigurationBuilder {
    override fun createSessionConfiguration(configuration: Configuration): SessionConfiguration {
        // associate keeps the last value when header keys repeat. find takes the first threshold
        // entry for each placement, and gives null when a placement has no entry. A missing
        // frequencyCap leaves both cap fields null.
        return SessionConfiguration(
            trackingURL = configuration.adRequestUrls.trackingEnabled,
            nonTrackingURL = configuration.adRequestUrls.trackingDisabled,
            errorURL = configuration.errorUrl,
            adReportURL = configuration.adReportUrl,
            headers = configuration.headers.associate { it.key to it.value },
            frequencyCapImpressions = configuration.frequencyCap?.impressions,
            frequencyCapDuration = configuration.frequencyCap?.duration,
            rewardedVolumeThreshold = configuration.volumeThresholds.find { it.placement == Placement.REWARDED }?.threshold,
            skippableVolumeThreshold = configuration.volumeThresholds.find { it.placement == Placement.SKIPPABLE }?.threshold,
            backgroundVolumeThreshold = configuration.volumeThresholds.find { it.placement == Placement.BACKGROUND }?.threshold,
            raiseVolumeNoticeLabel = configuration.labels.raiseVolumeNotice,
            unmuteNoticeLabel = configuration.labels.unmuteNotice,
            raiseVolumeButtonLabel = configuration.labels.raiseVolumeButton,
            closeAdButtonLabel = configuration.labels.closeAdButton,
            reportAdLabel = configuration.labels.reportAd,
            coppaApplies = configuration.regs.coppaApplies,
            requestTimeout = configuration.requestTimeout,
            audioMimeTypes = configuration.mimeTypes.audio,
            bannerMimeTypes = configuration.mimeTypes.companionBanner,
            country = configuration.country,
            gdprApplies = configuration.regs.gdprApplies,
            allowMarkup = configuration.allowMarkup,
            timeUntilSkipAppears = configuration.timeUntilSkipButtonAppears,
            minAdDurationForSkipButtonToAppear = configuration.minAdDurationForSkipButtonToAppear,
            adCache = configuration.adCache,
            maxAds = configuration.maxAds,
            omImpressionDelay = configuration.omImpressionDelay
        )
    }
}
