/*
 * Holds the device extension object, carrying only the idfv key.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class DeviceExt(@SerialName("idfv") val idfv: String)
