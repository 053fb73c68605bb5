/*
 * Enumerates device kinds, each paired with an integer code and serialized by
 * DeviceTypeSerializer.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.Serializable

@Serializable(with = DeviceTypeSerializer::class)
internal enum class DeviceType(val value: Int) {
    MobileTablet(1),
    Phone(4),
    Tablet(5),
}
