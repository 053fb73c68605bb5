package mobi.renreria.sdk.internal.core.ortb.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetworkSerializer

/** One bid of a seat: price in micro dollars, the markup (adm) and the win notice URL (burl). */
@Serializable
internal class Bid(
    @SerialName("id") val bidId: String? = null,
    @SerialName("adid") val adId: String? = null,
    val adm: String? = null,
    val price: Long? = null,
    val burl: String? = null,
    val ext: BidExt,
)

@Serializable
internal class BidExt(
    val params: Map<String, String>? = null,
    @Serializable(with = BidAdNetworkSerializer::class)
    val network: BidAdNetwork,
)
