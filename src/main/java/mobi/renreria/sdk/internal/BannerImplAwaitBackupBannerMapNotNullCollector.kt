package mobi.renreria.sdk.internal

import kotlinx.coroutines.flow.FlowCollector
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner

// Passes non-null banners on to the downstream collector and drops nulls.
class BannerImplAwaitBackupBannerMapNotNullCollector(private val downstream: FlowCollector<SuspendableBanner>) :
    FlowCollector<SuspendableBanner?> {
    /**
     * A null value does not end collection; the downstream simply waits for the next non-null
     * banner.
     */
    override suspend fun emit(value: SuspendableBanner?) {
        if (value != null) {
            downstream.emit(value)
        }
    }
}
