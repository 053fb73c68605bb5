/*
 * Wraps a flow of nullable banners so collectors see only non-null ones. Each collect call
 * subscribes upstream anew through a fresh null-dropping collector.
 */
package mobi.renreria.sdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner

class BannerImplAwaitBackupBannerMapNotNullFlow(private val upstream: Flow<SuspendableBanner?>) : Flow<SuspendableBanner> {
    override suspend fun collect(collector: FlowCollector<SuspendableBanner>) {
        upstream.collect(BannerImplAwaitBackupBannerMapNotNullCollector(collector))
    }
}
