/*
 * Declares one suspend builder that assembles a Device request model from the context, platform,
 * identifiers and current volume.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

//this interface defines all methods and objects which are required in
//deviceUtility
internal interface IDeviceUtility {
    /**
     * Both identifiers are nullable, and isDeviceIdAvailable is passed on its own rather than
     * derived from deviceId by this signature.
     */
    suspend fun createDevice(context: Context,
                             platform: Platform,
                             advertisingId: ThirdPartyDeviceID?,
                             deviceId: String?,
                             currentVolume: Float,
                             isDeviceIdAvailable: Boolean
    ): Device
}
