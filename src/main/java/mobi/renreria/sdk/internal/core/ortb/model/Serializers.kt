/*
 * Encodes the OpenRTB connection and device type enums as the plain integers the protocol uses,
 * and reads an integer back by matching it against each constant's value.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** OpenRTB connection types are numbers. */
internal object ConnectionTypeSerializer : KSerializer<ConnectionType> {
    /**
     * Declaring an INT primitive makes formats treat the value as a number, not a string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ConnectionType", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: ConnectionType) = encoder.encodeInt(value.value)
    /**
     * An unknown number decodes to ConnectionType.Unknown instead of failing; if two constants
     * share a value, the first in declaration order wins.
     */
    override fun deserialize(decoder: Decoder): ConnectionType =
        decoder.decodeInt().let { v -> ConnectionType.values().firstOrNull { it.value == v } ?: ConnectionType.Unknown }
}

/** OpenRTB device types are numbers. */
internal object DeviceTypeSerializer : KSerializer<DeviceType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DeviceType", PrimitiveKind.INT)
    override fun serialize(encoder: Encoder, value: DeviceType) = encoder.encodeInt(value.value)
    /**
     * Any unmatched number falls back to Phone, so an unrecognised device type still parses.
     */
    override fun deserialize(decoder: Decoder): DeviceType =
        decoder.decodeInt().let { v -> DeviceType.values().firstOrNull { it.value == v } ?: DeviceType.Phone }
}
