/*
 * Wraps the MAX ad source. It starts the SDK through MaxFunctionality with the user id and consent
 * status, sends load and show requests to an interstitial, banner or rewarded controller chosen by
 * mediationAdType, and passes ad lifecycle events, with logging, on to the
 * MultiMediationDecisionMaker. Each controller is created on first use and is built with this
 * instance. Load, show, hide and debugger calls do nothing, and those with a result return false,
 * until initializationStatus is true, so initialize has to succeed first.
 */
package `in`.mellavo.admon.adSources.max

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.banner.MaxBannerController
import `in`.mellavo.admon.adSources.max.interstitial.MaxInterstitialController
import `in`.mellavo.admon.adSources.max.rewarded.MaxRewardedController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

// todo: might have to add mediation debugger in activity life cycle.
class MaxAds(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Backing fields for the getters below. Each stays null until its getter is first read, and
     * that same instance is reused afterwards.
     */
    private var functionality: MaxFunctionality? = null
    private var rewardedController: MaxRewardedController? = null
    private var interstitialController: MaxInterstitialController? = null
    private var bannerController: MaxBannerController? = null

    /**
     * Passed to initializeMaxSdk. A null id from setUserId leaves the current value unchanged.
     */
    private var userId = ""

    private fun setUserId(userId: String?) {
        if (userId != null)
            this.userId = userId
    }

    /**
     * Reading this goes through the maxFunctionality getter, so it creates MaxFunctionality if it
     * does not exist yet.
     */
    val sdkInitStatus: Boolean
        get() = maxFunctionality.initializationStatus

    /**
     * Returns false in two cases: the SDK is not initialized, or the banner controller has no
     * model for this name.
     */
    fun hideBanner(adUnitName: String): Boolean {
        if (!maxFunctionality.initializationStatus)
            return false

        val maxBannerController = maxBannerController
        return maxBannerController.hideBannerAd(adUnitName)

    }

    /**
     * Unlike the other controllers, the banner controller also gets decisionMaker, because it
     * checks the banner auto-refresh setting when a banner loads.
     */
    val maxBannerController: MaxBannerController
        get() {
            if (bannerController == null) {
                bannerController = MaxBannerController(this, decisionMaker)
            }
            return bannerController!!

        }

    val maxFunctionality: MaxFunctionality
        get() {
            if (functionality == null) {
                functionality = MaxFunctionality()
            }
            return functionality!!
        }

    val maxInterstitialController: MaxInterstitialController
        get() {
            if (interstitialController == null) {
                interstitialController = MaxInterstitialController(this)
            }
            return interstitialController!!
        }

    val maxRewardedController: MaxRewardedController
        get() {
            if (rewardedController == null) {
                rewardedController = MaxRewardedController(this)
            }
            return rewardedController!!
        }

    /**
     * The user id and consent are read from the decision maker singleton and applied before
     * initializeMaxSdk runs, so the SDK starts with both. The result is whatever initializeMaxSdk
     * returns. Any exception is logged and gives false. MaxInitCallback then reports
     * initialization to decisionMaker.
     */
    fun initialize(): Boolean {
        try {

            setUserId(MultiMediationDecisionMaker.getInstance().userId)
            setUserConsentStatus(MultiMediationDecisionMaker.getInstance().consentStatus)

            val maxInitCallback = MaxInitCallback(decisionMaker)
            return maxFunctionality.initializeMaxSdk(maxInitCallback, userId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().getAdmonConfig().logException(e)
            return false
        }

    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(1, adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(1, adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(1, adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(1, adUnitName, errorString)
    }

    /**
     * Network and creative details are stored with updateAdInfo before the display event is sent,
     * so they are already in place when onAdDisplayed runs.
     */
    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdImpression: $adUnitName, revenue: $revenue")

        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )

        decisionMaker.onAdDisplayed(1, adUnitName, revenue)
    }

    /**
     * Same order as for impressions: ad info is updated first, then the load is reported along
     * with its revenue.
     */
    fun onAdLoaded(adUnitName: String, adInfo: AdData, revenue: Double) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onAdLoaded: $adUnitName, revenue:$revenue")

        decisionMaker.updateAdInfo(
            adUnitName,
            adInfo.networkName,
            adInfo.networkPlacement,
            adInfo.creativeId,
            adInfo.creativeId,
            null
        )

        decisionMaker.onAdLoaded(1, adUnitName, revenue)
    }

    fun onRevenuePaid(adUnitName: String, revenue: Double, isRevenueNonEncrypted: Boolean,revenueData: String,adLabel:String,networkName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onRevenuePaid: $adUnitName, revenue:$revenue isRevenueNonEncrypted: $isRevenueNonEncrypted")

        decisionMaker.onRevenuePaid(
            1,
            adUnitName,
            revenue,
            isRevenueNonEncrypted,
            revenueData = revenueData,
            "",
            adLabel,
            networkName
        )
    }

    /**
     * Unlike the other callbacks, the reward goes to the decision maker with only the ad unit
     * name.
     */
    fun onUserEarnedReward(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: maxAds: onUserEarnedReward: $adUnitName")
        decisionMaker.onUserRewarded(adUnitName)
    }

    /**
     * Picks the controller by mediationAdType. For example, 2 calls loadBannerAd on the banner
     * controller. Any value other than 1, 2 or 3 returns false, as does calling before
     * initialization.
     */
    fun requestAdUnit(adUnit: AdUnit): Boolean {
        if (!maxFunctionality.initializationStatus)
            return false

        when (adUnit.mediationAdType) {
            1 -> {
                return maxInterstitialController.loadInterstitialAd(adUnit)
            }

            2 -> {
                return maxBannerController.loadBannerAd(adUnit)
            }

            3 -> {
                return maxRewardedController.loadRewardedAd(adUnit)
            }
        }
        return false
    }

    fun setUserConsentStatus(consentStatus: Boolean) {
        maxFunctionality.setConsentStatus(consentStatus)
    }

    /**
     * Uses the same type-to-controller mapping as requestAdUnit, but calls showAd instead of a
     * load.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        if (!maxFunctionality.initializationStatus)
            return false

        when (adUnit.mediationAdType) {
            1 -> return maxInterstitialController.showAd(adUnit)
            2 -> return maxBannerController.showAd(adUnit)
            3 -> return maxRewardedController.showAd(adUnit)
        }
        return false
    }

    /**
     * Before initialization this returns without doing anything or reporting why.
     */
    fun showMediationDebugger() {
        if (!maxFunctionality.initializationStatus)
            return

        maxFunctionality.showMediationDebugger()
    }

    fun onAdOpened(adUnitName: String) {

    }

}
