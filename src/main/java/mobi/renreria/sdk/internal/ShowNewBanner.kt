/*
 * Starts two child coroutines in the caller's scope for a banner. One forwards filtered banner
 * events, and the other reacts to the banner's first error.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner

internal suspend fun CoroutineScope.showNewBanner(
    impl: BannerImpl,
    banner: SuspendableBanner,
) {
    launch { banner.event.filterBannerEvents().collect(mobi.renreria.sdk.internal.EventCollector(this)) }
    launch {
        // Wait for the first error reported by the banner
        banner.lastErrorEvent.first { it != null }
        impl.hideCurrentBanner()
        impl.restartBannerRefresh()
    }
}
