/*
 * Mutable SDK configuration holding the API key, bundle ID, location, tracking preference and
 * device-identifier flags, plus one check that decides whether a given advertising ID may be used.
 */
package com.evtavio.sdk.managers

import android.location.Location
import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * Evtavio settings
 */
class EvtavioSettings {
    var apiKey: String? = null
    var bundleId: String? = null
    var isDeviceIdAvailable = false

    var geoLocation: Location? = null
    var backgroundModeEnabled = false

    var trackingPreference = TrackingPreference.NO_ADVERTISING_ID
    var sendGeoLocation = false
    var sendAdvertisingId = true
    private val NOT_FOUND = "NOT_FOUND"
    private val ADVERTISING_ID_EMPTY = "00000000-0000-0000-0000"

    /**
     * Returns true only when sendAdvertisingId is set and the ID is non-empty, is not NOT_FOUND
     * and does not contain ADVERTISING_ID_EMPTY; for example, an empty string returns false.
     */
    fun isAdvertisingIdValid(advertisingId: String): Boolean {
        return sendAdvertisingId && advertisingId.isNotEmpty() && advertisingId != NOT_FOUND && !advertisingId.contains(ADVERTISING_ID_EMPTY)
    }

    var doNotSendAnyDeviceIdsForNonConsentedUsers = false
    // Send ANDROID_ID as fallback for device identification
    var sendAndroidIdAsFallback = false

    // For sending only contextual signals
    var onlySendContextualSignals = false
}
