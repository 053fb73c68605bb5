/*
 * Serializable record of device details and privacy flags; every property keeps its Kotlin name
 * except osVersion, which is written as "osv".
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Device(
    val os: String,
    @SerialName("osv") val osVersion: String,
    val model: String,
    val vendor: String,
    val lat: Boolean,
    val gdpr: Boolean,
    val ccpa: Boolean,
    val coppa: Boolean,
    val time: String
)
