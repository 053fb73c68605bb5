/*
 * Runs a banner placement that refreshes itself. A loop on the main dispatcher waits for a
 * preloaded backup banner, hides and destroys the shown one, shows the new one, schedules the next
 * backup load and then waits out the refresh timer. Backups come either from bidding alone or from
 * a mix of waterfall items and the better of two concurrent bids. Each load waits for lifecycle
 * resume and connectivity, and only then runs under a timeout. A loaded backup is held in a state
 * flow until the loop takes it. All jobs share one scope, so destroy cancels them before it
 * releases banners and timers.
 */
package mobi.renreria.sdk.internal

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.WaterfallBackoffAlgorithm
import mobi.renreria.sdk.internal.common.service.ActivityLifecycleService
import mobi.renreria.sdk.internal.common.service.AppLifecycleService
import mobi.renreria.sdk.internal.common.service.ConnectionStatusService
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.Ad
import mobi.renreria.sdk.internal.core.ad.networkName
import mobi.renreria.sdk.internal.core.ad.toNetworkType
import mobi.renreria.sdk.internal.core.ad.source.bid.BidAdSource
import mobi.renreria.sdk.internal.core.ad.source.bid.BidResult
import mobi.renreria.sdk.internal.core.ad.source.waterfall.WaterfallAdSource
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableBanner
import mobi.renreria.sdk.internal.core.ad.suspendable.awaitBannerLoaded
import mobi.renreria.sdk.internal.core.ad.suspendable.awaitBannerShown
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.reporting.AdEventReporter
import mobi.renreria.sdk.internal.core.reporting.AdPlacement
import mobi.renreria.sdk.publisher.RenreriaAd
import mobi.renreria.sdk.publisher.RenreriaAdError
import mobi.renreria.sdk.publisher.BannerListener
import mobi.renreria.sdk.publisher.decorate

internal class BannerImpl(
    private val activity: Activity,
    private val adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    private val waterfallAdSource: WaterfallAdSource<SuspendableBanner>,
    isBiddingEnabled: Boolean,
    private val renreriaBidAdSource: BidAdSource<SuspendableBanner>,
    private val externalBidAdSource: BidAdSource<SuspendableBanner>,
    bannerVisibility: StateFlow<Boolean>,
    private val refreshSeconds: Int,
    private val suspendPreloadWhenInvisible: Boolean,
    private val preloadTimeMillis: Long,
    private val bidAdLoadTimeoutMillis: Long,
    private val connectionStatusService: ConnectionStatusService,
    private val activityLifecycleService: ActivityLifecycleService,
    private val appLifecycleService: AppLifecycleService,
    private val abTestInfo: AbTestInfo,
    private val placementId: Int,
    private val adCap: AdCap,
    private val adEventReporter: AdEventReporter,
) : AdBanner {

    override var listener: BannerListener? = null
        set(value) {
            // When ads are disabled, the field stays null and the given listener gets exactly one
            // load failure at assignment time. It never receives later events.
            field = if (adsEnabled && value != null) value.decorate() else null
            if (adsEnabled.not() && value != null)
                value.onAdLoadFailed(RenreriaAdError("No ad sources: bidding is disabled, waterfall ad units are absent"))
        }

    private val placementType = PlacementType.Banner

    private val tag = "RenreriaWaterfall$placementType"

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    private var refreshJob: Job? = null
    private var backupLoadJob: Job? = null
    private var backupPreserveJob: Job? = null

    private val backoffAlgorithm = WaterfallBackoffAlgorithm(placementType)

    /**
     * Evaluated once at construction. A false value leaves the placement idle: no refresh loop
     * starts and any listener is refused.
     */
    private val adsEnabled = isBiddingEnabled || waterfallAdSource.hasNoAdUnits().not()

    // Bidding is the only ad source when the waterfall has no ad units
    private val bidOnly = isBiddingEnabled && waterfallAdSource.hasNoAdUnits()

    private val refreshTimer = BannerSuspendableTimer(
        activity = activity,
        bannerContainerVisibility = bannerVisibility,
        activityLifecycleService = activityLifecycleService,
        suspendWhenInvisible = suspendPreloadWhenInvisible,
    )
    private var shownBanner: SuspendableBanner? = null
    private var showJob: Job? = null

    /**
     * For example, refreshSeconds 30 with preloadTimeMillis 5000 gives 30000 ms of refresh and a
     * backup delay of 25000 ms. A preload time longer than the refresh interval clamps to 0, so
     * the backup load starts immediately.
     */
    private val refreshMillis = 1000L * refreshSeconds
    private val backupDelayMillis = (refreshMillis - preloadTimeMillis).coerceAtLeast(0L)
    private val backupBannerState = MutableStateFlow<SuspendableBanner?>(null)
    /**
     * This timer is separate from refreshTimer, so the backup delay and the refresh interval can
     * count down concurrently.
     */
    private val preloadTimer = BannerSuspendableTimer(
        activity = activity,
        bannerContainerVisibility = bannerVisibility,
        activityLifecycleService = activityLifecycleService,
        suspendWhenInvisible = suspendPreloadWhenInvisible,
    )

    init {
        if (adsEnabled) {
            restartBannerRefresh()
        }
    }

    override fun destroy() {
        // The scope is cancelled first so that no running job can take, show or store a banner
        // while the rest is torn down.
        scope.cancel()
        adCap.destroy()
        destroyShownBanner()
        refreshTimer.destroy()
        clearBackupBanner()
        preloadTimer.destroy()
    }

    private fun hideCurrentBanner() {
        // Nothing is shown before the first loop iteration, so that iteration fires no hidden
        // event.
        shownBanner?.let { banner ->
            listener?.onAdHidden(RenreriaAd(banner.networkName()))
        }
        destroyShownBanner()
    }

    private fun destroyShownBanner() {
        showJob?.cancel()
        shownBanner?.destroy()
        shownBanner = null
    }

    private fun clearBackupBanner() {
        backupPreserveJob?.cancel()
        backupBannerState.value?.destroy()
        backupBannerState.value = null
    }

    private fun restartBannerRefresh() {
        refreshJob?.cancel()
        refreshJob = scope.launch {
            while (true) {
                ensureActive()
                // If no backup is held or loading, this schedules one with zero delay. The first
                // banner therefore loads without the preload delay.
                val banner = awaitBackupBanner()
                hideCurrentBanner()
                showNewBanner(banner)

                // The delayed backup load starts partway into the refresh interval, so a backup
                // can be ready when refreshTimer ends.
                scheduleBackupLoad(backupDelayMillis)

                RenreriaLogger.info(tag, "Banner refresh in $refreshSeconds sec")
                refreshTimer.startTimeout(refreshMillis)
            }
        }
    }

    /**
     * Both bids run concurrently, and coroutineScope waits for both. A failure in either async
     * cancels the other and propagates.
     */
    private suspend fun requestBid(): BidResult<SuspendableBanner>? = coroutineScope {
        val renreriaBid = async { renreriaBidAdSource.requestBid() }
        val externalBid = async { externalBidAdSource.requestBid() }
        selectBid(renreriaBid.await(), externalBid.await())
    }

    private fun selectBid(
        renreriaBid: BidResult<SuspendableBanner>?,
        externalBid: BidResult<SuspendableBanner>?
    ): BidResult<SuspendableBanner>? {
        // A missing bid counts as price 0. On a tie the renreria bid wins, and if both are missing
        // the result is null.
        val aPrice = renreriaBid?.price() ?: 0L
        val ePrice = externalBid?.price() ?: 0L
        // For example, a renreria price of 1200 against an external price of 1500 returns the
        // external bid. A missing external bid with any renreria bid returns the renreria bid.
        return if (aPrice < ePrice) externalBid else renreriaBid
    }

    /**
     * A fresh bid is requested every 30 seconds until one loads, so this returns only a banner or
     * ends by cancellation.
     */
    private suspend fun tryLoadNewBannerFromBidOnly() = coroutineScope {
        ensureActive()
        var bid = requestBid()
        var banner: SuspendableBanner? = null
        while (banner == null) {
            banner = bid?.let { loadOrDestroyBanner(bidAdLoadTimeoutMillis, it.createAd) }
            if (banner == null) {
                delay(30_000L)
                ensureActive()
                bid = requestBid()
            }
        }
        banner
    }

    private suspend fun tryLoadNewBannerFromWfOrBid() = coroutineScope {
        // One bid is requested per call. It is tried whenever its price is at least the current
        // waterfall item's cpmMicrodollars. Once it fails, it is skipped for the rest of the call.
        val bid = requestBid()

        var item = waterfallAdSource.loadFirstItem()
        var bidFailed = false
        var banner: SuspendableBanner? = null
        while (banner == null) {
            ensureActive()
            if (bid != null && bidFailed.not() && item.cpmMicrodollars <= bid.price()) {
                banner = loadOrDestroyBanner(bidAdLoadTimeoutMillis, bid.createAd)
                // The bid path does not advance the waterfall or report a failure to the backoff
                // algorithm. A failed bid just hands the next iteration to the current waterfall
                // item.
                bidFailed = banner == null
            } else {
                banner = loadOrDestroyBanner(item.adLoadTimeoutMillis, item.createAd)
                if (banner == null) {
                    // A failed waterfall item moves the waterfall on to its next item and counts
                    // toward the backoff.
                    item = waterfallAdSource.loadNextItem()
                    backoffAlgorithm.notifyAdLoadFailed()
                }
            }
            // The backoff delay applies only after a failure, once the algorithm reports its
            // threshold. A successful load is reported to the algorithm instead.
            if (banner == null && backoffAlgorithm.isThreshold()) {
                val backoffMillis = backoffAlgorithm.calculateDelayMillis()
                RenreriaLogger.info(tag, "delaying for: ${backoffMillis}ms as ${backoffAlgorithm.waterfallFails} ads have failed to load")
                delay(backoffMillis)
            } else if (banner != null) {
                backoffAlgorithm.notifyAdLoadSuccess()
            }
        }
        banner
    }

    private suspend fun awaitBackupBanner(): SuspendableBanner {
        scheduleBackupLoad(0L)
        // Cancelling the preserve job and clearing the state hands ownership to the caller. A
        // later error on this banner no longer triggers clearBackupBanner.
        return backupBannerState.filterNotNull().first().also {
            backupPreserveJob?.cancel()
            backupBannerState.value = null
        }
    }

    private suspend fun loadNewBanner(): SuspendableBanner {
        return if (bidOnly) tryLoadNewBannerFromBidOnly()
        else tryLoadNewBannerFromWfOrBid()
    }

    private fun showNewBanner(banner: SuspendableBanner) {
        listener?.onAdShowSuccess(RenreriaAd(banner.networkName()))
        adCap.recordShow()
        shownBanner = banner
        showJob?.cancel()
        showJob = scope.launch {
            banner.awaitBannerShown()
        }
    }

    private fun scheduleBackupLoad(delayLoadMillis: Long) {
        // These guards collapse duplicate calls from the refresh loop and the preserve job into at
        // most one running load and one held backup.
        if (backupBannerState.value != null) return
        val activeBackupLoad = backupLoadJob?.isActive == true
        if (activeBackupLoad) return
        backupLoadJob = scope.launch {
            preloadTimer.startTimeout(delayLoadMillis)
            // The load waits while the availability is exactly 0. A null value or any other number
            // lets it proceed.
            adCap.availabilityFlow.first { it == null || it != 0 }
            val placement = AdPlacement(placementId, null, null, placementType)
            adEventReporter.reportAdRequest(placement, abTestInfo)
            // The measured duration includes bid requests, lifecycle and connection waits and
            // backoff delays, not just the network load.
            val loadStarted = System.currentTimeMillis()
            val banner = loadNewBanner()
            val loadDurationMs = System.currentTimeMillis() - loadStarted
            adEventReporter.reportAdResponse(
                loadDurationMs,
                AdPlacement(
                    placementId,
                    banner.adUnitId,
                    banner.network.toNetworkType(),
                    placementType,
                ), abTestInfo
            )
            // usingBidding is true only when the banner's network is an
            // Ad.Network.AdNetworkVersion.
            adPlacementTypeContextualSignals.onBackupShown(usingBidding = banner.network is Ad.Network.AdNetworkVersion)
            preserveBackupBanner(banner)
        }
    }

    private fun preserveBackupBanner(banner: SuspendableBanner) {
        backupBannerState.value = banner
        backupPreserveJob?.cancel()
        // The first non-null error on a held backup destroys it and immediately schedules a
        // replacement with zero delay.
        backupPreserveJob = scope.launch {
            banner.lastErrorEvent.first { it != null }
            clearBackupBanner()
            scheduleBackupLoad(0L)
        }
    }

    // The created banner is destroyed unless it finished loading within the timeout
    private suspend fun loadOrDestroyBanner(timeout: Long, loader: suspend () -> SuspendableBanner?): SuspendableBanner? {
        // A loader exception is treated like a null result, and both return null before any banner
        // exists to destroy.
        val newBanner = try {
            loader()
        } catch (ignored: Exception) {
            null
        } ?: return null

        var loaded = false
        try {
            // These waits run before the timeout starts, so the timeout limits only
            // awaitBannerLoaded.
            if (suspendPreloadWhenInvisible) {
                activityLifecycleService.awaitActivityResume(activity)
            } else {
                appLifecycleService.awaitAppResume()
            }
            connectionStatusService.awaitConnection()

            // The loaded flag is set only from awaitBannerLoaded finishing within the timeout. Any
            // other exit, including cancellation, leaves it false.
            loaded = withTimeout(timeout) {
                newBanner.awaitBannerLoaded()
            }
        } catch (e: TimeoutCancellationException) {
            // After timeout() is called here, the finally block still destroys the banner.
            // Exceptions other than a timeout propagate once the banner is destroyed.
            newBanner.timeout()
        } finally {
            if (!loaded) newBanner.destroy()
        }
        return if (loaded) newBanner else null
    }

}
