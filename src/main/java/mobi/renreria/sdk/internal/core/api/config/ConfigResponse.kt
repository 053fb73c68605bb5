/*
 * Holds the decoded configuration payload of placements, network and bidder configs, country, IP
 * and pre-cache size; JSON keys id, networks and bidders map onto renamed properties.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class ConfigResponse(
    @SerialName("id") val loggingId: String,
    val publisherId: Int,
    val placements: List<Placement>,
    @SerialName("networks") val adNetworks: List<AdNetworkConfig>,
    @SerialName("bidders") val bidAdNetworks: List<BidAdNetworkConfig>,
    val country: String,
    val preCacheSize: Int,
    val ip: String
)
