/*
 * Converts a BidAdNetwork to and from a single string value. Decoding reads one string and
 * resolves it through toBidAdNetwork, and encoding writes the network's value property.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object BidAdNetworkSerializer : KSerializer<BidAdNetwork> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        serialName = "BidAdNetwork",
        kind = PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): BidAdNetwork {
        // A string that matches no known network becomes a Dynamic network holding the raw text,
        // so an unrecognized name does not make deserialization fail.
        return decoder.decodeString().toBidAdNetwork()
    }

    override fun serialize(encoder: Encoder, value: BidAdNetwork) {
        encoder.encodeString(value.value)
    }
}
