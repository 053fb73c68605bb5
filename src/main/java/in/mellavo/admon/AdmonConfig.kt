/*
 * Defines what the host app must supply to the ad SDK: device, user and build facts as abstract
 * properties, plus callbacks the SDK calls to report tracking, force-close state, revenue and
 * custom-adapter events back to the host. A host subclasses it and passes the instance to
 * AdmonMediation.initialize, which stores it and later calls into it from background coroutines. A
 * few open methods have defaults of zero, false or a no-op, so a subclass overrides them only when
 * it needs to. The three Boolean facts are exposed twice: as get-functions the subclass implements
 * and as read-only properties that call them.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.model.adUnitModel.AdUnit

abstract class AdmonConfig {
    abstract val userCountry: String
    abstract val gid: Int
    abstract val applicationBundleId: String
    abstract val screen: String
    abstract val buildNo: String
    abstract val userSyncId: String
    abstract val userInstallSource: String
    abstract val uidToken: String
    abstract val deviceVolumePercentage: String

    // Int properties
    abstract val bannerVariant: Int
    abstract val limitedAdTypesInitBannerRefreshInterval: Int
    abstract val deviceWidth: Int
    abstract val deviceHeight: Int

    // Long properties
    abstract val availableMemory: Long
    /**
     * availableMemory is read on each tick of AdmonMediation's memory-tracking loop and passed as
     * text in trackCounter's apiName slot.
     */
    abstract val forceCloseTime: Long
    abstract val userInstallTime: Long

    // Boolean property
    abstract fun getIsTablet(): Boolean
    abstract fun getIsStagingBuild(): Boolean
    abstract val audioAdsStatus: Boolean
    abstract fun getIsDtBuild(): Boolean
    /**
     * Each of these properties calls its abstract getter on every read, so the value is not cached
     * and can differ between reads.
     */
    val isTablet: Boolean get() = getIsTablet()
    val isStagingBuild: Boolean get() = getIsStagingBuild()
    val isDtBuild: Boolean get() = getIsDtBuild()

    /**
     * By default this returns 0 for every ad type.
     */
    open fun getTimeSinceLastClose(adType: Int): Long {
        return 0
    }

    /**
     * By default this reports no native ad available, whatever the three arguments are.
     */
    open fun isAnyAdAvailableNative(adtype: Int, screen: String, isRVReady: Boolean): Boolean {
        return false
    }

    open fun showAnyAdAvailableNative(adtype: Int, screen: String, puzzleInfo: String): Boolean {
        return false
    }

    open fun logException(e: Exception) {
        // No operation logging by default
    }

    open fun getIsRvButtonFillEnabled(): Boolean {
        return false
    }

    /**
     * Takes five string params after the two names; callers pass empty strings for unused ones, e.g. memory
     * tracking fills only the first two.
     */
    abstract fun trackCounter(
        className: String,
        methodName: String,
        apiName: String,
        apiOutcome: String,
        otherPrams: String,
        levelName: String,
        retainedData: String = "",
    )

    abstract fun sendInterstitialAdDismissCallback()

    abstract fun canShowPspnAds(isInterstitial: Boolean): Boolean

    abstract fun updateForceCloseAdHidden()

    abstract fun updateForceCloseAdDisplayed(adunit: AdUnit)

    abstract fun updateForceCloseAdClick()

    abstract fun isTabletOrIPad(): Boolean

    abstract fun updateAdUnitLoadStatus(success: Boolean, adUnit: AdUnit)

    abstract fun didForceCloseAd(): Boolean
    abstract fun updateForceCloseGrantApproved()
    abstract fun updateForAdView(adUnit: AdUnit)
    abstract fun fireRequestTrackingForCustomAdapter(adUnitId: String, ad: Int, fire: Boolean)
    abstract fun getIsScreenValidForW2eVariableGrant(screen: String, nativeScreens: List<String>): Boolean
    /**
     * AdmonMediation reads the variant of "admon_regular_memory_tracking" here: 0 turns memory
     * tracking off, 1 selects a 30-second interval, and any other value selects 60 seconds.
     */
    abstract fun getExperimentVariant(experimentName: String): Int
    abstract fun calculateAndStoreAdRevenueOnClientForMax(
        networkName: String,
        adUnitId: String,
        adFormat: String,
        revenuePerImpressionString: String,
        revenuePercisionType: String,
        currencyType: String,
        ecpMAxType: String,
    )

    abstract fun processAdRequestForCustomAdapter(adUnitId: String, format: Int)
    abstract fun getNetworkRevenueForCustomAdapter(adUnitId: String, format: Int): Pair<String, Double>
    abstract fun incrementLoadCountForCustomAdapter(adUnitId: String)
    abstract fun resetNetworkShownForCustomAdapter(format:Int)
    abstract fun checkAndLoadCustomAdapter(format:Int, limit:Int, code:Int)

    abstract fun isAndroid(): Boolean

    abstract fun rvClosedCallback()
    abstract fun rvGrantRewardCallback()
    abstract fun setAdAppPauseStatus(pause:Boolean, reason:String)
    abstract fun setFlagNotShowAppOpenAdOnResume(adUnitId:String)
    abstract fun initializeEcaEventManager()
    abstract fun sendDataBeforeAdLoad()
    abstract fun sendHistoricalClientDataToNative(history: List<List<Double>>)
    abstract fun setEvtaVioUiConfig(mobUiConfig: Int)
    abstract fun checkAndShowPspnAd(): Boolean
    abstract fun turnOffPspnRewardedFlow()
    abstract fun makeGameCall(eventName: String, event: String, params: String)


    abstract fun sendAdShownDataToCustomAdapter(adUnitId: String, selectedPriceKey:String)
    abstract fun getRuntime(name:String): String


    abstract val featureFlags: Map<String, Boolean>

    abstract val isBannerAtTop:Boolean

    abstract val userConsentStatus:Boolean

}
