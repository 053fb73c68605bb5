/*
 * Serializable ad placement record for reports, with nullable ad unit, adapter, network type and
 * SDK version, plus a required format.
 */
package mobi.renreria.sdk.internal.core.reporting.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In JSON these fields appear as adunit, adapter, type and sdkv.
 */
@Serializable
internal class Placement(
    val id: Int,
    @SerialName("adunit") val adUnitId: String?,
    @SerialName("adapter") val network: String?,
    @SerialName("type") val networkType: NetworkType?,
    @SerialName("sdkv") val networkVersion: String?,
    val format: String,
)
{
    @Serializable
    enum class NetworkType
    {
        // Waterfall is encoded as N and Bid as B.
        @SerialName("N")
        Waterfall,

        @SerialName("B")
        Bid,
    }
}
