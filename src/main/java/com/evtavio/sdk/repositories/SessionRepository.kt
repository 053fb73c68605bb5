package com.evtavio.sdk.repositories

import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Country
import com.evtavio.sdk.utility.ApplicationUtility
import com.evtavio.sdk.utility.SharedPreferencesUtility

/**
 * Holds the current session ID and exposes the session configuration
 * stored in [SharedPreferencesUtility].
 */
class SessionRepository(private val sharedPreferencesUtility: SharedPreferencesUtility) {
    /**
     * Holds this placeholder until a caller assigns an ID. Nothing in this class ever sets it.
     */
    var sessionId: String = "SESSION_ID_NOT_AVAILABLE"

    /**
     * Updates persisted remote-controlled configuration values for the active session.
     */
    fun updateConfiguration(newConfig: SessionConfiguration) =
        sharedPreferencesUtility.setSessionConfiguration(newConfig)

    fun revertToDefaultConfigurationForCriticalValues() =
        sharedPreferencesUtility.revertToDefaultConfigurationForCriticalValues()

    /**
     * Each getter reads the stored configuration on every access, so values written by
     * updateConfiguration show up on the next read.
     */
    val gdprApplies: Boolean
        get() = sharedPreferencesUtility.gdprApplies

    val coppaApplies: Boolean
        get() = sharedPreferencesUtility.coppaApplies

    val allowMarkup: Boolean
        get() = sharedPreferencesUtility.allowMarkup

    val requestTimeout: Long
        get() = sharedPreferencesUtility.requestTimeout

    fun omImpressionDelay(): Long = sharedPreferencesUtility.omImpressionDelay

    val headers: Map<String, String>
        get() = sharedPreferencesUtility.headers

    val skippableVolumeThreshold: Float
        get() = sharedPreferencesUtility.skippableVolumeThreshold

    val rewardedVolumeThreshold: Float
        get() = sharedPreferencesUtility.rewardedVolumeThreshold

    val backgroundVolumeThreshold: Float
        get() = sharedPreferencesUtility.backgroundVolumeThreshold

    val audioMimeTypes: List<String>
        get() = sharedPreferencesUtility.audioMimeTypes

    val bannerMimeTypes: List<String>
        get() = sharedPreferencesUtility.bannerMimeTypes

    /**
     * The frequency cap values are nullable. FrequencyCapService treats null or non-positive
     * values as a disabled cap.
     */
    val frequencyCapImpressions: Int?
        get() = sharedPreferencesUtility.frequencyCapImpressions

    val frequencyCapDuration: Float?
        get() = sharedPreferencesUtility.frequencyCapDuration

    val adCacheInterval: Double?
        get() = sharedPreferencesUtility.adCacheInterval

    val maxAdCacheAttempts: Int?
        get() = sharedPreferencesUtility.maxAdCacheAttempts

    val adCacheMaxImpressions: Int?
        get() = sharedPreferencesUtility.adCacheMaxImpressions

    /**
     * Null when the stored configuration has no cached ad units. Unlike the MIME type lists, this
     * does not fall back to a list.
     */
    val cachedAdUnits: List<String>?
        get() = sharedPreferencesUtility.cachedAdUnits

    val trackingURL: String
        get() = sharedPreferencesUtility.trackingURL

    val nonTrackingURL: String
        get() = sharedPreferencesUtility.nonTrackingURL

    val errorURL: String
        get() = sharedPreferencesUtility.errorURL

    val adReportURL: String
        get() = sharedPreferencesUtility.adReportURL

    val country: Country?
        get() = sharedPreferencesUtility.country

    val reportAdButtonLabel: String
        get() = sharedPreferencesUtility.reportAdButtonLabel

    val timeUntilSkipAppears: Long
        get() = sharedPreferencesUtility.timeUntilSkipAppears

    val closeAdButtonLabel: String
        get() = sharedPreferencesUtility.closeAdButtonLabel

    val maxAds: Int
        get() = sharedPreferencesUtility.maxAds

    val unmuteNoticeLabel: String
        get() = sharedPreferencesUtility.unmuteNoticeLabel

    val raiseVolumeNoticeLabel: String
        get() = sharedPreferencesUtility.raiseVolumeNoticeLabel

    val raiseVolumeButtonLabel: String
        get() = sharedPreferencesUtility.raiseVolumeButtonLabel

    val minAdDurationForSkipButtonToAppear: Long
        get() = sharedPreferencesUtility.minAdDurationForSkipButtonToAppear

    /**
     * Splits the stored URL anew on every read. Base and path are separate reads, so a
     * configuration update between them can pair halves of different URLs.
     */
    val baseTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).first

    val pathTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.trackingURL).second

    val baseNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).first

    val pathNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.nonTrackingURL).second
}
