/*
 * Stands in for a banner until a coroutine on the main thread looks up the placement and builds
 * the real banner. Both that coroutine and the listener setter call onAdCreated, so whichever runs
 * last forwards the listener or reports the failure.
 */
package mobi.renreria.sdk.internal.core.ad.lazyinit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.AdBanner
import mobi.renreria.sdk.internal.core.api.config.Placement
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.Renreria
import mobi.renreria.sdk.publisher.BannerListener

/**
 * 等待初始化的banner对象封装代理
 */
internal class LazyRenreriaBanner(
    private val placementName: String,
    private val createRenreriaBanner: (placement: Placement) -> AdBanner
) : AdBanner {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var bannerAd: AdBanner? = null
    private var isCreationFinished = false

    override var listener: BannerListener? = null
        set(value) {
            field = value
            // A listener set after creation is forwarded at once, or gets the failure at once if
            // no banner was made.
            onAdCreated()
        }

    private val adCreationJob = scope.launch {
        val placement = Renreria.tryGetPlacement(placementName, PlacementType.Banner)
        placement?.let { bannerAd = createRenreriaBanner(it) }
        // Set even when the placement is null, so onAdCreated can tell "still waiting" from
        // "failed".
        isCreationFinished = true
        onAdCreated()
    }

    private fun onAdCreated() {
        bannerAd?.listener = listener

        // While the lookup is pending, nothing is reported.
        if (isCreationFinished && bannerAd == null) {
            listener?.onAdLoadFailed(
                LazyInitErrors.createFailure(
                    isInitializing = false
                )
            )
        }
    }

    override fun destroy() {
        // Cancelling first keeps a pending lookup from building a banner after destroy.
        scope.cancel()
        bannerAd?.destroy()
    }
}
