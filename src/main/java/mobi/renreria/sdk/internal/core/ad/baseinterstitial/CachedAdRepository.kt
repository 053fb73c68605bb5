/*
 * Keeps a bounded cache of ready-to-show interstitial ads filled by background loops on the main
 * dispatcher. An optional bidding loop requests two bids in parallel and enqueues the higher one,
 * and a waterfall loop walks ad units in order, backing off after repeated failures. Each source
 * ad is wrapped by createCacheableAd before it enters CachedAdQueue. Callers watch availability
 * and impression data as StateFlows, peek with currentAd and take ads with nextAd. destroy stops
 * the loops and then tears down the queue.
 */
package mobi.renreria.sdk.internal.core.ad.baseinterstitial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.AppServiceLocator
import mobi.renreria.sdk.internal.common.Destroyable
import mobi.renreria.sdk.internal.common.WaterfallBackoffAlgorithm
import mobi.renreria.sdk.internal.common.service.AppLifecycleService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.source.bid.BidAdSource
import mobi.renreria.sdk.internal.core.ad.source.bid.BidResult
import mobi.renreria.sdk.internal.core.ad.source.waterfall.WaterfallAdSource
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.RenreriaImpressionData

/**
 * SuspendableAd is what the ad sources produce, and C is the wrapper type that the queue holds and
 * hands out.
 */
internal class CachedAdRepository<SuspendableAd : Destroyable, C : BaseInterstitialAd>(
   waterfallAdSource: WaterfallAdSource<SuspendableAd>,
   renreriaBidAdSource: BidAdSource<SuspendableAd>,
   externalBidAdSource: BidAdSource<SuspendableAd>,
   mutableAdPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
   isBiddingEnabled: Boolean,
   cacheSize: Int,
   preCachedAdLifetimeMinutes: Int,
   private val adCap: AdCap,
   private val bidLoadTimeoutMillis: Long,
   private val calculateBidUpdateRateMillis: suspend () -> Long,
   private val createCacheableAd: suspend (SuspendableAd) -> C,
   connectionStatusService: ConnectionStatusService = AppServiceLocator.connectionStatusService,
   private val appLifecycleService: AppLifecycleService = AppServiceLocator.appLifecycleService,
   placementType: PlacementType,
) : Destroyable {

   private val waterfallSource = waterfallAdSource
   private val renreriaBidSource = renreriaBidAdSource
   private val externalBidSource = externalBidAdSource
   private val contextualSignals = mutableAdPlacementTypeContextualSignals
   /**
    * Every loop and queue call made by this class runs in this scope on the main thread, and
    * cancelling it in destroy stops all of them.
    */
   private val scope = CoroutineScope(Dispatchers.Main)
   private val waterfallBackoffAlgorithm = WaterfallBackoffAlgorithm(placementType)
   private val cachedAdQueue = CachedAdQueue<C>(
      maxCapacity = cacheSize,
      cachedAdLifetimeMinutes = preCachedAdLifetimeMinutes,
      connectionStatusService = connectionStatusService,
      appLifecycleService = appLifecycleService,
      placementType = placementType,
   )

   /**
    * Loading begins as soon as the repository is constructed, with no separate start call.
    */
   init {
      scope.launch {
         if (isBiddingEnabled) {
            // The first bid is requested at once. After that, each wait uses a freshly computed
            // rate, and it starts only after the previous enqueueBid has finished.
            enqueueBid()
            launch {
               while (true) {
                  delay(calculateBidUpdateRateMillis())
                  enqueueBid()
               }
            }
         }

         // With no ad units configured, the waterfall loop never starts and only bids can fill the
         // cache.
         if (!waterfallSource.hasNoAdUnits()) {
            launch {
               while (true) {
                  // This check makes a cancelled scope leave the loop at the top of an iteration,
                  // including after a successful load, whose branch has no delay.
                  ensureActive()
                  val status = enqueueWaterfallItem()
                  if (status == AdLoadOperationStatus.AdLoadSuccess) {
                     waterfallBackoffAlgorithm.notifyAdLoadSuccess()
                  } else if (status == AdLoadOperationStatus.AdLoadOperationUnavailable) {
                     // An unavailable operation is not counted as a failure: it leaves the backoff
                     // state alone and simply retries after one second.
                     delay(1_000)
                  } else {
                     // Any other status counts as a failure, but the loop pauses only once the
                     // backoff algorithm reports its threshold; below that, the next item is tried
                     // immediately.
                     waterfallBackoffAlgorithm.notifyAdLoadFailed()
                     if (waterfallBackoffAlgorithm.isThreshold()) {
                        val delayMs = waterfallBackoffAlgorithm.calculateDelayMillis()

                        RenreriaLogger.info(
                           tag = "RenreriaWaterfall$placementType",
                           msg = "delaying for: ${delayMs}ms as ${waterfallBackoffAlgorithm.waterfallFails} ads have failed to load",
                        )
                        delay(delayMs)
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The scope is cancelled first so that no loop can still be enqueueing into the queue while it
    * is being destroyed.
    */
   override fun destroy() {
      scope.cancel()
      cachedAdQueue.destroy()
   }

   /**
    * This is bound once, at construction, to the queue's own flow.
    */
   val adAvailable: StateFlow<Boolean> = cachedAdQueue.hasItemsFlow

   val impressionData: StateFlow<RenreriaImpressionData?>
      get() = cachedAdQueue.impressionDataFlow

   val currentAd: Ad?
      get() = cachedAdQueue.firstAd

   /**
    * Each read of this property calls pollAd again, unlike currentAd, which reads firstAd.
    */
   val nextAd: C?
      get() = cachedAdQueue.pollAd()

   private suspend fun enqueueBid() {
      // Suspends while the cap reports 0 and continues once it is null or any other value.
      adCap.availabilityFlow.first { it == null || it != 0 }
      // Bids also wait for the app to be resumed; the waterfall loop does not.
      appLifecycleService.awaitAppResume()

      coroutineScope {
         // Both requests run concurrently. Under coroutineScope, an exception in either one
         // cancels the other and is rethrown from enqueueBid, which ends the bid loop.
         val renreriaBidRequestJob = async { renreriaBidSource.requestBid() }
         val externalBidRequestJob = async { externalBidSource.requestBid() }

         val renreriaBid = renreriaBidRequestJob.await()
         val externalBid = externalBidRequestJob.await()
         val winner = selectWinningBid(renreriaBid, externalBid)

         if (winner != null) {
            val status = cachedAdQueue.enqueueBidAd(
               price = winner.price(),
               loadTimeoutMillis = bidLoadTimeoutMillis,
               createBidAd = { createCacheableAd(winner.createAd()) },
            )
            // The signal is updated only when there is a winner; rounds with no bid leave the
            // previous value unchanged.
            contextualSignals.setLoadFailed(status != AdLoadOperationStatus.AdLoadSuccess)
         }
      }
   }

   private suspend fun enqueueWaterfallItem(): AdLoadOperationStatus {
      adCap.availabilityFlow.first { it == null || it != 0 }
      val item = waterfallSource.getCurrentItem()
      val status = cachedAdQueue.enqueueWaterfallAd(
         price = item.cpmMicrodollars,
         priority = item.priority,
         loadTimeoutMillis = item.adLoadTimeoutMillis,
         createWaterfallAd = { createCacheableAd(item.createAd()) },
      )

      // A success sends the source back to its first item. Every other status, including an
      // unavailable operation, advances it to the next item.
      if (status == AdLoadOperationStatus.AdLoadSuccess) {
         waterfallSource.loadFirstItem()
      } else {
         waterfallSource.loadNextItem()
      }

      return status
   }

   private fun selectWinningBid(
      renreriaBid: BidResult<SuspendableAd>?,
      externalBid: BidResult<SuspendableAd>?,
   ): BidResult<SuspendableAd>? {
      // A missing bid counts as price 0, and a tie goes to the Renreria bid: 120 vs 120 returns
      // renreriaBid. If both are null, or only the external bid exists at price 0, the result is
      // null and nothing is enqueued.
      return if ((renreriaBid?.price() ?: 0L) < (externalBid?.price() ?: 0L)) {
         externalBid
      } else {
         renreriaBid
      }
   }

}
