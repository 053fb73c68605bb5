package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Config information on bid ad networks.
 */
@Serializable
internal class BidAdNetworkConfig(
    /**
     * ID of config.
     */
    val id: Int,

    /**
     * Bid Ad Network of config.
     *
     * [BidAdNetworkSerializer] is used for deserialization to a [BidAdNetwork] object.
     */
    @SerialName("bidderAdapterName")
    @Serializable(with = BidAdNetworkSerializer::class)
    val bidAdNetwork: BidAdNetwork,

    /**
     * Information about config keys on bid ad network company.
     */
    @SerialName("adapterAPIKey")
    val config: Map<String, String>,

    /**
     * Is a non SDK demand partner.
     */
    val isNonSdkDemandPartner: Boolean,
)
