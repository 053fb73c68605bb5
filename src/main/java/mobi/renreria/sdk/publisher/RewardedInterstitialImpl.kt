/*
 * Wraps a cache of rewarded interstitial ads behind load and show calls and reports every outcome
 * to a listener. load waits up to two seconds for the cache to signal that an ad is available,
 * then records the result. show takes the next cached ad, displays it, and moves on to further
 * cached ads when a display ends in an error. The load and show jobs, the last shown ad and the
 * show start time are shared state, and all of it is touched from coroutines on one
 * Main-dispatcher scope. destroy cancels that scope before releasing the repository and the cap.
 */
package mobi.renreria.sdk.publisher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first

import mobi.renreria.sdk.internal.AdRequestEventTracker
import mobi.renreria.sdk.internal.AdToDisplayInfoProvider
import mobi.renreria.sdk.internal.RenreriaLogger
import mobi.renreria.sdk.internal.common.AbTestInfo
import mobi.renreria.sdk.internal.common.utcNowEpochMillis
import mobi.renreria.sdk.internal.core.ad.AdCap
import mobi.renreria.sdk.internal.core.ad.AdNetworkUtils
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.BidUpdateRate
import mobi.renreria.sdk.internal.core.ad.baseinterstitial.CachedAdRepository
import mobi.renreria.sdk.internal.core.ad.source.bid.BidAdSource
import mobi.renreria.sdk.internal.core.ad.source.waterfall.WaterfallAdSource
import mobi.renreria.sdk.internal.core.ad.suspendable.AdEvent
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableRewardedInterstitial
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.RenreriaAdToDisplayILRDImpl
import mobi.renreria.sdk.internal.core.reporting.AdEventReporter

internal class RewardedInterstitialImpl(
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    waterfallAdSource: WaterfallAdSource<SuspendableRewardedInterstitial>,
    isBiddingEnabled: Boolean,
    bidAdSource: BidAdSource<SuspendableRewardedInterstitial>,
    externalBidSource: BidAdSource<SuspendableRewardedInterstitial>,
    bidAdLoadTimeoutMillis: Long,
    cacheSize: Int,
    minBidUpdateRateMillis: Long,
    maxBidUpdateRateMillis: Long,
    abTestInfo: AbTestInfo,
    placementId: Int,
    private val adCap: AdCap,
    adEventReporter: AdEventReporter,
    private val listener: RewardedInterstitialListener,
) : RenreriaRewardedAd {

    /**
     * Every job launched here runs on the main dispatcher, so listener callbacks and updates to
     * the job fields are confined to it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * show increments this after each display, and the repository reads it back through
     * calculateUpdateMillis.
     */
    private val bidUpdateRate = BidUpdateRate(minBidUpdateRateMillis, maxBidUpdateRateMillis)

    /**
     * Cached ads are given a fixed 30-minute lifetime; the other settings come straight from the
     * constructor.
     */
    private val cachedAdRepository = CachedAdRepository(
        waterfallAdSource = waterfallAdSource,
        renreriaBidAdSource = bidAdSource,
        externalBidAdSource = externalBidSource,
        mutableAdPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        isBiddingEnabled = isBiddingEnabled,
        cacheSize = cacheSize,
        preCachedAdLifetimeMinutes = 30,
        adCap = adCap,
        bidLoadTimeoutMillis = bidAdLoadTimeoutMillis,
        calculateBidUpdateRateMillis = bidUpdateRate::calculateUpdateMillis,
        createCacheableAd = ::CacheableRewardedInterstitialAd,
        placementType = PlacementType.Rewarded,
    )

    private val adRequestResponseEvent = AdRequestEventTracker(adEventReporter, placementId, PlacementType.Rewarded, abTestInfo)

    private val _adToDisplayILRD = RenreriaAdToDisplayILRDImpl(scope, cachedAdRepository)

    private var lastShowJob: Job? = null
    /**
     * Kept so that a stuck show job that gets cancelled can still report a hide for the ad it was
     * showing.
     */
    private var lastShownAd: SuspendableRewardedInterstitial? = null

    override fun load() {
        // Skip if a load is already in progress
        if (lastLoadJob?.isActive == true) return
        lastLoadJob = scope.launch {
            // A null remaining cap counts as no cap, so only a value of exactly 0 blocks the load.
            val maxFrequencyCapReached = adCap.remainingCap.value?.let { it == 0 } ?: false
            if (maxFrequencyCapReached) {
                listener.onAdLoadFailed(error = RenreriaAdError("Ad cap reached"))
                return@launch
            }
            var loadTime: Long? = null
            // first { it } returns at once when an ad is already available, which gives a load
            // time near 0. A timeout yields null, which becomes false.
            val adAvailable = withTimeoutOrNull(2000L) {
                val startMs = System.currentTimeMillis()
                cachedAdRepository.adAvailable.first { it }
                loadTime = System.currentTimeMillis() - startMs
                true
            } ?: false
            if (adAvailable) {
                val ad = cachedAdRepository.currentAd
                adRequestResponseEvent.trackLoad(loadTime ?: 0L, ad)
                listener.onAdLoadSuccess(ad = RenreriaAd(networkName = AdNetworkUtils.getNetworkName(ad)))
            } else {
                adRequestResponseEvent.trackLoad(0, null)
                listener.onAdLoadFailed(error = RenreriaAdError("No ads loaded yet"))
            }
        }
    }

    /**
     * Reads the current flag without waiting, unlike load.
     */
    override fun isAdLoaded(): Boolean = cachedAdRepository.adAvailable.value

    override fun show() {
        // A show job that is still active blocks a new show unless it started more than 90,000 ms
        // ago. For example, a show at start+100,000 ms cancels it, reports a hide for lastShownAd
        // and goes on.
        lastShowJob?.let {
            if (it.isActive) {
                if (utcNowEpochMillis() > lastShowJobStartedTimeMillis + MAX_AD_PRESENT_TIME_MS) {
                    it.cancel("No adHidden or adError event received. Cancelling job")
                    lastShownAd?.let { ad -> listener.onAdHidden(ad = RenreriaAd(AdNetworkUtils.getNetworkName(ad))) }
                } else {
                    listener.onAdShowFailed(error = RenreriaAdError("Ad is already displaying"))
                    return
                }
            }
        }
        // Stamped before the launch, so a second show before this job is dispatched sees a fresh
        // time. It is -1 until the first show.
        lastShowJobStartedTimeMillis = utcNowEpochMillis()
        lastShowJob = scope.launch {
            // The cap is checked again here because a show can follow load without any new check
            // in between.
            val maxFreqCapReached = adCap.remainingCap.value?.let { it == 0 } ?: false
            if (maxFreqCapReached) {
                listener.onAdShowFailed(error = RenreriaAdError("Ad cap reached"))
                return@launch
            }
            // This sets lastShownAd even when it returns null.
            val ad = popAdAndSetLastShown()
            if (ad == null) {
                adRequestResponseEvent.trackShow(0, null)
                listener.onAdShowFailed(error = RenreriaAdError("No ads loaded yet"))
                return@launch
            }
            // Shows are tracked with a time of 0, since no wait is measured.
            adRequestResponseEvent.trackShow(0, ad)
            showWithRetry(ad)
        }
    }

    /**
     * The finally block destroys each ad after its attempt, whether the attempt succeeded, failed
     * or was cancelled. At most three ads are tried: retryCount reaches 1 and 2 with fresh ads,
     * and at 3 no next ad is taken.
     */
    private suspend fun showWithRetry(ad: SuspendableRewardedInterstitial?) {
        var adToShow = ad ?: return
        var retryCount = 0

        while (true) {
            val success = try {
                show(adToShow)
            } finally {
                adToShow.destroy()
            }

            if (success) break

            val nextAd = if (++retryCount < MAX_SHOW_RETRY_COUNT) {
                popAdAndSetLastShown()
            } else null

            RenreriaLogger.info(TAG, "Ad was now shown, retry show ${nextAd != null}, retry count $retryCount")

            // The delay runs even when no next ad is available, before the failure is reported.
            delay(SHOW_RETRY_DELAY_MS)

            // No next ad, either because the cache is empty or the retry limit is reached, ends
            // with a single show-failed report.
            adToShow = nextAd ?: run {
                listener.onAdShowFailed(error = RenreriaAdError("Ad failed to show"))
                return
            }
        }
    }



    override fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?) {
        _adToDisplayILRD.setAdToDisplayILRDChangedListener(listener)
    }

    override fun getAdToDisplayILRD(): RenreriaImpressionData? {
        return _adToDisplayILRD.adToDisplayILRD
    }

    /**
     * Computed from the repository's state at the time of the call.
     */
    override fun getAdToDisplayInfo(): RenreriaAdToDisplayInfoApi.Info? =
        AdToDisplayInfoProvider.provideInfo(cachedAdRepository)

    /**
     * The scope is cancelled first so that no running load or show job keeps using the repository
     * or cap after they are destroyed.
     */
    override fun destroy() {
        scope.cancel()
        cachedAdRepository.destroy()
        adCap.destroy()
    }

    private var lastLoadJob: Job? = null
    /**
     * Stays -1 until the first show. It is only compared once a show job exists.
     */
    private var lastShowJobStartedTimeMillis: Long = -1

    /**
     * Whatever the repository returns as nextAd becomes the last shown ad, including null.
     */
    private fun popAdAndSetLastShown(): CacheableRewardedInterstitialAd? {
        val ad = cachedAdRepository.nextAd
        lastShownAd = ad
        return ad
    }

    /**
     * The trackers run as children of this coroutineScope. The function waits until either a hide
     * or an error sets the flag, then returns false on error and true otherwise. If both events
     * arrived, the error wins.
     */
    private suspend fun show(ad: SuspendableRewardedInterstitial): Boolean = coroutineScope {
        var isHideEventSent = false
        var isError = false
        val hideOrErrorEvent = MutableStateFlow(false)
        val job = trackAdLifecycle(this, ad, onHide = {
            isHideEventSent = true
            hideOrErrorEvent.value = true
        }, onLastError = {
            isError = true
            hideOrErrorEvent.value = true
        })
        ad.show()
        // Counts every display attempt, even one that later fails.
        bidUpdateRate.incrementUpdateCount()
        hideOrErrorEvent.first { it }
        // The event collector never ends on its own, so without this cancel coroutineScope would
        // never return.
        job.cancel()
        if (isError) return@coroutineScope false
        if (!isHideEventSent) {
            listener.onAdHidden(ad = RenreriaAd(networkName = AdNetworkUtils.getNetworkName(ad)))
        }
        true
    }

    /**
     * Returns one parent job with two children, an event forwarder and an error watcher, so
     * cancelling it stops both.
     */
    private fun trackAdLifecycle(
        scope: CoroutineScope,
        ad: SuspendableRewardedInterstitial,
        onHide: () -> Unit,
        onLastError: () -> Unit,
    ): Job = scope.launch {
        launch {
            val networkName = AdNetworkUtils.getNetworkName(ad)
            ad.event.collect { event ->
                when (event) {
                    is AdEvent.ClickEvent -> listener.onAdClicked(ad = RenreriaAd(networkName = networkName))
                    AdEvent.HideEvent -> {
                        listener.onAdHidden(ad = RenreriaAd(networkName = networkName))
                        onHide()
                    }

                    AdEvent.ShowEvent -> {
                        // The cap is recorded only when the ad reports it was shown, not when
                        // show() is called.
                        adCap.recordShow()
                        listener.onAdShowSuccess(ad = RenreriaAd(networkName = networkName))
                    }
                    AdEvent.RewardEvent -> listener.onUserRewarded(ad = RenreriaAd(networkName=networkName))
                    AdEvent.VideoStartEvent -> listener.onRewardedVideoStarted(ad = RenreriaAd(networkName=networkName))
                    AdEvent.VideoCompleteEvent -> listener.onRewardedVideoCompleted(ad = RenreriaAd(networkName=networkName))
                    else -> Unit
                }
            }
        }
        launch {
            // Waits for the first non-null error; later errors are ignored.
            ad.lastErrorEvent.first { it != null }
            onLastError()
        }
    }

    /**
     * The retry count and delay bound showWithRetry, and the present time limits how long a show
     * job may block a new one.
     */
    companion object {
        private const val TAG = "RenreriaRewarded"
        private const val MAX_AD_PRESENT_TIME_MS = 90_000L
        private const val MAX_SHOW_RETRY_COUNT = 3
        private const val SHOW_RETRY_DELAY_MS = 100L
    }
}
