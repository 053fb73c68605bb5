/*
 * Manages one interstitial placement: ads are cached ahead of time in a repository, load() waits
 * up to two seconds for one to become available, and show() takes the next cached ad and displays
 * it. show() reports the taken ad, then showWithRetry displays it and destroys it after each
 * attempt, trying up to three ads before reporting failure. Each attempt waits until
 * trackAdLifecycle sees a hide event or a last error, forwarding show, click and hide events to
 * the listener and recording shows against the cap. load() and show() each keep their last Job so
 * overlapping calls are skipped or rejected, and destroy() cancels the scope and releases the
 * repository and cap.
 */
package mobi.renreria.sdk.publisher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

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
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableInterstitial
import mobi.renreria.sdk.internal.core.ad.suspendable.SuspendableAdEvent
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.internal.core.contextualsignaling.AdPlacementTypeContextualSignals
import mobi.renreria.sdk.internal.core.ilrd.RenreriaAdToDisplayILRDImpl
import mobi.renreria.sdk.internal.core.reporting.AdEventReporter

internal class InterstitialImpl(
    adPlacementTypeContextualSignals: AdPlacementTypeContextualSignals,
    waterfallAdSource: WaterfallAdSource<SuspendableInterstitial>,
    isBiddingEnabled: Boolean,
    bidAdSource: BidAdSource<SuspendableInterstitial>,
    externalBidAdSource: BidAdSource<SuspendableInterstitial>,
    bidAdLoadTimeoutMillis: Long,
    cacheSize: Int,
    minBidUpdateRateMillis: Long,
    maxBidUpdateRateMillis: Long,
    abTestInfo: AbTestInfo,
    placementId: Int,
    private val adCap: AdCap,
    adEventReporter: AdEventReporter,
    private val listener: InterstitialListener,
) : RenreriaInterstitialAd {

    /**
     * Coroutines launched here run on the main dispatcher, and cancelling this scope in destroy()
     * stops any pending load or show work.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Overwritten with whatever the repository returns on every pop, including null, so show() can
     * report the latest ad as hidden when it cancels a stuck show job.
     */
    private var lastShownAd: SuspendableInterstitial? = null
    private var lastLoadJob: Job? = null
    private var lastShowJob: Job? = null
    /**
     * A value of -1 means no show has started yet; show() compares it with the current time minus
     * 90 seconds to detect a stuck show job.
     */
    private var lastShowJobStartedTimeMillis = -1L

    /**
     * The update count is incremented after every ad.show() call, and the repository reads the bid
     * refresh interval from it through calculateBidUpdateRateMillis.
     */
    private val bidUpdateRate = BidUpdateRate(
        minBidUpdateRateMillis,
        maxBidUpdateRateMillis,
    )

    /**
     * Pre-cached ads are given a 30-minute lifetime, and each ad is wrapped in
     * CacheableInterstitialAd before it is cached.
     */
    private val cachedAdRepository = CachedAdRepository(
        waterfallAdSource = waterfallAdSource,
        isBiddingEnabled = isBiddingEnabled,
        renreriaBidAdSource = bidAdSource,
        externalBidAdSource = externalBidAdSource,
        mutableAdPlacementTypeContextualSignals = adPlacementTypeContextualSignals,
        cacheSize = cacheSize,
        preCachedAdLifetimeMinutes = 30,
        adCap = adCap,
        bidLoadTimeoutMillis = bidAdLoadTimeoutMillis,
        calculateBidUpdateRateMillis = { bidUpdateRate.calculateUpdateMillis() },
        createCacheableAd = { CacheableInterstitialAd(it) },
        placementType = PlacementType.Interstitial,
    )

    val adRequestResponseEvent = AdRequestEventTracker(
        adEventReporter,
        placementId,
        PlacementType.Interstitial,
        abTestInfo,
    )

    private val _adToDisplayILRD: RenreriaAdToDisplayILRD = RenreriaAdToDisplayILRDImpl(
        scope,
        cachedAdRepository,
    )

    override fun destroy() {
        scope.cancel()
        cachedAdRepository.destroy()
        adCap.destroy()
    }

    override fun getAdToDisplayILRD(): RenreriaImpressionData? {
        return _adToDisplayILRD.adToDisplayILRD
    }

    override fun getAdToDisplayInfo(): RenreriaAdToDisplayInfoApi.Info? {
        return AdToDisplayInfoProvider.provideInfo(cachedAdRepository)
    }

    override fun isAdLoaded(): Boolean {
        return cachedAdRepository.adAvailable.value
    }

    override fun load() {
        // While a load is still running, repeat calls return without starting another, so the
        // listener gets one result per running load.
        if (lastLoadJob?.isActive == true) return

        lastLoadJob = scope.launch {
            val remainingCap = adCap.remainingCap.value
            // A null remaining cap means no limit applies; only an exact zero blocks the load.
            if (remainingCap != null && remainingCap == 0) {
                listener.onAdLoadFailed(
                    RenreriaAdError("Ad cap reached")
                )
                return@launch
            }

            var loadTimeMillis: Long? = null
            // If adAvailable is already true, first returns at once and the measured time is near
            // 0 ms; if nothing arrives within 2 000 ms, the block yields null and loaded is false.
            val loaded = withTimeoutOrNull(2_000L) {
                val startTime = System.currentTimeMillis()
                cachedAdRepository.adAvailable.first { it }
                loadTimeMillis = System.currentTimeMillis() - startTime
                true
            } == true

            if (loaded) {
                val currentAd = cachedAdRepository.currentAd
                // loadTimeMillis is always set when loaded is true, so the 0L fallback only
                // satisfies the nullable type.
                adRequestResponseEvent.trackLoad(
                    loadTimeMillis = loadTimeMillis ?: 0L,
                    loadedAd = currentAd,
                )
                listener.onAdLoadSuccess(
                    RenreriaAd(AdNetworkUtils.networkName(currentAd))
                )
            } else {
                // A timed-out load is still tracked, with zero time and a null ad.
                adRequestResponseEvent.trackLoad(
                    loadTimeMillis = 0L,
                    loadedAd = null,
                )
                listener.onAdLoadFailed(
                    RenreriaAdError("No ads loaded yet")
                )
            }
        }
    }

    override fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?) {
        _adToDisplayILRD.setAdToDisplayILRDChangedListener(listener)
    }

    private fun popAdAndSetLastShown(): CacheableInterstitialAd? {
        val ad = cachedAdRepository.nextAd
        lastShownAd = ad
        return ad
    }

    override fun show() {
        lastShowJob?.also {
            if (it.isActive) {
                // Example: a job started at t=0 and a call at t=95 000 gives 95 000 − 90 000 = 5
                // 000 > 0, so the job is cancelled and the previous ad is reported hidden before a
                // new show starts; a call at t=60 000 is rejected instead.
                if (utcNowEpochMillis() - MAX_SHOW_JOB_ACTIVITY_DURATION_MILLIS > lastShowJobStartedTimeMillis) {
                    it.cancel("No adHidden or adError event received. Cancelling job")
                    lastShownAd?.also { ad ->
                        listener.onAdHidden(RenreriaAd(AdNetworkUtils.networkName(ad)))
                    }
                } else {
                    listener.onAdShowFailed(
                        RenreriaAdError("Ad is already displaying")
                    )
                    return
                }
            }
        }

        // The timestamp is taken before launching, so the 90-second window counts from the request
        // even if the cap check then fails.
        lastShowJobStartedTimeMillis = utcNowEpochMillis()
        lastShowJob = scope.launch {

            val remainingCap = adCap.remainingCap.value
            if (remainingCap != null && remainingCap == 0) {
                listener.onAdShowFailed(
                    RenreriaAdError("Ad cap reached")
                )
                return@launch
            }

            val ad = popAdAndSetLastShown()
            if (ad == null) {
                // An empty cache is still tracked as a show request, with a null ad.
                adRequestResponseEvent.trackShow(
                    loadTimeMillis = 0L,
                    showingAd = ad,
                )
                listener.onAdShowFailed(
                    RenreriaAdError("No ads loaded yet")
                )
                return@launch
            }
            adRequestResponseEvent.trackShow(
                loadTimeMillis = 0L,
                showingAd = ad,
            )

            showWithRetry(ad)
        }
    }

    /**
     * Trace with MAX_RETRY_COUNT 3: first failure makes retryCount 1 and a second ad is popped;
     * second failure makes it 2 and a third is popped; third failure makes it 3, not below 3, so
     * adOrNull is null and onAdShowFailed fires. An empty cache on a pop also ends the loop early.
     */
    private suspend fun showWithRetry(originalAd: SuspendableInterstitial?) {
        var ad = originalAd ?: return
        var retryCount = 0
        while (true) {
            val isShown = try {
                show(ad)
            } finally {
                // Every attempted ad is destroyed, whether show returned normally, threw, or was
                // cancelled.
                ad.destroy()
            }
            // Because of short-circuit evaluation, retryCount only increases after a failed
            // attempt.
            val adOrNull = if (!isShown && ++retryCount < MAX_RETRY_COUNT) {
                popAdAndSetLastShown()
            } else {
                null
            }
            if (isShown) {
                return
            } else {
                RenreriaLogger.info(
                    "RenreriaInterstitial",
                    "Ad was not shown, retry show ${adOrNull != null}, retry count $retryCount"
                )
                // There is a 100 ms pause before trying the next ad or reporting the failure.
                delay(100L)
                ad = adOrNull ?: run {
                    listener.onAdShowFailed(
                        RenreriaAdError("Ad failed to show")
                    )
                    return
                }
            }
        }
    }


    /**
     * @return value indicates either if the ad was shown or not.
     */
    private suspend fun show(ad: SuspendableInterstitial): Boolean = coroutineScope {
        var isHideEventSent = false
        var isError = false

        // This flow ends the wait at the first hide or error, whichever comes first.
        val hideOrErrorEvent = MutableStateFlow(false)

        // The collectors are started before ad.show() so they are already collecting when the show
        // begins.
        val trackAdLifecycleJob = trackAdLifecycle(
            this,
            ad = ad,
            onHide = {
                isHideEventSent = true
                hideOrErrorEvent.value = true
            },
            onLastError = {
                isError = true
                hideOrErrorEvent.value = true
            },
        )
        ad.show()
        bidUpdateRate.incrementUpdateCount()
        // There is no timeout here; a show that never hides or errors keeps the job active until
        // the 90-second check in show() cancels it.
        hideOrErrorEvent.first { it }
        // The collectors must be cancelled, otherwise coroutineScope would wait for them and never
        // return.
        trackAdLifecycleJob.cancel()

        // An error takes precedence even if a hide was also seen, and returning false makes
        // showWithRetry try another ad.
        if (isError) return@coroutineScope false

        if (!isHideEventSent) {
            listener.onAdHidden(RenreriaAd(AdNetworkUtils.networkName(ad)))
        }

        return@coroutineScope true
    }

    /**
     * Returns a parent job with two children, so one cancel stops both the event collector and the
     * error watcher.
     */
    private fun trackAdLifecycle(
        scope: CoroutineScope,
        ad: SuspendableInterstitial,
        onHide: () -> Unit,
        onLastError: () -> Unit,
    ) = scope.launch {
        launch {
            val networkName = AdNetworkUtils.networkName(ad)
            ad.event.collect {
                val renreriaAd = RenreriaAd(networkName)
                when {
                    it == SuspendableAdEvent.ShowEvent -> {
                        // Each ShowEvent counts one show against the cap before the listener is
                        // told.
                        adCap.recordShow()
                        listener.onAdShowSuccess(
                            renreriaAd,
                        )
                    }

                    it is SuspendableAdEvent.ClickEvent -> {
                        listener.onAdClicked(renreriaAd)
                    }

                    it == SuspendableAdEvent.HideEvent -> {
                        listener.onAdHidden(renreriaAd)
                        // The listener is told first, then onHide sets isHideEventSent, so show()
                        // does not send a second onAdHidden.
                        onHide()
                    }
                }
            }
        }
        launch {
            // This suspends until a non-null error appears, so onLastError runs at most once per
            // attempt.
            ad.lastErrorEvent.first { it != null }
            onLastError()
        }
    }

    private companion object {
        // Maximum number of attempts to show an ad when it was not shown.
        const val MAX_RETRY_COUNT = 3

        /**
         * A show job may stay active this long, 90 seconds, before the next show() call treats it
         * as stuck.
         */
        const val MAX_SHOW_JOB_ACTIVITY_DURATION_MILLIS = 90_000L
    }
}
