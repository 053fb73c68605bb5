package com.evtavio.sdk.data.requests

/**
 * A device id sent with requests: the advertising id or the hashed Android id.
 */
data class ThirdPartyDeviceID(val type: ThirdPartyDeviceIDType, val id: String)
