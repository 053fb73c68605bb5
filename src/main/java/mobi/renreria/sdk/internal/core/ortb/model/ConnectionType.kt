/*
 * Lists network connection kinds, each with an integer code, and ConnectionTypeSerializer handles
 * their serialized form.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable(with = ConnectionTypeSerializer::class)
internal enum class ConnectionType(val value: Int) {
    Unknown(0),
    Ethernet(1),
    Wifi(2),
    CellularUnknown(3),
    Cellular2G(4),
    Cellular3G(5),
    Cellular4G(6),
}
