/*
 * Proxies an interstitial until a placement lookup, launched on the main scope at construction,
 * creates the real ad. Until then, queries return null or false. Load and show are posted to the
 * same scope, and with no ad they report a failure that says whether creation is still running.
 * The ILRD listener is kept here so it reaches the ad whichever comes first, the setter or
 * creation.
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
import mobi.renreria.sdk.publisher.RenreriaInterstitialAd
import mobi.renreria.sdk.publisher.InterstitialListener

internal class LazyRenreriaInterstitialAd(
    private val placementName: String,
    private val listener: InterstitialListener?,
    private val createRenreriaInterstitialAd: (placement: Placement, listener: InterstitialListener?) -> RenreriaInterstitialAd
) : RenreriaInterstitialAd {
    private val scope = CoroutineScope(Dispatchers.Main)
    private var interstitialAd: RenreriaInterstitialAd? = null
    private var ilrdListener: RenreriaAdToDisplayILRD.Listener? = null

    /**
     * A null placement leaves interstitialAd null for good, so later load and show calls report a
     * failure with isInitializing false.
     */
    private val adCreationJob = scope.launch {
        val placement = Renreria.tryGetPlacement(placementName, PlacementType.Interstitial)
        placement?.let {
            interstitialAd = createRenreriaInterstitialAd(it, listener)
            // 广告创建完成后补设已保存的ILRD监听
            updateIlrdListener()
        }
    }

    private fun updateIlrdListener() {
        // Called from both the setter and the creation coroutine, so the saved listener is applied
        // regardless of order.
        interstitialAd?.setAdToDisplayILRDChangedListener(ilrdListener)
    }

    override fun destroy() {
        scope.cancel()
        interstitialAd?.destroy()
    }

    override fun getAdToDisplayILRD(): RenreriaImpressionData? {
        return interstitialAd?.getAdToDisplayILRD()
    }

    override fun getAdToDisplayInfo(): RenreriaAdToDisplayInfoApi.Info? {
        return interstitialAd?.getAdToDisplayInfo()
    }

    override fun isAdLoaded(): Boolean {
        return interstitialAd?.isAdLoaded() ?: false
    }

    override fun load() {
        scope.launch {
            // load() returns Unit, so the failure branch runs only when there is no ad yet.
            // adCreationJob.isActive tells the error whether creation is still pending.
            interstitialAd?.load() ?: listener?.onAdLoadFailed(
                LazyInitErrors.createFailure(adCreationJob.isActive)
            )
        }
    }

    override fun setAdToDisplayILRDChangedListener(listener: RenreriaAdToDisplayILRD.Listener?) {
        ilrdListener = listener
        updateIlrdListener()
    }

    override fun show() {
        scope.launch {
            // Same pattern as load, but reported through onAdShowFailed.
            interstitialAd?.show() ?: listener?.onAdShowFailed(
                LazyInitErrors.createFailure(adCreationJob.isActive)
            )
        }
    }
}
