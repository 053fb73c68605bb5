package mobi.renreria.sdk.internal.core.reporting

import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.BidAdNetwork
import mobi.renreria.sdk.internal.core.api.config.PlacementType

/** The placement (and ad unit, with its network) that a reported event belongs to. */
internal data class AdPlacement(
    val placementId: Int,
    val adUnitId: String?,
    val reportMetaNetwork: ReportMeta?,
    val placementType: PlacementType,
) {
    sealed class ReportMeta {
        abstract val serializedName: String
        abstract val isBidNetwork: Boolean
        abstract val version: String

        /** A waterfall network. */
        data class ReportMetaNetwork(val network: AdNetwork, override val version: String) : ReportMeta() {
            override val serializedName: String get() = network.value
            override val isBidNetwork: Boolean get() = false
        }

        /** A network as a stored event keeps it. */
        data class Stored(
            override val serializedName: String,
            override val isBidNetwork: Boolean,
            override val version: String,
        ) : ReportMeta()

        /** A bidder. */
        data class ReportingNetworkInfo(val network: BidAdNetwork, override val version: String) : ReportMeta() {
            override val serializedName: String get() = network.value
            override val isBidNetwork: Boolean get() = true
        }
    }
}
