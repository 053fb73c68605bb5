/*
 * Handles a successful ad load for a named ad unit. It records the unit's CPM and loaded state,
 * reports load tracking and status, stamps the load time and resets retries. For units whose
 * mediation source is not 3, it notifies historicClient and posBidAds. It then updates
 * custom-adapter counters and forwards the event to the controller matching the unit's ad type.
 * onAdLoadedBlock wraps this as a suspend CoroutineScope lambda so callers can launch it as a
 * coroutine.
 */
package `in`.mellavo.admon.multiMediation.placementController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

internal class OnAdLoadedAction(
    private val mediationSource: Int,
    private val adUnitName: String,
    private val revenue: Double,
    private val maker: MultiMediationDecisionMaker
) {
    fun run() {
        Logger.d("mediation log: adsSdk: multiMediation: decisionMaker: onAdLoaded. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
        // A name the decision maker does not know ends the action with no state change, tracking
        // or callback.
        val adUnit: AdUnit = maker.getAdUnitForAdUnitName(adUnitName) ?: return

        // Scales revenue by 1000 to get CPM; for example, a revenue of 0.0025 gives a CPM of 2.5.
        adUnit.cpm = revenue * 1000
        adUnit.isLoadInProgress = false
        adUnit.isLoaded = true

        AdmonMediation.getInstance().featureController.getUnifiedTracking().loadTracking(adUnit)
        AdmonMediation.getInstance().admonConfig.updateAdUnitLoadStatus(true, adUnit)

        // **1️⃣ Set Ad Load Time**
        adUnit.setAdLoadTime()
        adUnit.resetRetryAttempt()

        // **2️⃣ Historic Client Logic**
        if (adUnit.mediationSource != 3) {
            AdmonMediation.getInstance().featureController.historicClient.onAdLoaded(adUnit.name)
            // A psAdType of 2 skips both the posBidAds loaded callback and the reload check.
            if (adUnit.psAdType != 2) {
                AdmonMediation.getInstance().posBidAds.adLoadedOtherSourcesCallback(adUnit.psAdType)
                AdmonMediation.getInstance().posBidAds.checkReloadRequired()
            }
        }
        Logger.d("mediation log: adsSdk: multiMediation: onAdLoaded4 mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")

        AdmonMediation.getInstance().admonConfig.incrementLoadCountForCustomAdapter(adUnit.adUnitId);
        AdmonMediation.getInstance().admonConfig.fireRequestTrackingForCustomAdapter(
            adUnit.adUnitId,
            adUnit.mediationAdType, false
        )

        // **3️⃣ Route Callback**

        when (adUnit.mediationAdType) {
            // Ad types other than 1, 2 and 3 update state and tracking but reach no controller.
            1 -> maker.interstitialController.onAdLoaded(adUnitName)   // 1= interstitial
            2 -> maker.bannerController.onAdLoaded(adUnitName)   // 2= banner
            3 -> maker.rewardedController.onAdLoaded(adUnitName)   // 3= rewarded
        }
    }
}

internal fun onAdLoadedBlock(
    mediationSource: Int, adUnitName: String, revenue: Double, maker: MultiMediationDecisionMaker
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { OnAdLoadedAction(mediationSource, adUnitName, revenue, maker).run() }
