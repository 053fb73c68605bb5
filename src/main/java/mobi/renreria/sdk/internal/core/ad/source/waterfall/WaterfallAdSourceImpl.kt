/*
 * Steps through a fixed list of waterfall ad units one at a time, using a single cursor shared by
 * loadFirstItem, getCurrentItem and loadNextItem. Each item reports its unit's floor CPM, priority
 * and timeout. Its createAd lambda builds the ad through the injected factory, passing ILRD data
 * made from this placement and that unit. The cursor wraps back to the first unit after the last.
 * An empty list makes every item call throw, so callers check hasNoAdUnits first.
 */
package mobi.renreria.sdk.internal.core.ad.source.waterfall

import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.core.ad.source.IlrdAdSourceData
import mobi.renreria.sdk.internal.core.api.config.AdNetwork
import mobi.renreria.sdk.internal.core.api.config.WaterfallAdUnit

internal class WaterfallAdSourceImpl<AD : Destroyable>(
    private val placementId: Int,
    private val placementName: String,
    private val country: String,
    private val adUnits: List<WaterfallAdUnit>,
    private val createWaterfallAd: suspend (
        adUnitId: String,
        dynamicIds: Map<String, String>,
        adNetwork: AdNetwork,
        adLoadTimeoutMillis: Long,
        ilrdAdSourceData: IlrdAdSourceData
    ) -> AD
) : WaterfallAdSource<AD> {
    /**
     * Cursor into adUnits; while the list is non-empty it stays between 0 and size - 1.
     */
    private var currentIndex: Int = 0

    override fun hasNoAdUnits(): Boolean {
        return adUnits.isEmpty()
    }

    override suspend fun loadFirstItem(): WaterfallAdSourceItem<AD> {
        currentIndex = 0
        return createItem(index = currentIndex)
    }

    /**
     * Leaves the cursor alone and builds a new item object on each call, all for the same unit.
     */
    override suspend fun getCurrentItem(): WaterfallAdSourceItem<AD> {
        return createItem(index = currentIndex)
    }

    override suspend fun loadNextItem(): WaterfallAdSourceItem<AD> {
        // Pre-increment, then wrap: with 3 units, index 2 becomes 3, which is reset to 0.
        if (++currentIndex >= adUnits.size) {
            currentIndex = 0
        }
        return createItem(index = currentIndex)
    }

    private fun createItem(index: Int): WaterfallAdSourceItem<AD> {
        // Throws IndexOutOfBoundsException when adUnits is empty.
        val adUnit: WaterfallAdUnit = adUnits[index]

        // A null floor becomes 0 both here and in the ILRD data. The ad itself is created only
        // when createAd is invoked.
        return WaterfallAdSourceItem(
            cpmMicrodollars = adUnit.cpmFloorMicrodollars ?: 0L,
            priority = adUnit.priority,
            adLoadTimeoutMillis = adUnit.loadTimeoutMillis,
            createAd = {
                createWaterfallAd(
                    adUnit.id,
                    adUnit.dynamicIds,
                    adUnit.network,
                    adUnit.loadTimeoutMillis,
                    IlrdAdSourceData(
                        placementId = placementId,
                        placementName = placementName,
                        adSourceId = adUnit.name,
                        priority = adUnit.priority,
                        cpmFloorMicrodollars = adUnit.cpmFloorMicrodollars ?: 0L,
                        precision = adUnit.precision,
                        country = country
                    )
                )
            }
        )
    }
}
