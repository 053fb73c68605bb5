/*
 * Holds a snapshot of device details, where the id, third-party id, orientation, location and
 * network may be null.
 */
package com.evtavio.sdk.data.requests

internal data class Device(
    val id: String?,
    val thirdPartyDeviceId: ThirdPartyDeviceID?,
    val platform: Platform,
    val type: DeviceType,
    val model: String,
    val orientation: Orientation?,
    val time: String,
    val languages: Languages,
    val location: Location?,
    val audio: Audio,
    val network: Network?
)
