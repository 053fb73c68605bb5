/*
 * Converts AdNetwork to and from a plain JSON string. It encodes a constant's value field and
 * decodes through toAdNetwork, so the two directions round-trip for every constant.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object AdNetworkSerializer : KSerializer<AdNetwork> {

    override val descriptor = PrimitiveSerialDescriptor("AdNetwork", PrimitiveKind.STRING)

    /**
     * Text with no exact match decodes as Unknown rather than throwing.
     */
    override fun deserialize(decoder: Decoder) = decoder.decodeString().toAdNetwork()

    override fun serialize(encoder: Encoder, value: AdNetwork) =
            encoder.encodeString(value.value)
}
