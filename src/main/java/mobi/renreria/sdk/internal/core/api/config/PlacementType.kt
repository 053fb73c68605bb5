/*
 * Pairs each placement kind with its wire string and resolves any string back to a kind.
 */
package mobi.renreria.sdk.internal.core.api.config

import kotlinx.serialization.Serializable

@Serializable(with = PlacementTypeSerializer::class)
enum class PlacementType(val value: String) {
    Banner("BANNER"),
    Interstitial("INTERSTITIAL"),
    Rewarded("REWARD_VIDEO"),
    Unknown("UNKNOWN")
}

/**
 * A null or unmatched string yields Unknown; matching is case-sensitive, so "banner" gives
 * Unknown.
 */
internal fun String?.toPlacementType(): PlacementType =
    PlacementType.values().firstOrNull { it.value == this } ?: PlacementType.Unknown
