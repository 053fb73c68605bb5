/*
 * Forwards MAX rewarded-ad callbacks to a MaxRewardedController, naming the mediation ad unit each
 * event belongs to. The unit comes from looking up the MAX ad unit id in
 * MultiMediationDecisionMaker, and an unknown id ends the callback without notifying the
 * controller. Loaded and displayed events carry AdData from getAdInfoFromAdObj plus the raw
 * revenue, while the reward callback only reports that a reward was earned. Most callbacks log
 * exceptions through admonConfig instead of rethrowing them.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.max.MaxFunctionality.Companion.getAdInfoFromAdObj
import `in`.mellavo.admon.adSources.max.rewarded.MaxRewardedController
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

/**
 * A new instance is made per getRewardedAdListener call, so each controller gets its own listener.
 */
class MaxRewardedListener(
    private val rewardedController: MaxRewardedController
) : MaxRewardedAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdLoaded")
            val adData = getAdInfoFromAdObj(ad)
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { rewardedController.onAdLoaded(it.name, adData, ad.revenue) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Only the unit id arrives here, so the controller gets the unit name and error message but no
     * AdData or revenue.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        try {
            MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(adUnitId)?.let {
                Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdFailedToLoad: ${it.name} error: ${error.message}")
                rewardedController.onAdFailedToLoad(it.name, error.message)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Display is reported as onAdImpression, carrying MAX's revenue value unchanged.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdDisplayed")
            val adData = getAdInfoFromAdObj(ad)
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { rewardedController.onAdImpression(it.name, adData, ad.revenue) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Hidden is reported to the controller as onAdClosed.
     */
    override fun onAdHidden(ad: MaxAd) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdHidden")
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { rewardedController.onAdClosed(it.name) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdClicked")
        (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
            ?: return).let { rewardedController.onAdClicked(it.name) }
    }

    /**
     * Only the error message string is forwarded; the MaxError code is dropped.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        try {
            Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onAdFailedToShowFullScreenContent: ${error.message}")
            (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
                ?: return).let { rewardedController.onAdDisplayFailed(it.name, error.message) }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * The MaxReward's label and amount are not forwarded; the controller learns only the unit
     * name.
     */
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        Logger.d("mediation log: adsSdk: multiMediation: max: rewarded: onUserRewarded")
        (MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitId(ad.adUnitId)
            ?: return).let { rewardedController.onUserEarnedReward(it.name) }
    }
}
