/*
 * Routes AdMob work for one decision maker: loads, shows and banner hides go through per-format
 * controllers, and the SDK's ad events come back here to be forwarded to the decision maker.
 * mediationAdType picks the controller, 1 for interstitial, 2 for banner and 3 for rewarded, and
 * any other value returns false. The three controllers are built lazily and cached per instance,
 * while the AdmobFunctionality in the companion is one per process, so its init flag is shared by
 * every AdmobAds. Load, show, hide and debugger calls do nothing until that flag is set, so
 * initialize must run and the SDK must finish starting first.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.banners.AdmobBannerController
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.adSources.admob.rewarded.AdmobRewardedController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AdmobAds(private val decisionMaker: MultiMediationDecisionMaker) {

    private var _admobBannerController: AdmobBannerController? = null
    /**
     * Built on first read and reused afterwards; unlike the other two controllers, the banner
     * controller also receives the decision maker.
     */
    val admobBannerController: AdmobBannerController
        get() = run {
            _admobBannerController = _admobBannerController
                ?: AdmobBannerController(this, decisionMaker)
            _admobBannerController!!
        }


    private var _admobInterstitialController: AdmobInterstitialController? = null
    val admobInterstitialController: AdmobInterstitialController
        get() = run {
            _admobInterstitialController = _admobInterstitialController
                ?: AdmobInterstitialController(this)
            _admobInterstitialController!!
        }

    private var _admobRewardedController: AdmobRewardedController? = null
    val admobRewardedController: AdmobRewardedController
        get() = run {
            _admobRewardedController = _admobRewardedController
                ?: AdmobRewardedController(this)
            _admobRewardedController!!
        }

    /**
     * Reads the instance flag on the shared AdmobFunctionality, which turns true only inside the
     * MobileAds.initialize completion callback, not when initialize returns.
     */
    val sdkInitStatus: Boolean
        get() = admobFunctionality.initializationStatus

    /**
     * Returns true once initialization has been started without throwing, and readiness is
     * reported later through AdmobInitCallback; any exception is logged through the config and
     * turns into false.
     */
    fun initialize(): Boolean {
        try {
            // set consent status right at the start of initialization
            setUserConsentStatus(MultiMediationDecisionMaker.getInstance().consentStatus)

            // Consent is read from the decision maker singleton rather than the constructor
            // argument, and it is applied before the SDK starts, so the companion consent flag is
            // already set when requests are built.
            val admobInitCallback = AdmobInitCallback(decisionMaker)
            admobFunctionality.initializeGoogleSdk(admobInitCallback)
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }


    companion object {
        /**
         * Lazily created process-wide instance, so every AdmobAds reads and changes the same init
         * state.
         */
        val admobFunctionality: AdmobFunctionality
            get() = run {
                _admobFunctionality = _admobFunctionality ?: AdmobFunctionality()
                _admobFunctionality!!
            }
        private var _admobFunctionality: AdmobFunctionality? = null
    }

    //region Sdk Apis
    fun requestAdUnit(adUnit: AdUnit, requestReason: String): Boolean {
        if (!sdkInitStatus) return false
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: loadAdUnit: ${adUnit.name}")
        // requestReason is passed only to the interstitial controller; banner and rewarded loads
        // do not receive it.
        return when (adUnit.mediationAdType) {
            1 -> admobInterstitialController.loadInterstitialAd(adUnit, requestReason)
            2 -> admobBannerController.loadBannerAd(adUnit)
            3 -> admobRewardedController.loadRewardedAd(adUnit)
            else -> false
        }
    }

    fun setUserConsentStatus(consent: Boolean) {
        AdmobFunctionality.setConsentStatus(consent)
    }

    fun showAd(adUnit: AdUnit): Boolean {
        if (!sdkInitStatus) return false
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: showAdUnit: ${adUnit.name}")
        return when (adUnit.mediationAdType) {
            1 -> admobInterstitialController.showAd(adUnit)
            2 -> admobBannerController.showAd(adUnit)
            3 -> admobRewardedController.showAd(adUnit)
            else -> false
        }
    }

    fun hideBanner(adUnitName: String): Boolean {
        if (!sdkInitStatus) return false
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: hideBanner: $adUnitName")
        return admobBannerController.hideBannerAd(adUnitName)
    }

    fun showMediationDebugger() {
        if (!sdkInitStatus) return
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: showMediationDebugger")
        admobFunctionality.showMediationDebugger()
    }

    //endregion

    //region Call backs
    fun isPreloadAdUnit(adUnitName: String): Boolean {
        // Case-insensitive substring test, so "Inter_Pre_1" and "preload_banner" both count as
        // preload units.
        return adUnitName.uppercase().contains("PRE")
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        // this is only a GMA callback so not updating ad_info anywhere
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdLoaded: $adUnitName")
        // An unknown unit name ends the callback here, so neither ad info nor onAdLoaded reaches
        // the decision maker.
        val adUnitData = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // cpmFloor is divided by 1000, so a cpmFloor of 2500 gives a floor price of 2.5 before any
        // multiplier.
        var floorPrice = adUnitData.cpmFloor.toDouble() / 1000

        // buckets are not defined for all ad units
        val isPreloadAdUnit = isPreloadAdUnit(adUnitName)
        // -1 marks a unit without a bucket, and its floor stays unscaled. Otherwise interstitial
        // units use a multiplier chosen by bucket and preload flag, rewarded units one chosen by
        // bucket alone, and other types keep 1.0. With a multiplier of 1.2, a floor of 2.5 becomes
        // 3.0.
        if(adUnitData.loadBucketIndex != -1) {
            floorPrice *= when (adUnitData.mediationAdType) {
                1 -> decisionMaker.interstitialController.getAdmobFloorFixMultiplier(adUnitData.loadBucketIndex, isPreloadAdUnit)
                3 -> decisionMaker.rewardedController.getAdmobFloorFixMultiplier(adUnitData.loadBucketIndex)
                else -> 1.0
            }
        }

        // update ad info and call on ad loaded
        decisionMaker.updateAdInfo(adUnitName, adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId, null)
        decisionMaker.onAdLoaded(5, adUnitName, floorPrice)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(5, adUnitName,errorString)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(5, adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdImpression: $adUnitName")
        // Ad info is refreshed before onAdDisplayed, so the decision maker records the network
        // that served this impression.
        decisionMaker.updateAdInfo(adUnitName, adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId, null)
        val adUnitData = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        // An unknown unit reports a cpm of 0.0; otherwise cpm is divided by 1000 as in onAdLoaded,
        // so 3000 is reported as 3.0.
        val cpm = adUnitData?.cpm ?: 0.0
        decisionMaker.onAdDisplayed(5, adUnitName, (cpm/1000))
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(5, adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(5, adUnitName)
    }

    fun onUserEarnedReward(adUnitName: String, amount: Double, rewardType: String) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onUserEarnedReward: $adUnitName")
        decisionMaker.onUserRewarded(adUnitName)
    }

    fun onRevenuePaid(adUnitName: String, valueMicros: Double, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: admobAds: onRevenuePaid: $adUnitName revenue:$valueMicros ")
        decisionMaker.updateAdInfo(adUnitName, adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId, null)
        // The micros value is sent both as a number and as MediationUtil's non-scientific string,
        // so very large or small values are not written in exponent form; the last three fields
        // are sent empty.
        decisionMaker.onRevenuePaid(5, adUnitName, valueMicros, true, MediationUtil.toNonScientificString(valueMicros), "","","")
    }
    //endregion

}
