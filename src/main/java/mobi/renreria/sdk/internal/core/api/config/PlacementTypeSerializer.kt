/*
 * Encodes PlacementType as a plain string by writing its value, and decodes through
 * toPlacementType.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object PlacementTypeSerializer : KSerializer<PlacementType> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("PlacementType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): PlacementType {
        // Unrecognised strings decode to Unknown instead of throwing, so a new placement kind does
        // not fail the whole response.
        return decoder.decodeString().toPlacementType()
    }

    override fun serialize(encoder: Encoder, value: PlacementType) {
        // Writes value rather than the enum name, so Rewarded round-trips as REWARD_VIDEO.
        encoder.encodeString(value.value)
    }

}
