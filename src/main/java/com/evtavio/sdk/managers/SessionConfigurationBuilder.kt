package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Configuration

/**
 * Maps the server configuration onto a session configuration without validation. Null optional
 * inputs stay null.
 */
class SessionConfigurationBuilder : ISessionConfigurationBuilder {
    override fun createSessionConfiguration(configuration: Configuration): SessionConfiguration {
        // A missing frequencyCap leaves both cap fields null. Each placement takes the first
        // matching threshold, or null if that placement is absent. Duplicate header keys keep the
        // last value.
        return SessionConfiguration(
            trackingEnabled = configuration.adRequestUrls.trackingEnabled,
            trackingDisabled = configuration.adRequestUrls.trackingDisabled,
            errorURL = configuration.errorUrl,
            reportURL = configuration.adReportUrl,
            headers = configuration.headers.associate { it.key to it.value },
            frequencyCap = configuration.frequencyCap?.impressions,
            frequencyCapDuration = configuration.frequencyCap?.duration,
            rewardedThreshold = configuration.volumeThresholds.find { it.placement == Placement.REWARDED }?.threshold,
            skippableThreshold = configuration.volumeThresholds.find { it.placement == Placement.SKIPPABLE }?.threshold,
            backgroundThreshold = configuration.volumeThresholds.find { it.placement == Placement.BACKGROUND }?.threshold,
            raiseVolumeNotice = configuration.labels.raiseVolumeNotice,
            unmuteNotice = configuration.labels.unmuteNotice,
            raiseVolumeButton = configuration.labels.raiseVolumeButton,
            closeAdButton = configuration.labels.closeAdButton,
            reportAdButton = configuration.labels.reportAd,
            coppaApplies = configuration.regs.coppaApplies,
            requestTimeout = configuration.requestTimeout,
            audioMimeTypes = configuration.mimeTypes.audio,
            companionBannerMimeTypes = configuration.mimeTypes.companionBanner,
            country = configuration.country,
            gdprApplies = configuration.regs.gdprApplies,
            allowMarkup = configuration.allowMarkup,
            timeUntilSkipButtonAppears = configuration.timeUntilSkipButtonAppears,
            minAdDurationForSkipButtonToAppear = configuration.minAdDurationForSkipButtonToAppear,
            playedAdCacheCapacity = configuration.adCache,
            maxAds = configuration.maxAds,
            omImpressionDelay = configuration.omImpressionDelay
        )
    }
}
