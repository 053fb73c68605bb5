package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

//this interface defines all methods and objects which are required in
//advertisingIdUtility
internal interface IAdvertisingIdUtility {
    /**
     * Builds a ThirdPartyDeviceID from the advertising id and an optional device id.
     */
    suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String?): ThirdPartyDeviceID?
}
