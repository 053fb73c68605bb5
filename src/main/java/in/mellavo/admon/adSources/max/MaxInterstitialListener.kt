/*
 * Receives MAX interstitial callbacks and forwards each one to a MaxInterstitialController, keyed
 * by the name of the mediation ad unit. Every callback first resolves the MAX ad unit id through
 * MultiMediationDecisionMaker; if no unit matches, the event is dropped and the controller hears
 * nothing. Load and display callbacks also pass the AdData built by getAdInfoFromAdObj and the
 * ad's revenue. Most callbacks catch exceptions and log them through admonConfig instead of
 * letting them reach the SDK.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.max.MaxFunctionality.Companion.getAdInfoFromAdObj
import `in`.mellavo.admon.adSources.max.interstitial.MaxInterstitialController
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

/**
 * One instance can serve several ad units, since the unit is looked up per event rather than
 * stored.
 */
class MaxInterstitialListener(
    private val interstitialController: MaxInterstitialController
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdLoaded")
            val adData = getAdInfoFromAdObj(ad)
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let {
                interstitialController.onAdLoaded(it.name, adData, ad.revenue)
                Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdLoaded3: $adData")
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * MAX supplies only the unit id here, not a MaxAd, so no AdData or revenue can be passed to
     * the controller.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        try {
            MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(adUnitId)?.let {
                Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdFailedToLoad: ${it.name} error: ${error.message}")
                interstitialController.onAdFailedToLoad(it.name, error.message)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * The display callback is reported to the controller as an impression, with the revenue value
     * exactly as MAX gives it.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdDisplayed")
            val adData = getAdInfoFromAdObj(ad)
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let {
                val amount = ad.revenue
                // pass the revenue as we get it
                interstitialController.onAdImpression(
                    it.name,
                    adData,
                    amount
                )
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Hidden is reported to the controller as onAdClosed.
     */
    override fun onAdHidden(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdHidden")
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { interstitialController.onAdClosed(it.name) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdClicked")
        (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
            ?: return).let { interstitialController.onAdClicked(it.name) }
    }

    /**
     * Only the error message string reaches the controller; the MaxError code is not forwarded.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: interstitial: onAdFailedToShowFullScreenContent: ${error.message}")
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { interstitialController.onAdDisplayFailed(it.name, error.message) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
