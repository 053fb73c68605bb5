/*
 * Holds one placement's settings decoded from JSON by kotlinx.serialization, where several JSON
 * keys map to differently named properties and the type is read through PlacementTypeSerializer.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent, decoding falls back to the defaults: type becomes Unknown, biddingEnabled
 * false, bannerPreloadTimeMillis 10000, and bannerEnableImpressionVerification null.
 */
@Serializable
internal data class Placement(
    val id: Int,
    @SerialName("placementName") val name: String,

    @Serializable(with = PlacementTypeSerializer::class)
    val type: PlacementType = PlacementType.Unknown,

    @SerialName("refresh")
    val refreshBannerSeconds: Int?,
    val hourlyCap: Int?,
    val dailyCap: Int?,
    val rewardName: String?,
    val rewardAmount: Int?,
    val rewardCallback: String?,
    val waterfall: WaterfallAdUnits,
    val biddingEnabled: Boolean? = false,
    @SerialName("maxBidResponseTimeMs")
    val bidResponseTimeoutMillis: Long,
    @SerialName("minUpdateRateMillis")
    val minBidUpdateRateMillis: Long,
    @SerialName("maxUpdateRateMillis")
    val maxBidUpdateRateMillis: Long,
    val abTestId: Long?,
    val abTestGroup: String?,

    val bannerEnableImpressionVerification: Boolean? = null,
    val bannerPreloadTimeMillis: Long = 10000,
)
