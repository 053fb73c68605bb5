package `in`.mellavo.admon

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import java.util.Collections

/**
 * The host's side of AdmonConfig for tests: experiment variants and runtimes come from the given
 * maps, and counter events and game calls are recorded.
 */
class TestAdmonConfig(
    private val variants: Map<String, Int> = emptyMap(),
    private val runtimes: Map<String, String> = emptyMap(),
    override val featureFlags: Map<String, Boolean> = emptyMap(),
    private val tablet: Boolean = false,
) : AdmonConfig() {
    val counters: MutableList<List<String>> = Collections.synchronizedList(mutableListOf())
    /** Every counter event, never cleared. */
    val allCounters: MutableList<List<String>> = Collections.synchronizedList(mutableListOf())
    val gameCalls: MutableList<List<String>> = Collections.synchronizedList(mutableListOf())

    override val userCountry = "us"
    override val gid = 9
    override val applicationBundleId = "in.WordSearch.WordBliss"
    override val screen = "home"
    override val buildNo = "1"
    override val userSyncId = "u1"
    override val userInstallSource = "test"
    override val uidToken = ""
    override val deviceVolumePercentage = "50"
    override val bannerVariant = 1
    override val limitedAdTypesInitBannerRefreshInterval = 30
    override val deviceWidth = 1080
    override val deviceHeight = 1920
    override val availableMemory = 4096L
    override val forceCloseTime = 0L
    override val userInstallTime = 0L
    override fun getIsTablet() = false
    override fun getIsStagingBuild() = false
    override val audioAdsStatus = false
    override fun getIsDtBuild() = false
    val nativeShows: MutableList<String> = Collections.synchronizedList(mutableListOf())
    override fun isAnyAdAvailableNative(adtype: Int, screen: String, isRVReady: Boolean) = true
    override fun showAnyAdAvailableNative(adtype: Int, screen: String, puzzleInfo: String): Boolean {
        nativeShows.add("$adtype $screen $puzzleInfo")
        return true
    }
    override fun trackCounter(className: String, methodName: String, apiName: String, apiOutcome: String, otherPrams: String, levelName: String, retainedData: String) {
        val event = listOf(className, methodName, apiName, apiOutcome, otherPrams, levelName, retainedData)
        counters.add(event)
        allCounters.add(event)
    }
    @Volatile var dismissals = 0
    override fun sendInterstitialAdDismissCallback() { dismissals++ }
    override fun canShowPspnAds(isInterstitial: Boolean) = false
    override fun updateForceCloseAdHidden() {}
    override fun updateForceCloseAdDisplayed(adunit: AdUnit) {}
    override fun updateForceCloseAdClick() {}
    override fun isTabletOrIPad() = tablet
    override fun updateAdUnitLoadStatus(success: Boolean, adUnit: AdUnit) {}
    override fun didForceCloseAd() = false
    override fun updateForceCloseGrantApproved() {}
    override fun updateForAdView(adUnit: AdUnit) {}
    override fun fireRequestTrackingForCustomAdapter(adUnitId: String, ad: Int, fire: Boolean) {}
    override fun getIsScreenValidForW2eVariableGrant(screen: String, nativeScreens: List<String>) = true
    override fun getExperimentVariant(experimentName: String) = variants[experimentName] ?: 0
    override fun calculateAndStoreAdRevenueOnClientForMax(networkName: String, adUnitId: String, adFormat: String, revenuePerImpressionString: String, revenuePercisionType: String, currencyType: String, ecpMAxType: String) {}
    override fun processAdRequestForCustomAdapter(adUnitId: String, format: Int) {}
    override fun getNetworkRevenueForCustomAdapter(adUnitId: String, format: Int) = Pair("", 0.0)
    override fun incrementLoadCountForCustomAdapter(adUnitId: String) {}
    override fun resetNetworkShownForCustomAdapter(format: Int) {}
    override fun checkAndLoadCustomAdapter(format: Int, limit: Int, code: Int) {}
    override fun isAndroid() = true
    override fun rvClosedCallback() {}
    override fun rvGrantRewardCallback() {}
    override fun setAdAppPauseStatus(pause: Boolean, reason: String) {}
    override fun setFlagNotShowAppOpenAdOnResume(adUnitId: String) {}
    override fun initializeEcaEventManager() {}
    override fun sendDataBeforeAdLoad() {}
    override fun sendHistoricalClientDataToNative(history: List<List<Double>>) {}
    override fun setEvtaVioUiConfig(mobUiConfig: Int) {}
    override fun checkAndShowPspnAd() = false
    override fun turnOffPspnRewardedFlow() {}
    override fun makeGameCall(eventName: String, event: String, params: String) { gameCalls.add(listOf(eventName, event, params)) }
    override fun sendAdShownDataToCustomAdapter(adUnitId: String, selectedPriceKey: String) {}
    override fun getRuntime(name: String) = runtimes[name] ?: ""
    override val isBannerAtTop = false
    override val userConsentStatus = true
}
