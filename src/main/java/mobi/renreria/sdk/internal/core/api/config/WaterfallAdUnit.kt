/*
 * Describes one ad unit of a waterfall config, decoded from JSON by kotlinx.serialization, with
 * each wire key renamed onto the property listed below it.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The network value is decoded through AdNetworkSerializer, and cpmFloor and precision may be
 * null.
 */
@Serializable
internal class WaterfallAdUnit(
    @SerialName("adUnitID")
    public val id: String,
    @SerialName("adUnitName")
    public val name: String,
    @Serializable(with = AdNetworkSerializer::class)
    public val network: AdNetwork,
    public val priority: Int,
    @SerialName("cpmFloor")
    public val cpmFloorMicrodollars: Long?,
    public val precision: String?,
    @SerialName("maxAdUnitResponseTimeOutMs")
    public val loadTimeoutMillis: Long,
    @SerialName("adUnitConfig")
    public val dynamicIds: Map<String, String>,
)
