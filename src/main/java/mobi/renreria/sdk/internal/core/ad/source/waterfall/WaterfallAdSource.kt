package mobi.renreria.sdk.internal.core.ad.source.waterfall

import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit

/** The ad units of a placement in priority order, walked one item at a time. */
internal interface WaterfallAdSource<AD> {
    fun hasNoAdUnits(): Boolean
    suspend fun loadFirstItem(): WaterfallAdSourceItem<AD>
    suspend fun getCurrentItem(): WaterfallAdSourceItem<AD>
    suspend fun loadNextItem(): WaterfallAdSourceItem<AD>
}

/** One ad unit: its floor price, priority, load timeout and how to create its ad. */
internal class WaterfallAdSourceItem<AD>(
    val cpmMicrodollars: Long,
    val priority: Int,
    val adLoadTimeoutMillis: Long,
    val createAd: suspend () -> AD,
)

/** Builds the waterfall source of a placement from its ad units. */
internal object WaterfallLoader {
    operator fun <AD : Destroyable> invoke(
        placementId: Int,
        placementName: String,
        country: String,
        adUnits: List<WaterfallAdUnit>,
        createWaterfallAd: suspend (String, Map<String, String>, AdNetwork, Long, IlrdAdSourceData) -> AD,
    ): WaterfallAdSource<AD> = WaterfallAdSourceImpl(placementId, placementName, country, adUnits, createWaterfallAd)

    fun <AD : Destroyable> create(
        placementId: Int,
        placementName: String,
        country: String,
        adUnits: List<WaterfallAdUnit>,
        createWaterfallAd: suspend (String, Map<String, String>, AdNetwork, Long, IlrdAdSourceData) -> AD,
    ): WaterfallAdSource<AD> = invoke(placementId, placementName, country, adUnits, createWaterfallAd)
}
