/*
 * Carries bid token strings, one per ad network, attached to a bid request's extension object.
 */
package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetworkSerializer

/**
 * Map keys are encoded by BidAdNetworkSerializer, not by BidAdNetwork's default serializer.
 */
@Serializable
internal class BidRequestExt(
    @SerialName("bidtokens")
    val bidTokens: Map<@Serializable(BidAdNetworkSerializer::class) BidAdNetwork, String>,
)
