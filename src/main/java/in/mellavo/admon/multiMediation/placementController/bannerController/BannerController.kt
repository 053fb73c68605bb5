/*
 * Chooses which banner ad unit to show, shows and hides it through the decision maker, and
 * schedules per-unit reload and refresh coroutines. showAnyAdAvailable(true) turns showing on;
 * with banner caching it goes through checkAndShowBanner, which takes the top unit from
 * getSortedAdUnitNames, and otherwise it tries each known unit in map order. onAdLoaded re-enters
 * the show path, and onAdLoadFailed schedules a backoff retry. adUnitNameInView, _bannerShownAt,
 * _lastShownBannerRefreshInterval and shouldShow are shared with the launched coroutines, which
 * read them when their delays end. initialize reads _bannerVariant to load the caching config, so
 * updateVariant must run before initialize to have any effect.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

class BannerController(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Set only by showAnyAdAvailable(true) and cleared only by hideBanner(true); every show path,
     * including scheduled refreshes, checks it first.
     */
    private var shouldShow: Boolean = false
    /**
     * Refresh interval of the banner now in view, compared directly with MediationUtil timestamps,
     * so it shares their unit.
     */
    private var _lastShownBannerRefreshInterval =  0L
    val bannerCaching: BannerCaching = BannerCaching()

    /**
     * An empty string means no banner is in view; it is set only after a show call succeeds and is
     * reset only when a hide succeeds.
     */
    var adUnitNameInView: String = ""
        private set
    /**
     * Set before each show call, even one that then fails, so it marks the last attempt rather
     * than the last success.
     */
    private var _bannerShownAt: Long = 0L
    private var isInitialized: Boolean = false


    /**
     * A null adUnit asks for the best unit; a non-null one comes from a refresh job or onAdLoaded
     * and may keep the unit in view. Returns true only when a show call succeeds.
     */
    fun checkAndShowBanner(adUnit: AdUnit?) : Boolean{
        if (shouldShow.not() || decisionMaker.getIsAppPaused()){
            return false
        }
        val sortedAdUnitNames = this.getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty())
            return false
        // With caching enabled this is the loaded unit ranked first by getSortedAdUnitNames.
        var bannerAdUnit = (decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0]) ?: return false) as AdUnitBanner
        val currentTime = MediationUtil.getCurrentTimestamp()
        var status = false

        // With nothing in view the top unit is shown directly, and only this path reports
        // bannerShow tracking.
        if (adUnitNameInView.isEmpty()){
            if (!shouldShow)
                return false
            this._bannerShownAt = currentTime
            status = decisionMaker.checkAndShowAd(bannerAdUnit.name, 2)
            if (status){
                adUnitNameInView = bannerAdUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.bannerShow(bannerAdUnit)
            }
        }

        else{ // banner is in view
            // Example: shown at 100 with a 30 interval, a call at 120 for the unit in view shows
            // it again, while a call at 120 for another unit returns false; at 130, or with a null
            // adUnit, the banner is hidden non-permanently and the top unit is shown.
            if (adUnit != null && (currentTime < (_bannerShownAt + _lastShownBannerRefreshInterval)) && adUnitNameInView.isNotEmpty()) {
                if (adUnitNameInView != adUnit.name)
                    return false
                else{
                    bannerAdUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitNameInView) ?: return false) as AdUnitBanner
                    // Clearing the flag lets a fresh refresh job be scheduled below for the
                    // re-shown unit.
                    bannerAdUnit.showScheduled = false
                }
            }
            else{
                hideBanner(false)
            }
            this._bannerShownAt = currentTime

            Logger.d("mediation log: adsSdk: multiMediation: bannerController: sending show call from checkAndShow: ${bannerAdUnit.name} 2")
            status = decisionMaker.checkAndShowAd(bannerAdUnit.name, 2)
            if (status){
                adUnitNameInView = bannerAdUnit.name
            }
        }

        // A failed show schedules no reload or refresh jobs.
        if (!status)
            return false

        // set refresh and reload time for the ad unit
        val refreshReloadTimer = bannerCaching.getRefreshReloadForAdUnit(bannerAdUnit)

        // With -1 the previous interval is kept, so the check at the top of the in-view branch
        // still uses the older value.
        if (refreshReloadTimer.first != -1){
            _lastShownBannerRefreshInterval = refreshReloadTimer.first.toLong()
        }

        // Setup reload job
        if (!bannerAdUnit.loadScheduled){
            bannerAdUnit.loadScheduled = true
            val adUnitNameToReload = bannerAdUnit.name
            CoroutineManager.launchDefault {
                try {
                    delay(refreshReloadTimer.second * 1000L)
                    // The unit is looked up again by name when the delay ends; if it is gone the
                    // job ends without reloading.
                    val adUnitData = (decisionMaker.getAdUnitForAdUnitName(adUnitNameToReload) ?: return@launchDefault) as AdUnitBanner
                    adUnitData.loadScheduled = false
                    Logger.d("mediation log: adsSdk: multiMediation: bannerController: Reload: sending reload call ${adUnitData.name}")
                    decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitData.name, "view")
                }catch (e: Exception){
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        }

        // Setup refresh job
        if(!bannerAdUnit.showScheduled && refreshReloadTimer.first != -1){
            bannerAdUnit.showScheduled = true
            val adUnitNameToRefresh = bannerAdUnit.name
            CoroutineManager.launchDefault {
                try {
                    delay((refreshReloadTimer.first) * 1000L)
                    val adUnitData = (decisionMaker.getAdUnitForAdUnitName(adUnitNameToRefresh) ?: return@launchDefault) as AdUnitBanner
                    adUnitData.showScheduled = false

                    // Any later show moves _bannerShownAt and cancels this refresh. Example: shown
                    // at 100 with 30s refresh, re-shown at 115, job fires at 130: 115+30=145 >
                    // 130, so it skips and the job from the 115 show takes over.
                    val shouldRefresh = (_bannerShownAt + refreshReloadTimer.first.toLong()) <= MediationUtil.getCurrentTimestamp()
                    Logger.d("mediation log: adsSdk: multiMediation: bannerController: Execute Refresh: shouldRefresh: $shouldRefresh gameShowStatus:$shouldShow")
                    if ((_bannerShownAt + refreshReloadTimer.first.toLong()) <= MediationUtil.getCurrentTimestamp() && shouldShow == true){
                        Logger.d("mediation log: adsSdk: multiMediation: bannerController: Refresh: sending refresh call ${adUnitData.name}")
                        // The interval has passed here, so checkAndShowBanner takes its
                        // hide-and-swap path and shows the current top unit.
                        checkAndShowBanner(adUnitData)
                    }
                }catch (e: Exception){
                    AdmonMediation.instance.admonConfig.logException(e)
                }
            }
        }

        return true
    }

    //  Utility Function for controller
    private suspend fun initializeAdUnits(adUnits: List<String>, timeToInitialize: Int) {
        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: initializing banner adUnits.")
        if (adUnits.isEmpty()){
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: adUnits empty, returning ")
            return
        }


        adUnits.forEachIndexed { index, adUnit ->
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: initializing $adUnit")
            if (index != 0)
                MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
            // wait between ad unit initializations
            val status = decisionMaker.bannerAdModel.initAdUnit(adUnit, timeToInitialize)
            if (status) {
                delay(timeToInitialize * 1000L)
            }
        }
    }

    fun addBannerToFlutterView(){
        MultiMediationDecisionMaker.instance.addBannerToFlutterView()
    }

    /**
     * With caching off only the default unit for ad type 2 is eligible.
     */
    fun getEligibleAdUnitNames() : List<String>{
        if (bannerCaching.getBannerCachingEnabled())
            return bannerCaching.adUnitsToInit.toMutableList()
        else
            return mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(2))
    }

    fun getIsBannerCachingEnabled() : Boolean{
        return bannerCaching.getBannerCachingEnabled()
    }
    /**
     * Without caching this returns every known name in map key order, loaded or not; with caching
     * only loaded units remain, ordered by adLoadTime. Example: A=5, B=9 with the flag true gives
     * [B, A].
     */
    fun getSortedAdUnitNames() : List<String>{
        val adUnitNameList = decisionMaker.bannerAdModel.getNameToAdUnitMap().keys.toMutableList()
        if (!bannerCaching.getBannerCachingEnabled())
            return adUnitNameList

        adUnitNameList.removeAll { MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.loaded != true }

        // A true flag puts the largest adLoadTime first. A missing load time sorts as 0.
        if (bannerCaching.earliestLoadedShowFlag) {
            adUnitNameList.sortByDescending {
                (MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.adLoadTime ?: 0L)
            }
        } else {
            adUnitNameList.sortBy { (MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.adLoadTime
                ?: 0L) }
        }
        return adUnitNameList
    }
    /**
     * The JvmName annotations keep these property getters from clashing on the JVM with the
     * explicit getSortedAdUnitNames and getVariant functions.
     */
    @get:JvmName("sortedAdUnitNamesValue")
    val sortedAdUnitNames: List<String> get() = getSortedAdUnitNames()

    fun getVariant(): Int{
        return _bannerVariant
    }
    @get:JvmName("variantValue")
    val variant: Int get() = getVariant()

    /**
     * A permanent hide also clears shouldShow, so later loads and refreshes stop showing; hide
     * counts, hidden time and tracking are recorded only for a permanent hide that succeeds.
     * Returns true when nothing is in view.
     */
    fun hideBanner(permanent: Boolean): Boolean {
        if (permanent)
            shouldShow = false
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: hideBanner, adUnitNameInView: $adUnitNameInView")
        if (adUnitNameInView.isNotEmpty()){
            val status = MultiMediationDecisionMaker.instance.hideBanner(adUnitNameInView)
            if (status){
                if (permanent){
                    decisionMaker.bannerAdModel.incrementBannerHiddenCount()
                    decisionMaker.bannerAdModel.setLastBannerHiddenTime()
                    // Tracking runs before the name is cleared because the lookup needs it.
                    AdmonMediation.instance.featureController.unifiedTracking.bannerHidden(decisionMaker.getAdUnitForAdUnitName(adUnitNameInView))

                }

                // reset ad unit name
                adUnitNameInView = ""
            }
            // On a failed hide adUnitNameInView is kept, so a later call tries again.
            return status
        }
        return true
    }

    // Initialize the controller
    suspend fun initialize(){
        // The flag is set before any suspending work, so a second call made while the first is
        // still running returns at once.
        if (isInitialized)
            return
        isInitialized = true

        Logger.d("mediation log: adsSdk: multiMediation: bannerController: controller initialize")
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: banner variant is: $_bannerVariant")
        // When the caching config for the variant loads, auto refresh on the ad model is turned
        // off, leaving refresh to the jobs scheduled in checkAndShowBanner.
        if (this.bannerCaching.loadBannerCaching(_bannerVariant))
            this.decisionMaker.bannerAdModel.setAutoRefreshStatus(false)

        Logger.d("mediation log: adsSdk: multiMediation: bannerController: initializing adModel")
        this.decisionMaker.bannerAdModel.initialize()
        if (bannerCaching.getBannerCachingEnabled())
            // Without caching only the default unit is set up, with a 5 second pause after a
            // successful init.
            initializeAdUnits(this.bannerCaching.adUnitsToInit, this.bannerCaching.getTimeToInitialize())
        // only the default ad unit is initialised when caching is not enabled
        else
            initializeAdUnits(mutableListOf(
                MultiMediationEligibility.instance.getDefaultAdUnitName(
                    2)), 5)
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: bannerController: onAdDisplayed received for $adUnitName")
    }


    /**
     * Retry loading the ad after an exponential backoff delay
     */
    fun onAdLoadFailed(adUnitName: String) {
        // Example: retryAttempt 3 waits 2^3 = 8 seconds, and the exponent is capped at 6, so the
        // wait never exceeds 64 seconds; retryAttempt itself is not changed here.
        val adUnit = this.decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // set the interval
        val duration = 2.0.pow(min(6, adUnit.retryAttempt).toDouble())
        CoroutineManager.launchDefault {
            delay(duration.toLong() * 1000)
            decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitName, "retry_request")
        }
    }

    fun onAdLoaded(adUnitName: String) {
        // A load only triggers a show while showing is on; with caching the loaded unit goes
        // through checkAndShowBanner's keep-or-swap rules, and without caching a show happens only
        // if nothing is in view.
        if (this.shouldShow)
            if (bannerCaching.getBannerCachingEnabled()){
                // check for next show priority
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                checkAndShowBanner(adUnit)
            }
            else
                showAnyAdAvailable(false)
    }

    /**
     * Passing true records the game view request time and turns showing on; returns true at once
     * if a banner is already in view.
     */
    fun showAnyAdAvailable(permanent: Boolean): Boolean{
        if (permanent){
            MultiMediationDecisionMaker.instance.bannerAdModel.setGameViewRequestTime()
            shouldShow = true
        }

        if (!shouldShow)
            return false

        if (adUnitNameInView.isNotEmpty())
            return true

        if (bannerCaching.getBannerCachingEnabled())
            return checkAndShowBanner(null)

        else {
            // show the first ad unit that can be shown
            if (adUnitNameInView.isEmpty() ){
                val sortedAdUnitNames = this.getSortedAdUnitNames()
                if (sortedAdUnitNames.isEmpty())
                    return false

                var status = false
                Logger.d("mediation log: adsSdk: multiMediation: bannerController: sending showCall: $sortedAdUnitNames")
                // Units are tried in order and the first successful show stops the loop; the
                // result is false if none could be shown.
                for (adUnitName in sortedAdUnitNames) {
                    status = MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 2)
                    if (status) {
                        adUnitNameInView = adUnitName
                        AdmonMediation.instance.featureController.unifiedTracking.bannerShow(decisionMaker.getAdUnitForAdUnitName(adUnitNameInView))

                        break
                    }
                }
                return status
            }
        }
        return true
    }

    fun setShouldShowFlutterBanner(showBanner: Boolean){
    }

    fun showOrHideFlutterBanner(showBanner: Boolean){
        MultiMediationDecisionMaker.instance.showOrHideFlutterBanner(showBanner)
    }

    protected fun showOrHideFlutterBanner(showBanner: String): Boolean {
        return true
    }

    private var _bannerVariant = 0
    fun updateVariant(){
        // The multi-mediation experiment variant is used when its override flag is set; otherwise
        // the variant comes from the admon config experiment.
        _bannerVariant = if (MultiMediationEligibility.instance.bannerVarOverrideWithMultiMed)
            MultiMediationEligibility.instance.multiMedExpVariant
        else(AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_banner_psg"))
    }

}
