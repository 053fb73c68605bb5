/*
 * Collapses four signal settings into one TrackingPreference, testing them top down so the first
 * true condition decides.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * Sums up the granular signal settings as one tracking preference, the strictest first.
 */
class TrackingPreferencesUtility {
    fun getTrackingPreferences(
        onlySendContextualSignals: Boolean,
        sendAdvertisingId: Boolean,
        sendAndroidIdAsFallback: Boolean,
        doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    ): TrackingPreference = when {
        // Order matters: onlySendContextualSignals=true returns CONTEXTUAL_SIGNALS_ONLY whatever
        // the others are, and with sendAdvertisingId=true plus both later flags true the result is
        // NO_DEVICE_IDS_FOR_NON_CONSENTED_USERS.
        onlySendContextualSignals -> TrackingPreference.CONTEXTUAL_SIGNALS_ONLY
        !sendAdvertisingId -> TrackingPreference.NO_ADVERTISING_ID
        doNotSendAnyDeviceIdsForNonConsentedUsers -> TrackingPreference.NO_DEVICE_IDS_FOR_NON_CONSENTED_USERS
        sendAndroidIdAsFallback -> TrackingPreference.ADVERTISING_ID_WITH_ANDROID_ID_FALLBACK
        else -> TrackingPreference.ADVERTISING_ID
    }
}
