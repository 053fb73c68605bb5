/*
 * Chooses which device identifier, if any, goes with a request, using the flags in
 * EvtavioSettings. fetchAdvertisingId first refreshes the stored tracking preference from those
 * flags. It then returns the advertising id when it is valid, or else an MD5 hash of the supplied
 * device id when the fallback is enabled, or else null.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.data.requests.ThirdPartyDeviceIDType
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

class AdvertisingIdUtility(
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug
) : IAdvertisingIdUtility {
    // Hash algorithm used for the Android ID fallback
    private val ENCRYPTION_MD5 = "md5"

    private val trackingPreferencesUtility: TrackingPreferencesUtility =
        TrackingPreferencesUtility()

    override suspend fun fetchAdvertisingId(
        advertisingId: String,
        deviceId: String?
    ): ThirdPartyDeviceID? {

        // Runs before the early returns, so the tracking preference is stored on every call, even
        // when no id is sent.
        evtavioSettings.trackingPreference =
            trackingPreferencesUtility.getTrackingPreferences(
                evtavioSettings.onlySendContextualSignals,
                evtavioSettings.sendAdvertisingId,
                evtavioSettings.sendAndroidIdAsFallback,
                evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
            )

        if (evtavioSettings.onlySendContextualSignals)
            return null

        if (!evtavioSettings.sendAdvertisingId)
            return null

        // A valid advertising id takes priority: with every flag allowing ids and a valid id, GAID
        // is returned and no hash is computed.
        if (evtavioSettings.isAdvertisingIdValid(advertisingId))
            return ThirdPartyDeviceID(
                type = ThirdPartyDeviceIDType.GAID, id = advertisingId
            )

        // Reached only when the advertising id is invalid. It marks the device id unavailable in
        // settings but does not return, so the fallback check below still runs.
        if (evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers)
            evtavioSettings.isDeviceIdAvailable = false

        if (deviceId != null && evtavioSettings.sendAndroidIdAsFallback)
            return ThirdPartyDeviceID(
                type = ThirdPartyDeviceIDType.ANDROID_ID_MD5,
                id = ApplicationUtility.hashString(ENCRYPTION_MD5, deviceId, amDebug)
            )

        return null
    }
}
