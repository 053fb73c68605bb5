/*
 * Models the device object of an OpenRTB bid request for kotlinx.serialization. Each Kotlin
 * property is mapped onto the short JSON key that the wire format expects.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Geo is the only nullable field; every other field must be supplied. isDnt and isLmt are integers
 * rather than booleans. Connection type is encoded through ConnectionTypeSerializer.
 */
@Serializable
internal class Device(
    @SerialName("ua") val ua: String,
    @SerialName("dnt") val isDnt: Int,
    @SerialName("lmt") val isLmt: Int,
    @SerialName("devicetype") val deviceType: DeviceType,
    @SerialName("make") val make: String,
    @SerialName("model") val model: String,
    @SerialName("os") val osName: String,
    @SerialName("osv") val osVersion: String,
    @SerialName("hwv") val hwVersion: String,
    @SerialName("h") val h: Int,
    @SerialName("w") val w: Int,
    @SerialName("ppi") val ppi: Int,
    @SerialName("pxratio") val pxRatio: Float,
    @SerialName("language") val language: String,
    @SerialName("mccmnc") val mobileCarrier: String,
    @Serializable(ConnectionTypeSerializer::class)
    @SerialName("connectiontype") val connectionType: ConnectionType,
    @SerialName("geo") val geo: Geo?,
    @SerialName("ifa") val ifa: String,
    @SerialName("ext") val ext: DeviceExt,
)
