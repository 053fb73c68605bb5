/*
 * Reports the impression data of the ad that a cached repository holds for display, and lets one
 * listener at a time follow its changes by collecting the repository's impressionData flow in the
 * supplied scope.
 */
package mobi.renreria.sdk.internal.core.ilrd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.CachedAdRepository
import mobi.renreria.sdk.publisher.RenreriaAdToDisplayILRD
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class RenreriaAdToDisplayILRDImpl(
    private val scope: CoroutineScope,
    private val cachedAdRepository: CachedAdRepository<*, *>
): RenreriaAdToDisplayILRD {
    private var activeListenerJob: Job? = null

    override val adToDisplayILRD: RenreriaImpressionData?
        get() = cachedAdRepository.impressionData.value

    override fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?) {
        // Cancelling before the null check means that passing null removes the current listener,
        // and a new listener replaces the old one instead of being added beside it.
        activeListenerJob?.cancel()
        if (listener == null) {
            return
        }
        activeListenerJob = cachedAdRepository.impressionData
            .onEach { listener.onAdToDisplayILRDChanged(impressionData = it) }
            .launchIn(scope)
    }
}
