/*
 * Stores a session configuration in one private SharedPreferences file and reads each setting back
 * with a fallback. setSessionConfiguration flattens the configuration into typed entries and
 * writes lists, maps and the country as Gson JSON text. Every nullable value goes through the set
 * helpers, which store a sentinel in place of null. The getSharedPreferencesNullable readers turn
 * that sentinel back into null and also return null when a read throws. The public getters then
 * either pass that null on or replace it with a default.
 * revertToDefaultConfigurationForCriticalValues resets the frequency-capping and ad-cache keys to
 * the sentinel and marks every stored country ad as available again.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Country
import com.evtavio.sdk.interfaces.utility.ISharedPreferencesUtility
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Holds only the Context, and every read or write reopens the preference file by name, so
 * instances built on the same app see the same stored values.
 */
class SharedPreferencesUtility(private val context: Context) : ISharedPreferencesUtility  {

    /**
     * Name of the preference file; pointing it at another name makes every getter find nothing and
     * fall back to its default.
     */
    private var evtavioPreferencesKey = "EVTAVIO_PREFERENCES"

    /**
     * These strings are the names on disk; renaming one leaves the old value orphaned, and its
     * getter returns the default until setSessionConfiguration runs again.
     */
    private val TRACKING_URL_KEY = "tracking_url"
    private val NON_TRACKING_URL_KEY = "non_tracking_url"
    private val ERROR_URL_KEY = "error_url"
    private val AD_REPORT_URL_KEY = "ad_report_url"
    private val HEADERS_KEY = "headers"
    private val FREQUENCY_CAP_IMPRESSIONS_KEY = "frequency_cap_impressions"
    private val FREQUENCY_CAP_DURATION_KEY = "frequency_cap_duration"
    private val REWARDED_VOLUME_THRESHOLD_KEY = "rewarded_volume_threshold"
    private val SKIPPABLE_VOLUME_THRESHOLD_KEY = "skippable_volume_threshold"
    private val BACKGROUND_VOLUME_THRESHOLD_KEY = "background_volume_threshold"
    private val RAISE_VOLUME_NOTICE_LABEL_KEY = "raise_volume_notice_label"
    private val UNMUTE_NOTICE_LABEL_KEY = "unmute_notice_label"
    private val RAISE_VOLUME_BUTTON_LABEL_KEY = "raise_volume_button_label"
    private val CLOSE_AD_BUTTON_LABEL_KEY = "close_ad_button_label"
    private val REPORT_AD_BUTTON_LABEL_KEY = "report_ad_button"
    private val COPPA_APPLIES_KEY = "coppa_applies"
    private val GDPR_APPLIES_KEY = "gdpr_applies"
    private val REQUEST_TIMEOUT_KEY = "request_timeout"
    private val AUDIO_MIME_TYPES_KEY = "audio_mime_types"
    private val BANNER_MIME_TYPES_KEY = "banner_mime_types"
    private val COUNTRY_KEY = "country"
    private val ALLOW_MARKUP_KEY = "allow_markup"
    private val TIME_UNTIL_SKIP_APPEARS_KEY = "time_until_skip_button_appears"
    private val MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY = "min_ad_duration_for_skip_button_to_appear"
    private val MAX_AD_CACHE_ATTEMPTS_KEY = "max_ad_cache_attempts"
    private val CACHED_AD_UNITS_KEY = "cached_ad_units"
    private val AD_CACHE_INTERVAL_KEY = "ad_cache_interval"
    private val AD_CACHE_MAX_IMPRESSIONS_KEY = "ad_cache_max_impressions"
    private val MAX_ADS_KEY = "max_ads"
    private val OPEN_MEASUREMENT_IMPRESSION_DELAY = "open_measurement_impression_delay"

    /**
     * Fallbacks for keys that were never written; the two booleans go straight into getBoolean and
     * never pass through a sentinel.
     */
    private var DEFAULT_GDPR_APPLIES = false
    private var DEFAULT_COPPA_APPLIES = false
    private var DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR : Long = 0
    private var DEFAULT_BACKGROUND_VOLUME_THRESHOLD: Float = 0.0F

    // Sentinel values stored in place of null
    private val DEFAULT_NULLABLE_INT = -197
    /**
     * Because these values stand for null, a real -197 written through a set helper reads back as
     * null, and the text "null string" cannot be kept as a real label or URL.
     */
    private val DEFAULT_NULLABLE_FLOAT = -197F
    private val DEFAULT_NULLABLE_LONG: Long = -197
    private val DEFAULT_NULLABLE_STRING = "null string"
    private val DEFAULT_NULLABLE_LIST = "[]"

    private val DEFAULT_TRACKING_URL: String = "https://ads.tracking-host.example/v1/aaf/requests"
    private val DEFAULT_NON_TRACKING_URL: String = "https://ads.plain-host.example/v1/aaf/requests"
    private val DEFAULT_ERROR_URL: String = "https://errors.plain-host.example/v1/errors"
    private val DEFAULT_AD_REPORT_URL: String = "https://report.ad-host.example/?id={{AD_ID}}"
    private val DEFAULT_HEADERS: String = "{}"
    private val DEFAULT_REWARDED_VOLUME_THRESHOLD: Float = 0.3F
    private val DEFAULT_SKIPPABLE_VOLUME_THRESHOLD: Float = 0.1F
    private val DEFAULT_RAISE_VOLUME_NOTICE_LABEL: String = "Raise volume to earn your reward"
    private val DEFAULT_UNMUTE_NOTICE_LABEL: String = "Unmute phone to earn your reward"
    private val DEFAULT_RAISE_VOLUME_BUTTON_LABEL: String = "Turn Up Volume"
    private val DEFAULT_CLOSE_AD_BUTTON_LABEL: String = "Stop Ad"
    private val DEFAULT_REPORT_AD_BUTTON_LABEL: String = "Report Ad"
    private val DEFAULT_REQUEST_TIMEOUT: Long = 7
    /**
     * Kept as JSON array text so the same Gson parse in getAudioMimeTypes and getBannerMimeTypes
     * handles both the default and a stored value.
     */
    private val DEFAULT_AUDIO_MIME_TYPES: String = """["audio/mpeg","audio/wav","audio/ogg"]"""
    private val DEFAULT_BANNER_MIME_TYPES: String = """["image/jpeg","image/png", "image/gif"]"""
    private val DEFAULT_TIME_UNTIL_SKIP_APPEARS: Long = 5000
    /**
     * These defaults equal the sentinel, so a key that was never written reads as null, the same
     * as a cleared one: on a fresh file getInt returns -197, matches DEFAULT_NULLABLE_INT and the
     * reader gives null.
     */
    private val DEFAULT_MAX_AD_CACHE_ATTEMPTS: Int = DEFAULT_NULLABLE_INT
    private val DEFAULT_CACHED_AD_UNITS: String = "[]"
    private val DEFAULT_AD_CACHE_INTERVAL: Float = DEFAULT_NULLABLE_FLOAT
    private val DEFAULT_AD_CACHE_MAX_IMPRESSIONS: Int = DEFAULT_NULLABLE_INT
    private val DEFAULT_MAX_ADS: Int = 1
    private val DEFAULT_FREQUENCY_CAP_IMPRESSIONS: Int = DEFAULT_NULLABLE_INT
    private val DEFAULT_FREQUENCY_CAP_DURATION: Float = DEFAULT_NULLABLE_FLOAT
    private val DEFAULT_ALLOW_MARKUP: Boolean = true
    private val DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY: Long = 400

    /**
     * Android keeps one SharedPreferences object per file name in the process, so a value applied
     * by one helper is visible to the next read at once.
     */
    private fun getPreferenceInstance(): SharedPreferences {
        return context.getSharedPreferences(evtavioPreferencesKey, Context.MODE_PRIVATE)
    }

    /**
     * resetCountryAdAvailability reads the stored country before rewriting it, and the three steps
     * touch separate keys, so their order among themselves does not change the result.
     */
    override fun revertToDefaultConfigurationForCriticalValues() {
        resetFrequencyCapping()
        resetCountryAdAvailability()
        resetAdCachingConfiguration()
    }

    /**
     * After this runs, the cache-attempt, interval and max-impression getters return null, and
     * getCachedAdUnits also returns null because the string sentinel becomes null before the Gson
     * parse.
     */
    private fun resetAdCachingConfiguration() {
        setSharedPreferencesInt(MAX_AD_CACHE_ATTEMPTS_KEY, null)
        setSharedPreferencesFloat(AD_CACHE_INTERVAL_KEY, null)
        setSharedPreferencesString(CACHED_AD_UNITS_KEY, null)
        setSharedPreferencesInt(AD_CACHE_MAX_IMPRESSIONS_KEY, null)
    }

    /**
     * Does nothing when no country is stored. Otherwise it keeps the code, copies each ad with
     * available set to true and writes the JSON back. For example, two ads with available false
     * and true both come back true.
     */
    private fun resetCountryAdAvailability() {
        getCountry()?.let {
            val code = it.code
            val ads = it.ads.map { countryAd ->  countryAd.copy(available = true)}
            val countryWithAdsAvailabilityReset = Country(code, ads)
            setSharedPreferencesString(COUNTRY_KEY, Gson().toJson(countryWithAdsAvailabilityReset))
        }
    }

    /**
     * Clears both cap values to the sentinel, so getFrequencyCapImpressions and
     * getFrequencyCapDuration return null afterwards.
     */
    private fun resetFrequencyCapping() {
        setSharedPreferencesInt(FREQUENCY_CAP_IMPRESSIONS_KEY, null)
        setSharedPreferencesFloat(FREQUENCY_CAP_DURATION_KEY, null)
    }

    /**
     * The value is stored as a Float and widened here, so precision is lost when it is written: a
     * retryInterval of 0.1 reads back as 0.10000000149011612.
     */
    fun getAdCacheInterval(): Double? {
        return getSharedPreferencesNullableFloat(AD_CACHE_INTERVAL_KEY, DEFAULT_AD_CACHE_INTERVAL)?.toDouble()
    }

    fun getAdCacheMaxImpressions(): Int? {
        return getSharedPreferencesNullableInt(AD_CACHE_MAX_IMPRESSIONS_KEY, DEFAULT_AD_CACHE_MAX_IMPRESSIONS)
    }

    /**
     * Passing the default to the reader covers a missing key, and the elvis covers the string
     * sentinel or a failed read, so this never returns null; the other String, Float, Long and Int
     * getters with an elvis follow the same pattern.
     */
    fun getAdReportURL(): String {
        return getSharedPreferencesNullableString(AD_REPORT_URL_KEY, DEFAULT_AD_REPORT_URL) ?: DEFAULT_AD_REPORT_URL
    }

    /**
     * Unlike the nullable readers, this reads without a try/catch, so a value of another type
     * stored under the key throws a ClassCastException.
     */
    fun getAllowMarkup(): Boolean {
        return getPreferenceInstance().getBoolean(ALLOW_MARKUP_KEY, DEFAULT_ALLOW_MARKUP)
    }

    /**
     * A TypeToken is needed because List<String> loses its element type at runtime, and Gson needs
     * it to build the list.
     */
    fun getAudioMimeTypes(): List<String> {
        val audioMimeTypes: String? = getSharedPreferencesNullableString(AUDIO_MIME_TYPES_KEY, DEFAULT_AUDIO_MIME_TYPES)
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(audioMimeTypes, listType)
    }

    /**
     * Returns 0.0 when the key is missing or holds the sentinel.
     */
    fun getBackgroundVolumeThreshold(): Float {
        return getSharedPreferencesNullableFloat(BACKGROUND_VOLUME_THRESHOLD_KEY, DEFAULT_BACKGROUND_VOLUME_THRESHOLD) ?: DEFAULT_BACKGROUND_VOLUME_THRESHOLD
    }

    fun getBannerMimeTypes(): List<String> {
        val bannerMimeTypes: String? = getSharedPreferencesNullableString(BANNER_MIME_TYPES_KEY, DEFAULT_BANNER_MIME_TYPES)
        val listType = object : TypeToken<List<String>>() {}.type
        return Gson().fromJson(bannerMimeTypes, listType)
    }

    /**
     * A missing key parses "[]" into an empty list, while the sentinel becomes null and malformed
     * JSON is caught as null. Callers therefore see null for a cleared value and an empty list for
     * one that was never written.
     */
    fun getCachedAdUnits(): List<String>? {
        val cachedAdUnitsJsonString: String? = getSharedPreferencesNullableString(CACHED_AD_UNITS_KEY, DEFAULT_CACHED_AD_UNITS)
        val listType = object : TypeToken<List<String>>() {}.type
        return try {
            Gson().fromJson(cachedAdUnitsJsonString, listType)
        } catch (e: Exception) {
            null
        }
    }

    fun getCloseAdButtonLabel(): String {
        return getSharedPreferencesNullableString(CLOSE_AD_BUTTON_LABEL_KEY, DEFAULT_CLOSE_AD_BUTTON_LABEL) ?: DEFAULT_CLOSE_AD_BUTTON_LABEL
    }

    fun getCoppaApplies(): Boolean {
        return getPreferenceInstance().getBoolean(COPPA_APPLIES_KEY, DEFAULT_COPPA_APPLIES)
    }

    /**
     * "{}" is both the fallback and the marker for no country, so a stored "{}" also returns null.
     * The string sentinel comes back as null rather than "{}", so it continues to the parse below.
     */
    fun getCountry(): Country? {
        val countryString = getSharedPreferencesNullableString(COUNTRY_KEY, "{}")
        if (countryString == "{}") {
            return null
        }
        // Looks the key up a second time instead of reusing countryString, then builds a Country
        // from the JSON. Stored text "null" or a null string parses to null.
        return Gson().fromJson(getSharedPreferencesNullableString(COUNTRY_KEY, "{}"), Country::class.java)
    }

    fun getErrorURL(): String {
        return getSharedPreferencesNullableString(ERROR_URL_KEY, DEFAULT_ERROR_URL) ?: DEFAULT_ERROR_URL
    }

    /**
     * Returns null for a cleared cap, because the default equals the float sentinel.
     */
    fun getFrequencyCapDuration(): Float? {
        return getSharedPreferencesNullableFloat(FREQUENCY_CAP_DURATION_KEY, DEFAULT_FREQUENCY_CAP_DURATION)
    }

    fun getFrequencyCapImpressions(): Int? {
        return getSharedPreferencesNullableInt(FREQUENCY_CAP_IMPRESSIONS_KEY, DEFAULT_FREQUENCY_CAP_IMPRESSIONS)
    }

    fun getGdprApplies(): Boolean {
        return getPreferenceInstance().getBoolean(GDPR_APPLIES_KEY, DEFAULT_GDPR_APPLIES)
    }

    /**
     * With no stored value, the default "{}" parses to an empty map.
     */
    fun getHeaders(): Map<String, String> {
        val mapAsString: String? = getSharedPreferencesNullableString(HEADERS_KEY, DEFAULT_HEADERS)
        val mapType = object : TypeToken<Map<String,String>>() {}.type
        return Gson().fromJson(mapAsString, mapType)
    }

    fun getMaxAdCacheAttempts(): Int? {
        return getSharedPreferencesNullableInt(MAX_AD_CACHE_ATTEMPTS_KEY, DEFAULT_MAX_AD_CACHE_ATTEMPTS)
    }

    /**
     * If config.maxAds was null, -197 is stored, the reader returns null and the elvis yields 1.
     */
    fun getMaxAds(): Int {
        return getSharedPreferencesNullableInt(MAX_ADS_KEY, DEFAULT_MAX_ADS) ?: DEFAULT_MAX_ADS
    }

    /**
     * Stored values were scaled by 1000 in setSessionConfiguration; returns 0 when the key is
     * missing or cleared.
     */
    fun getMinAdDurationForSkipButtonToAppear(): Long {
        return getSharedPreferencesNullableLong(MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY, DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR) ?: DEFAULT_MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR
    }

    fun getNonTrackingURL(): String {
        return getSharedPreferencesNullableString(NON_TRACKING_URL_KEY, DEFAULT_NON_TRACKING_URL) ?: DEFAULT_NON_TRACKING_URL
    }

    /**
     * Falls back to 400 when the key is missing or holds the long sentinel.
     */
    fun getOmImpressionDelay(): Long {
        return getSharedPreferencesNullableLong(OPEN_MEASUREMENT_IMPRESSION_DELAY,
            DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY) ?: DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY
    }

    fun getRaiseVolumeButtonLabel(): String {
        return getSharedPreferencesNullableString(RAISE_VOLUME_BUTTON_LABEL_KEY, DEFAULT_RAISE_VOLUME_BUTTON_LABEL) ?: DEFAULT_RAISE_VOLUME_BUTTON_LABEL
    }

    fun getRaiseVolumeNoticeLabel(): String {
        return getSharedPreferencesNullableString(RAISE_VOLUME_NOTICE_LABEL_KEY, DEFAULT_RAISE_VOLUME_NOTICE_LABEL) ?: DEFAULT_RAISE_VOLUME_NOTICE_LABEL
    }

    fun getReportAdButtonLabel(): String {
        return getSharedPreferencesNullableString(REPORT_AD_BUTTON_LABEL_KEY, DEFAULT_REPORT_AD_BUTTON_LABEL) ?: DEFAULT_REPORT_AD_BUTTON_LABEL
    }

    /**
     * Stored exactly as given, without the 1000 scaling applied to the skip timings; the fallback
     * is 7.
     */
    fun getRequestTimeout(): Long {
        return getSharedPreferencesNullableLong(REQUEST_TIMEOUT_KEY, DEFAULT_REQUEST_TIMEOUT) ?: DEFAULT_REQUEST_TIMEOUT
    }

    fun getRewardedVolumeThreshold(): Float {
        return getSharedPreferencesNullableFloat(REWARDED_VOLUME_THRESHOLD_KEY, DEFAULT_REWARDED_VOLUME_THRESHOLD) ?: DEFAULT_REWARDED_VOLUME_THRESHOLD
    }

    /**
     * getFloat returns defaultValue for a missing key, so the result is null either when the
     * stored value is the sentinel or when the caller passes the sentinel as defaultValue. A value
     * stored under this key with another type makes getFloat throw, and the catch turns that into
     * null.
     */
    override fun getSharedPreferencesNullableFloat(key: String, defaultValue: Float): Float?{
        var preferenceValue: Float?
        try {
            val float = getPreferenceInstance().getFloat(key, defaultValue)
            preferenceValue = if (float == DEFAULT_NULLABLE_FLOAT) {
                null
            } else {
                float
            }
        } catch (e: Exception) {
            // this could mean we saved a bad value to this key earlier.
            // So now we get this error.
            // Default to returning null
            preferenceValue = null
        }
        return preferenceValue
    }

    /**
     * Same steps as the float reader: for example, a stored 3 returns 3, while a stored -197 or a
     * missing key with defaultValue -197 returns null.
     */
    override fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int?{
        var preferenceValue: Int?
        try {
            val integer = getPreferenceInstance().getInt(key, defaultValue)
            preferenceValue = if (integer == DEFAULT_NULLABLE_INT) {
                null
            } else {
                integer
            }
        } catch (e: Exception) {
            // this could mean we saved a bad value to this key earlier.
            // So now we get this error.
            // Default to returning null
            preferenceValue = null
        }
        return preferenceValue
    }

    /**
     * Does not check for the string sentinel. The default is turned into JSON so that a missing
     * key parses back to the same list, and any read or Gson error becomes null.
     */
    override fun getSharedPreferencesNullableList(key: String, defaultValue: List<String>): List<String>? {
        var preferenceValue: List<String>?
        try {
            val string = getPreferenceInstance().getString(key, Gson().toJson(defaultValue))
            preferenceValue =  Gson().fromJson(string, object: TypeToken<List<String>?>(){}.type)

        } catch (e: Exception) {
            // this could mean we saved a bad value to this key earlier.
            // So now we get this error.
            // Default to returning null
            preferenceValue = null
        }
        return preferenceValue
    }

    /**
     * Compares with the long sentinel -197; a type mismatch under the key is caught and returned
     * as null.
     */
    override fun getSharedPreferencesNullableLong(key: String, defaultValue: Long): Long? {
        var preferenceValue: Long?
        try {
            val long = getPreferenceInstance().getLong(key, defaultValue)
            preferenceValue = if (long == DEFAULT_NULLABLE_LONG) {
                null
            } else {
                long
            }
        } catch (e: Exception) {
            // this could mean we saved a bad value to this key earlier.
            // So now we get this error.
            // Default to returning null
            preferenceValue = null
        }
        return preferenceValue
    }

    /**
     * A missing key returns defaultValue as given; only the exact text "null string" maps to null.
     */
    override fun getSharedPreferencesNullableString(key: String, defaultValue: String): String? {
        var preferenceValue: String?
        try {
            val string = getPreferenceInstance().getString(key, defaultValue)
            preferenceValue = if (string == DEFAULT_NULLABLE_STRING) {
                null
            } else {
                string
            }
        } catch (e: Exception) {
            // this could mean we saved a bad value to this key earlier.
            // So now we get this error.
            // Default to returning null
            preferenceValue = null
        }
        return preferenceValue
    }

    /**
     * Falls back to 0.1 when the key is missing or cleared.
     */
    fun getSkippableVolumeThreshold(): Float {
        return getSharedPreferencesNullableFloat(SKIPPABLE_VOLUME_THRESHOLD_KEY, DEFAULT_SKIPPABLE_VOLUME_THRESHOLD) ?: DEFAULT_SKIPPABLE_VOLUME_THRESHOLD
    }

    /**
     * The 5000 fallback is on the same scale as values that setSessionConfiguration has multiplied
     * by 1000.
     */
    fun getTimeUntilSkipAppears(): Long {
        return getSharedPreferencesNullableLong(TIME_UNTIL_SKIP_APPEARS_KEY, DEFAULT_TIME_UNTIL_SKIP_APPEARS) ?: DEFAULT_TIME_UNTIL_SKIP_APPEARS
    }

    fun getTrackingURL(): String {
        return getSharedPreferencesNullableString(TRACKING_URL_KEY, DEFAULT_TRACKING_URL) ?: DEFAULT_TRACKING_URL
    }

    fun getUnmuteNoticeLabel(): String {
        return getSharedPreferencesNullableString(UNMUTE_NOTICE_LABEL_KEY, DEFAULT_UNMUTE_NOTICE_LABEL) ?: DEFAULT_UNMUTE_NOTICE_LABEL
    }

    /**
     * There are two write paths. The three booleans are put on editor, which stays uncommitted
     * until editor.apply() at the end. Every set helper opens and applies its own editor. Any new
     * put on editor has to come before that final apply.
     */
    fun setSessionConfiguration(config: SessionConfiguration) {
        val editor = getPreferenceInstance().edit()

        setSharedPreferencesString(TRACKING_URL_KEY, config.trackingURL)
        setSharedPreferencesString(NON_TRACKING_URL_KEY, config.nonTrackingURL)
        setSharedPreferencesString(ERROR_URL_KEY, config.errorURL)
        setSharedPreferencesString( AD_REPORT_URL_KEY, config.adReportURL)
        // The headers map is written as JSON text, and getHeaders parses it back with a Map
        // TypeToken.
        setSharedPreferencesString(HEADERS_KEY, Gson().toJson(config.headers))
        setSharedPreferencesInt(FREQUENCY_CAP_IMPRESSIONS_KEY, config.frequencyCapImpressions)
        setSharedPreferencesFloat(FREQUENCY_CAP_DURATION_KEY, config.frequencyCapDuration)
        setSharedPreferencesFloat(REWARDED_VOLUME_THRESHOLD_KEY, config.rewardedVolumeThreshold)
        setSharedPreferencesFloat(SKIPPABLE_VOLUME_THRESHOLD_KEY, config.skippableVolumeThreshold)
        setSharedPreferencesFloat(BACKGROUND_VOLUME_THRESHOLD_KEY, config.backgroundVolumeThreshold)
        setSharedPreferencesString(RAISE_VOLUME_NOTICE_LABEL_KEY, config.raiseVolumeNoticeLabel)
        setSharedPreferencesString(UNMUTE_NOTICE_LABEL_KEY, config.unmuteNoticeLabel)
        setSharedPreferencesString(RAISE_VOLUME_BUTTON_LABEL_KEY, config.raiseVolumeButtonLabel)
        setSharedPreferencesString(CLOSE_AD_BUTTON_LABEL_KEY, config.closeAdButtonLabel)
        setSharedPreferencesString(REPORT_AD_BUTTON_LABEL_KEY, config.reportAdLabel)
        editor.putBoolean(COPPA_APPLIES_KEY, config.coppaApplies)
        editor.putBoolean(GDPR_APPLIES_KEY, config.gdprApplies)
        setSharedPreferencesLong(REQUEST_TIMEOUT_KEY, config.requestTimeout)
        setSharedPreferencesString(AUDIO_MIME_TYPES_KEY, Gson().toJson(config.audioMimeTypes))
        setSharedPreferencesString(BANNER_MIME_TYPES_KEY, Gson().toJson(config.bannerMimeTypes))
        // A null country becomes the JSON text "null", which getCountry later parses to null.
        setSharedPreferencesString(COUNTRY_KEY, Gson().toJson(config.country))
        editor.putBoolean(ALLOW_MARKUP_KEY, config.allowMarkup)
        // Scales by 1000, so 5 is stored as 5000; null skips the let and is stored as the long
        // sentinel.
        setSharedPreferencesLong(TIME_UNTIL_SKIP_APPEARS_KEY, config.timeUntilSkipAppears?.let {  it * 1000  })
        setSharedPreferencesLong(MIN_AD_DURATION_FOR_SKIP_BUTTON_TO_APPEAR_KEY, config.minAdDurationForSkipButtonToAppear?.let { it * 1000 })
        setSharedPreferencesInt(MAX_AD_CACHE_ATTEMPTS_KEY, config.adCache?.maxRetries)
        // Narrowed to Float because SharedPreferences has no double type; getAdCacheInterval
        // widens it again.
        setSharedPreferencesFloat(AD_CACHE_INTERVAL_KEY, config.adCache?.retryInterval?.toFloat())
        // A missing adCache or units list becomes the JSON text "null", which getCachedAdUnits
        // parses to null.
        setSharedPreferencesString(CACHED_AD_UNITS_KEY, Gson().toJson(config.adCache?.units))
        setSharedPreferencesInt(AD_CACHE_MAX_IMPRESSIONS_KEY, config.adCache?.maxImpressions)
        setSharedPreferencesInt(MAX_ADS_KEY, config.maxAds)
        setSharedPreferencesLong(OPEN_MEASUREMENT_IMPRESSION_DELAY, config.omImpressionDelay)

        editor.apply()
    }

    /**
     * null is stored as the float sentinel. apply updates the in-memory values at once and writes
     * to disk in the background.
     */
    override fun setSharedPreferencesFloat(key: String, value: Float?) {
        val editor = getPreferenceInstance().edit()
        editor.putFloat(key, value ?: DEFAULT_NULLABLE_FLOAT)
        editor.apply()
    }

    /**
     * null is stored as -197, which getSharedPreferencesNullableInt maps back to null.
     */
    override fun setSharedPreferencesInt(key: String, value: Int?) {
        val editor = getPreferenceInstance().edit()
        editor.putInt(key, value ?: DEFAULT_NULLABLE_INT)
        editor.apply()
    }

    /**
     * null is stored as the long sentinel, so cleared timings fall back to their defaults in the
     * getters.
     */
    override fun setSharedPreferencesLong(key: String, value: Long?) {
        val editor = getPreferenceInstance().edit()
        editor.putLong(key, value ?: DEFAULT_NULLABLE_LONG)
        editor.apply()
    }

    /**
     * null is stored as the text "null string", so the string getters return their defaults and
     * the JSON getters see null.
     */
    override fun setSharedPreferencesString(key: String, value: String?) {
        val editor = getPreferenceInstance().edit()
        editor.putString(key, value ?: DEFAULT_NULLABLE_STRING)
        editor.apply()
    }
}
