/*
 * Keeps a sorted cache of loaded interstitial ads for one placement, holding up to maxCapacity
 * items, or one while the connection is metered or unknown. enqueueBidAd and enqueueWaterfallAd
 * create an ad, wait for app resume and a connection, load it under a timeout, and insert it only
 * on success; pollAd hands the head item to the caller. Each queued item gets a job that evicts
 * and destroys it after its lifetime or on its first error. The state flows availableSlots,
 * pendingCount and loading gate concurrent enqueues. All work runs in one Main-dispatcher scope
 * that destroy cancels.
 */
package mobi.renreria.sdk.internal.core.ad.baseinterstitial

import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.service.AppLifecycleService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.AdLoadOperationStatus.AdLoadFailed
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.AdLoadOperationStatus.AdLoadOperationUnavailable
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.AdLoadOperationStatus.AdLoadSuccess
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.AdLoadOperationStatus.AdLoadTimeout
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.RenreriaImpressionData

internal class CachedAdQueue<T: BaseInterstitialAd>(
    private val maxCapacity: Int,
    private val cachedAdLifetimeMinutes: Int,
    private val connectionStatusService: ConnectionStatusService,
    private val appLifecycleService: AppLifecycleService,
    placementType: PlacementType,
) : Destroyable {
    /**
     * items and itemJobs have no locking, so the coroutines launched here run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val items = mutableListOf<QueueItem<T>>()
    /**
     * The parent job of an item's expiry and error watchers; cancelling it stops both.
     */
    private val itemJobs = mutableMapOf<QueueItem<T>, Job>()

    /**
     * Free capacity, not counting pending loads; updateAvailableSlots recomputes it after every
     * change to items or metered.
     */
    private val availableSlots = MutableStateFlow(items.size)

    private val impressionData = MutableStateFlow<RenreriaImpressionData?>(null)
    val impressionDataFlow: StateFlow<RenreriaImpressionData?> = impressionData

    /**
     * Emptiness is read from items each time availableSlots emits, so it follows slot-count
     * changes.
     */
    val hasItemsFlow = availableSlots.map { items.isNotEmpty() }.stateIn(scope, SharingStarted.Eagerly, false)

    private val logTag = "RenreriaWaterfall$placementType"

    init {
        scope.launch {
            connectionStatusService.currentConnectionInfoEvent.collect {
                // Missing connection info counts as metered.
                metered = it == null || it.isMetered
            }
        }
    }

    private val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /*
        availableSlots does not include pending loads, but pendingCount does.
        To determine the actual number of available slots, subtract pendingCount.
     */
    private val pendingCount: MutableStateFlow<Int> = MutableStateFlow(0)

    val firstAd: Ad?
        get() {
            return items.firstOrNull()?.ad()
        }

    /**
     * For example, with maxCapacity 3 and 2 items, unmetered gives 1 free slot and metered gives
     * max(0, 1 - 2) = 0.
     */
    private var metered: Boolean = false
        set(value) {
            field = value
            updateAvailableSlots()
        }

    private fun updateAvailableSlots() {
        val slots = if (metered) 1 else maxCapacity
        availableSlots.value = max(0, slots - items.size)
    }

    private fun updateImpressionData() {
        impressionData.value = items.firstOrNull()?.ad()?.ilrd
    }

    /**
     * Cancelling the scope also cancels every item job, so no watcher destroys an ad a second time
     * here.
     */
    override fun destroy() {
        scope.cancel()
        itemJobs.clear()
        for (item in items) {
            item.ad().destroy()
        }
        items.clear()
        impressionData.value = null
    }

    /**
     * Returns a fully loaded ad and remove it from the queue.
     * */
    fun pollAd(): T? {
        if (items.isEmpty()) {
            return null
        }
        // The job is cancelled without destroying the ad, so ownership passes to the caller and
        // the watchers cannot destroy it later.
        val item = items.removeAt(0)
        cancelItemJob(item)
        updateAvailableSlots()
        updateImpressionData()
        return item.ad()
    }

    /**
     * null is accepted because a bid may have nothing to replace.
     */
    private fun removeItem(item: QueueItem<T>?) {
        if (item == null) {
            return
        }
        cancelItemJob(item)
        // The ad is destroyed only if it was still queued, so a second removal, such as expiry
        // after an error, does nothing.
        if (items.remove(item)) {
            item.ad().destroy()
        }
        updateAvailableSlots()
        updateImpressionData()
    }

    private fun cancelItemJob(item: QueueItem<T>) {
        itemJobs[item]?.cancel()
        itemJobs.remove(item)
    }

    private fun addQueueItem(item: QueueItem<T>) {
        items.add(item)
        // Sorting keeps the order that firstOrNull and lastOrNull rely on.
        items.sort()
        itemJobs[item] = scope.launch {
            launch {
                // For example, a 30-minute lifetime gives 30 * 1000 * 60 = 1,800,000 ms.
                delay(cachedAdLifetimeMinutes * 1000 * 60L)
                removeItem(item)
            }
            launch {
                // Completes on the first non-null error the ad reports.
                item.ad().lastErrorEvent.first { it != null }
                removeItem(item)
            }
        }
        updateAvailableSlots()
        updateImpressionData()
    }

    /*
        Only one enqueueBidAd call is active at a time;
        further calls wait until the active one has finished.
    */
    suspend fun enqueueBidAd(
        price: Long,
        loadTimeoutMillis: Long,
        createBidAd: suspend () -> T?
    ): AdLoadOperationStatus {
        // The loop re-checks because another waiter may set loading back to true first.
        while (loading.value) {
            loading.first { !it }
        }
        return try {
            loading.value = true
            scope.async {
                // A successful bid removes the existing bid item before adding its own.
                val bidAdItem = items.firstOrNull { it.isBid() }

                // The comparison is strict, so a bid at an equal price still proceeds.
                if (bidAdItem != null && bidAdItem.price() > price) {
                    return@async AdLoadFailed
                }

                // For example, 2 free slots with 2 pending waterfall loads gives 0.
                val availableSlotCount = max(0, availableSlots.value - pendingCount.value)
                val lowestItem = items.lastOrNull()

                // With no free slot, the bid must outprice the lowest item; with none queued yet,
                // pending waterfall loads hold every slot and there is nothing it could replace.
                if (availableSlotCount == 0 && if (lowestItem == null) pendingCount.value > 0 else lowestItem.price() > price) {
                    return@async AdLoadFailed
                }

                // The bid replaces the existing bid item, or else the lowest item when full; with
                // a free slot it removes nothing.
                val removableItem = if (bidAdItem != null) bidAdItem else if (availableSlotCount == 0) lowestItem else null

                val ad = try {
                    createBidAd()
                } catch (_: Exception) {
                    // Exceptions from creation are reported as AdLoadFailed.
                    null
                }

                if (ad == null) {
                    return@async AdLoadFailed
                }

                val status = loadOrDestroyAd(ad, loadTimeoutMillis)

                if (status == AdLoadSuccess) {
                    // Removal happens only after a successful load, so a failed bid leaves the
                    // queue unchanged.
                    removeItem(removableItem)
                    addQueueItem(QueueItem(ad, true, price, 0))
                }

                status
            }.await()
        } finally {
            loading.value = false
        }
    }

    suspend fun enqueueWaterfallAd(
        price: Long,
        priority: Int,
        loadTimeoutMillis: Long,
        createWaterfallAd: suspend () -> T?
    ): AdLoadOperationStatus {
        // For example, with 2 slots and 2 pending loads, the call waits until a load finishes or a
        // slot frees.
        while(pendingCount.value >= availableSlots.value) {
            combine(pendingCount, availableSlots) { pending, slots ->
                slots - pending
            }.first { it > 0 }
        }

        return try {
            // The increment reserves a slot before loading; finally releases it on success,
            // failure or cancellation.
            pendingCount.value = pendingCount.value + 1
            scope.async {
                val ad = try {
                    createWaterfallAd()
                } catch (_: Exception) {
                    null
                }

                if (ad == null) {
                    return@async AdLoadFailed
                }

                val status = loadOrDestroyAd(ad, loadTimeoutMillis)

                if (status == AdLoadSuccess) {
                    addQueueItem(QueueItem(ad, false, price, priority))
                }

                status
            }.await()
        } finally {
            pendingCount.value = pendingCount.value - 1
        }
    }

    /**
     * Any status other than AdLoadSuccess destroys the ad, including when another exception
     * propagates with the status still AdLoadFailed.
     */
    private suspend fun loadOrDestroyAd(
        ad: BaseInterstitialAd,
        loadTimeoutMillis: Long
    ): AdLoadOperationStatus {
        var status = AdLoadFailed
        try {
            // These waits fall outside the timeout, which covers only ad.load().
            appLifecycleService.awaitAppResume()
            connectionStatusService.awaitConnection()
            status = if (!ad.isAdLoadOperationAvailable()) {
                AdLoadOperationUnavailable
            } else if (withTimeout(loadTimeoutMillis) { ad.load() }) {
                AdLoadSuccess
            } else {
                AdLoadFailed
            }
        } catch (_: TimeoutCancellationException) {
            // Timeout is reported to the ad before it is destroyed in finally.
            ad.timeout()
            status = AdLoadTimeout
        } finally {
            if (status != AdLoadSuccess) {
                ad.destroy()
            }
        }
        return status
    }
}
