/*
 * Keeps the double-banner runtime settings and forwards every banner operation to the
 * DoubleBannersInterface given through setDoubleBannerNative. That setter must run first, because
 * each delegating member reads a lateinit field. loadRuntimes parses a runtime string and picks
 * the first entry whose variant list contains the configured banner variant. It stores that
 * entry's index, a min difference chosen by payer status, and extra refresh and reload intervals,
 * which callers read through the public getters.
 */
package `in`.mellavo.admon.features.doubleBanners

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class DoubleBannersModel {

    /**
     * Reading it before setDoubleBannerNative throws UninitializedPropertyAccessException.
     */
    private lateinit var doubleBannersNative: DoubleBannersInterface

    /**
     * Zero-based position of the matching entry among the "##"-separated runtimes; stays -1 until
     * loadRuntimes finds a match.
     */
    var runtimeId = -1
        private set
    var minDiff = -1
        private set
    /**
     * Both intervals stay 0 unless a matched entry's third field has at least two "@" parts.
     */
    var additionalRefreshInterval = 0
        private set
    var additionalReloadInterval = 0
        private set

    fun bannerCreateAdView(adUnit: AdUnitBanner) {
        doubleBannersNative.bannerCreateAdView(adUnit)
    }
    fun bannerHide(adUnit: AdUnitBanner) {
        doubleBannersNative.hideBanner(adUnit)
    }

    fun bannerShow(adUnit: AdUnitBanner, visible: Boolean, position: String) {
        doubleBannersNative.showBanner(adUnit, visible, position)
    }

    fun checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId: String): Boolean {
        return doubleBannersNative.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)
    }

    fun createBannerAdUnit(name: String, adUnitId: String?): AdUnitBanner {
        return doubleBannersNative.createBannerAdUnit(name, adUnitId)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitBanner? {
        return doubleBannersNative.getAdUnitForAdUnitId(adUnitId)
    }

    fun getAdUnitForName(name: String): AdUnitBanner? {
       return doubleBannersNative.getAdUnitForName(name)
    }

    val adUnitWithNullAdView: AdUnitBanner?
        get() = doubleBannersNative.getAdUnitWithNullAdView()

    val allAdUnits: List<AdUnitBanner>
        get() = doubleBannersNative.getAllAdUnits();

    val numberOfAdUnitsInitialised: Long
        get() = doubleBannersNative.getNumberOfAdUnitsInitialised()

    val numberOfAdUnitsLoaded: Int
        get() = doubleBannersNative.getNumberOfAdUnitsLoaded()

    fun load(adUnit: AdUnitBanner): Boolean {
        return doubleBannersNative.load(adUnit)
    }

    fun setDoubleBannerNative(doubleBannersNative: DoubleBannersInterface) {
        this.doubleBannersNative = doubleBannersNative
    }

    fun setDynamicBids(adUnit: AdUnitBanner, cpmCeil: String, cpmFloor: String, isAdaptiveBanner: Boolean): Boolean {
         return doubleBannersNative.setDynamicBids(adUnit, cpmCeil, cpmFloor, isAdaptiveBanner)
    }

    /**
     * Stops at the first invalid segment; an empty list counts as valid.
     */
    private fun areRuntimeStringsValid(runtimes: List<String>): Boolean {
        runtimes.forEach { runtime ->
            if (!MediationUtil.isStringValid(runtime))
                return false
        }
        return true
    }

    // Runtimes are separated by "##"; each one is "variants:minDiffs:refresh@reload"
    fun loadRuntimes(runtimeString: String) : Boolean {
        if(!MediationUtil.isStringValid(runtimeString)) {
            return false
        }

        try {
            var index = 0
            runtimeString.split("##").forEach { runtime ->
                val runtimeArr = runtime.split(":")
                // An entry with fewer than three fields rejects the whole string, even if a later
                // entry would match.
                if(runtimeArr.size < 3) {
                    return false
                }
                if(!areRuntimeStringsValid(runtimeArr)) {
                    return false
                }
                // A non-numeric id makes toInt throw; the catch below turns that into false.
                val runtimeBannerIds = runtimeArr[0].split("_").map { it.toInt() }

                // For "1_2:30_60:5@10##3:20_40:0@0" with variant 3, the second entry matches:
                // runtimeId 1, minDiff 20 for a payer or 40 otherwise, and both intervals 0.
                if(runtimeBannerIds.contains(AdmonMediation.instance.admonConfig.bannerVariant)) {
                    this.runtimeId = index

                    //use first element for payer and second for non payer
                    val payerIndex = if(AdmonMediation.instance.getPayerStatus()) 0 else 1

                    val minDiffs = runtimeArr[1].split("_").map { it.toInt() }
                    // With a single value and a non-payer, this index throws and the call returns
                    // false, after runtimeId has already been set.
                    minDiff = minDiffs[payerIndex]

                    val additionalIntervals = runtimeArr[2].split("@").map { it.toInt() }
                    // A single value leaves both intervals at their previous values.
                    if(additionalIntervals.size >= 2) {
                        additionalRefreshInterval = additionalIntervals[0]
                        additionalReloadInterval = additionalIntervals[1]
                    }
                    Logger.d("mediation log: max: double banners: minDiff: $minDiff")
                    Logger.d("mediation log: max: double banners: additionalRefreshInterval: $additionalRefreshInterval")
                    Logger.d("mediation log: max: double banners: additionalReloadInterval: $additionalReloadInterval")
                    return true
                }
                index++
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }

        // Reached only when no entry lists the variant; every setting keeps its prior value.
        return true

    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        doubleBannersNative.updateAdUnitIdToNameMap(adUnitId, name)
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        doubleBannersNative.updateNameToAdUnitMap(name, adUnit)
    }
}
