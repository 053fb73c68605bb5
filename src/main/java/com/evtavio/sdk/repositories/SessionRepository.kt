/*
 * Reads the current session's remote configuration on demand: each property calls into
 * SharedPreferencesUtility on every access, and no copy is held here. A value read after
 * updateConfiguration therefore already reflects the new configuration. The only state kept in
 * memory is sessionId. Services such as FrequencyCapService and VolumeService read their
 * thresholds through this class at the moment they use them.
 */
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
     * Kept only in memory and never written to preferences; it holds the placeholder text until a
     * caller assigns an ID.
     */
    var sessionId: String = "SESSION_ID_NOT_AVAILABLE"

    /**
     * Updates persisted remote-controlled configuration values for the active session.
     */
    fun updateConfiguration(newConfig: SessionConfiguration) =
        sharedPreferencesUtility.setSessionConfiguration(newConfig)

    /**
     * Delegates entirely to SharedPreferencesUtility, which decides which stored values are reset;
     * the properties below pick up the result on their next read.
     */
    fun revertToDefaultConfigurationForCriticalValues() =
        sharedPreferencesUtility.revertToDefaultConfigurationForCriticalValues()

    /**
     * Each getter below reads storage again on every access, so two reads of one property can
     * differ if the configuration is updated between them.
     */
    val gdprApplies: Boolean
        get() = sharedPreferencesUtility.getGdprApplies()

    val coppaApplies: Boolean
        get() = sharedPreferencesUtility.getCoppaApplies()

    val allowMarkup: Boolean
        get() = sharedPreferencesUtility.getAllowMarkup()

    val requestTimeout: Long
        get() = sharedPreferencesUtility.getRequestTimeout()

    fun omImpressionDelay(): Long = sharedPreferencesUtility.getOmImpressionDelay()

    val headers: Map<String, String>
        get() = sharedPreferencesUtility.getHeaders()

    val skippableVolumeThreshold: Float
        get() = sharedPreferencesUtility.getSkippableVolumeThreshold()

    val rewardedVolumeThreshold: Float
        get() = sharedPreferencesUtility.getRewardedVolumeThreshold()

    val backgroundVolumeThreshold: Float
        get() = sharedPreferencesUtility.getBackgroundVolumeThreshold()

    val audioMimeTypes: List<String>
        get() = sharedPreferencesUtility.getAudioMimeTypes()

    val bannerMimeTypes: List<String>
        get() = sharedPreferencesUtility.getBannerMimeTypes()

    /**
     * The frequency-cap pair is nullable; FrequencyCapService counts impressions only when both
     * values are present and greater than zero.
     */
    val frequencyCapImpressions: Int?
        get() = sharedPreferencesUtility.getFrequencyCapImpressions()

    val frequencyCapDuration: Float?
        get() = sharedPreferencesUtility.getFrequencyCapDuration()

    val adCacheInterval: Double?
        get() = sharedPreferencesUtility.getAdCacheInterval()

    val maxAdCacheAttempts: Int?
        get() = sharedPreferencesUtility.getMaxAdCacheAttempts()

    val adCacheMaxImpressions: Int?
        get() = sharedPreferencesUtility.getAdCacheMaxImpressions()

    val cachedAdUnits: List<String>?
        get() = sharedPreferencesUtility.getCachedAdUnits()

    val trackingURL: String
        get() = sharedPreferencesUtility.getTrackingURL()

    val nonTrackingURL: String
        get() = sharedPreferencesUtility.getNonTrackingURL()

    val errorURL: String
        get() = sharedPreferencesUtility.getErrorURL()

    val adReportURL: String
        get() = sharedPreferencesUtility.getAdReportURL()

    val country: Country?
        get() = sharedPreferencesUtility.getCountry()

    val reportAdButtonLabel: String
        get() = sharedPreferencesUtility.getReportAdButtonLabel()

    val timeUntilSkipAppears: Long
        get() = sharedPreferencesUtility.getTimeUntilSkipAppears()
    /**
     * The property above compiles to a JVM getter named getTimeUntilSkipAppears, which would clash
     * with this function's signature. The JVM name timeUntilSkipAppearsValue lets both exist, and
     * both return the same stored value.
     */
    @JvmName("timeUntilSkipAppearsValue")
    fun getTimeUntilSkipAppears(): Long = timeUntilSkipAppears

    val closeAdButtonLabel: String
        get() = sharedPreferencesUtility.getCloseAdButtonLabel()

    val maxAds: Int
        get() = sharedPreferencesUtility.getMaxAds()

    val unmuteNoticeLabel: String
        get() = sharedPreferencesUtility.getUnmuteNoticeLabel()

    val raiseVolumeNoticeLabel: String
        get() = sharedPreferencesUtility.getRaiseVolumeNoticeLabel()

    val raiseVolumeButtonLabel: String
        get() = sharedPreferencesUtility.getRaiseVolumeButtonLabel()

    val minAdDurationForSkipButtonToAppear: Long
        get() = sharedPreferencesUtility.getMinAdDurationForSkipButtonToAppear()

    /**
     * Base and path properties take the first and second elements of the pair from splitURL. Each
     * property reads and splits the URL on its own, so a base and a path read across a
     * configuration update can come from different URLs.
     */
    val baseTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.getTrackingURL()).first

    val pathTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.getTrackingURL()).second

    val baseNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.getNonTrackingURL()).first

    val pathNonTrackingURL: String
        get() = ApplicationUtility.splitURL(sharedPreferencesUtility.getNonTrackingURL()).second
}
