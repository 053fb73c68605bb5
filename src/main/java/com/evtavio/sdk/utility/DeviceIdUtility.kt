package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings

/**
 * Decides whether the device id goes out with a request: never with contextual signals only, and
 * not for non-consented users (no advertising id) when the app asks so.
 */
class DeviceIdUtility(private val amDebug: IAMDebug) {
    fun getDeviceId(deviceId: String?, evtavioSettings: EvtavioSettings, advertisingId: ThirdPartyDeviceID?): String? {
        val id = when {
            evtavioSettings.onlySendContextualSignals -> null
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers && advertisingId == null -> null
            else -> deviceId?.takeIf { it.isNotEmpty() }
        }
        evtavioSettings.isDeviceIdAvailable = id != null
        if (id == null) amDebug.log("Device id is not sent.")
        return id
    }
}
