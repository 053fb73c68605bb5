/*
 * Stands in for a rewarded ad whose placement is resolved asynchronously: on construction it
 * launches a main-dispatcher job that looks up the placement and, if one is found, builds the real
 * ad through the supplied factory. load and show are queued on the same scope and forward to the
 * built ad, or report a failure to the listener while it is missing. The ILRD listener is stored
 * and applied both when set and after creation, so it may be set before or after the ad exists.
 */
package mobi.renreria.sdk.internal.core.ad.lazyinit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import mobi.renreria.sdk.internal.core.api.config.Placement
import mobi.renreria.sdk.internal.core.api.config.PlacementType
import mobi.renreria.sdk.publisher.Renreria
import mobi.renreria.sdk.publisher.RenreriaAdToDisplayILRD
import mobi.renreria.sdk.publisher.RenreriaAdToDisplayInfoApi
import mobi.renreria.sdk.publisher.RenreriaImpressionData
import mobi.renreria.sdk.publisher.RenreriaRewardedAd
import mobi.renreria.sdk.publisher.RewardedInterstitialListener

internal class LazyRenreriaRewardedInterstitialAd(
    private val placementName: String,
    private val listener: RewardedInterstitialListener?,
    private val createRenreriaRewardedInterstitialAd: (Placement, RewardedInterstitialListener?) -> RenreriaRewardedAd,
) : RenreriaRewardedAd {

    /**
     * All coroutines launched here run on the main dispatcher, so the creation job and the queued
     * load and show calls never run concurrently with each other.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private var rewardedAd: RenreriaRewardedAd? = null
    private var adToDisplayILRDListener: RenreriaAdToDisplayILRD.Listener? = null

    // Resolves the placement and creates the wrapped ad once it is available
    private val adCreationJob = scope.launch {
        val placement = Renreria.tryGetPlacement(
            placementName = placementName,
            type = PlacementType.Rewarded
        )
        // With no placement the ad is never created, so every later load or show reports a
        // failure.
        if (placement == null) {
            return@launch
        }
        rewardedAd = createRenreriaRewardedInterstitialAd(placement, listener)
        applyAdToDisplayILRDListener()
    }

    /**
     * Cancelling the scope stops the creation job and any load or show still queued before the
     * built ad, if any, is destroyed.
     */
    override fun destroy() {
        scope.cancel()
        rewardedAd?.destroy()
    }

    override fun getAdToDisplayILRD(): RenreriaImpressionData? {
        return rewardedAd?.getAdToDisplayILRD()
    }

    override fun getAdToDisplayInfo(): RenreriaAdToDisplayInfoApi.Info? {
        return rewardedAd?.getAdToDisplayInfo()
    }

    /**
     * Reports false until the creation job has built the ad.
     */
    override fun isAdLoaded(): Boolean {
        return rewardedAd?.isAdLoaded() ?: false
    }

    override fun load() {
        scope.launch {
            // The local copy lets the mutable nullable property be smart cast.
            val rewardedAd = rewardedAd
            if (rewardedAd != null) {
                rewardedAd.load()
            } else {
                // The flag tells the error factory whether creation is still running or has
                // already ended without producing an ad.
                listener?.onAdLoadFailed(
                    error = LazyInitErrors.createFailure(adCreationJob.isActive)
                )
            }
        }
    }

    override fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?) {
        this.adToDisplayILRDListener = listener
        applyAdToDisplayILRDListener()
    }

    override fun show() {
        scope.launch {
            val rewardedAd = rewardedAd
            if (rewardedAd != null) {
                rewardedAd.show()
            } else {
                listener?.onAdShowFailed(
                    error = LazyInitErrors.createFailure(adCreationJob.isActive)
                )
            }
        }
    }

    private fun applyAdToDisplayILRDListener() {
        rewardedAd?.setAdToDisplayILRDChangedListener(adToDisplayILRDListener)
    }
}
