/*
 * Manages one AdMob preload interstitial ad unit in multi-mediation. Before each load it sets a
 * CPM floor from the user's average historic CPM and configured multipliers, then asks the preload
 * model for up to a configured number of ads. It forwards every ad callback to the
 * AdmobInterstitialController and, after each close or display failure, compares the last
 * impression revenue with a threshold to keep or reload the preload session. The order showAd →
 * onRevenuePaid → onAdClosed matters: showAd saves the unit's CPM and onRevenuePaid saves the
 * revenue that onAdShowCompleted later reads. Load failures with no ads left raise retryCount, and
 * past the configured threshold the session is rebuilt with a lower floor.
 */
package `in`.mellavo.admon.adSources.admob.interstitial.preload

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialCaching
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Holds per-unit preload state for the unit named adUnitName. The interstitial controller receives
 * every forwarded callback, and the preload model is built with this controller passed in.
 */
class AdmobPreloadInterstitialController(private val interstitialController: AdmobInterstitialController, private val adUnitName: String) {

    private val preloadModel = AdmobPreloadInterstitialModel(this,adUnitName)
    /**
     * Read once at construction from the decision-maker singleton, so every later method uses the
     * same caching config object.
     */
    private val interstitialCaching: InterstitialCaching = MultiMediationDecisionMaker.instance.interstitialController.cachingInstance
    /**
     * Stays -1 until setCpmFloorForPreloadAdUnit first succeeds. After that it holds the
     * loaded-unit count used for the last floor, and onAdShowCompleted looks up its destroy
     * threshold with that same index.
     */
    private var loadedCountAtRequest: Int = -1
    /**
     * Captured in showAd just before the ad is shown, and written back to the unit in
     * onAdShowCompleted when the session is kept.
     */
    private var prevAssignedAdUnitCpm = 0.0
    /**
     * Overwritten by every onRevenuePaid and never reset here, so onAdShowCompleted compares
     * against the most recent paid revenue (0.0 if none yet).
     */
    private var prevImpressionRevenue = 0.0
    /**
     * Counts load failures that left the preload model with no ads. It is reset to 0 only after
     * the floor-decrease reload in onAdFailedToLoad.
     */
    private var retryCount: Int = 0
    var initialLoadRequestSent = false

    /**
     * Runs after a show ends. The threshold is the configured multiplier times the historic CPM,
     * divided by 1000 to turn a per-thousand CPM into per-impression revenue. Example: multiplier
     * 1.5 and CPM 2.0 give 0.003, so revenue 0.004 keeps the session, while 0.002 destroys
     * tracking and reloads.
     */
    private suspend fun onAdShowCompleted() {

        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: start for $adUnitName")

        val userHistoricCpm = MultiMediationDecisionMaker.instance.interstitialModel.getAvgHistoricCpm()
        val userHistoricDataCheckList = interstitialCaching.getPreloadDestroyThresholdWithIndex(loadedCountAtRequest)

        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: userHistoricCpm: $userHistoricCpm, loadedCountAtRequest: $loadedCountAtRequest")
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: prevImpressionRevenue: $prevImpressionRevenue")

        val revenueThreshold = (userHistoricDataCheckList.first * userHistoricCpm)/1000
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: calculated revenueThreshold: $revenueThreshold")

        // A bucket index of -1 means no threshold applies, so the session is kept without checking
        // revenue.
        if(userHistoricDataCheckList.second == -1 || prevImpressionRevenue > revenueThreshold){
            // The unit is marked loaded again, with the CPM saved in showAd, only when the model
            // still holds an ad. Otherwise its flags are left as they are.
            if(preloadModel.isInterstitialLoaded()){
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)?.apply {
                    this.loaded = true
                    this.cpm = prevAssignedAdUnitCpm
                }
            }
            return
        }else{
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdShowCompleted: revenue below threshold, loading new ad")
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            AdmonMediation.instance.featureController.getUnifiedTracking()
                .destroyTracking(adUnit,"admonPreloading","IT_THRESHOLD_HIGHER",1)
            loadInterstitialAd("view_or_not_highest")
        }
    }

    /**
     * Returns true only after it writes the floor. Each early false return happens before any ad
     * unit field is changed. Example with "1.2_0.6" and CPM 2.0: the normal path gives 2.4 (fm1).
     * In the decrease path, with a 2.4 floor and a 0.25 decrease, the result is max(1.2, 1.8) =
     * 1.8.
     */
    private fun setCpmFloorForPreloadAdUnit(adUnit: AdUnit, loadedCount: Int, userHistoricCpm: Double): Boolean {

        try {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: start - loadedCount: $loadedCount, userHistoricCpm: $userHistoricCpm, retryCount: $retryCount")

            val multipliers = interstitialCaching.getPreloadMultiplierThresholdWithIndex(loadedCount)
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: multipliers: ${multipliers.first}, bucketIndex: ${multipliers.second}")

            // Without a valid bucket there are no multipliers to apply, so the caller aborts the
            // load.
            if(multipliers.second == -1){
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: invalid multiplier bucket index")
                return false
            }
            // A zero historic CPM would give a zero floor from every multiplier, so floor setting
            // is refused instead.
            if (userHistoricCpm == 0.0) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: userHistoricCpm is 0.0")
                return false
            }

            // Expected format "<floorMultiplier>_<minFloorMultiplier>"
            val multiplierList = multipliers.first.split("_")
            if(multiplierList.size != 2){
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: invalid floor multiplier format: ${multipliers.first}")
                return false
            }

            val floorMultiplier1 = multiplierList[0]
            val floorMultiplier2 = multiplierList[1]
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: floorMultipliers: [$floorMultiplier1, $floorMultiplier2]")

            // An unset or unparsable floor counts as 0.0, which forces the multiplier-1 path
            // below.
            val currentFloor = adUnit.cpmFloor.toDoubleOrNull() ?: 0.0
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: current cpmFloor: $currentFloor")

            val retryThreshold = interstitialCaching.admobPreloadRuntimes.retryCountBeforeFloorDecrease
            // Only strictly more retries than the threshold switch to the decrease logic. With
            // threshold 2, the third failure is the first to qualify.
            val cpmFloorValue = if(retryCount > retryThreshold){
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: retry count exceeded threshold, applying floor decrease logic")
                // The floor is recomputed from multiplier 1 when there is no prior floor, or when
                // the bucket differs from the one saved at the last successful request. Otherwise
                // the previous floor is lowered step by step.
                val updatedFloor = if((currentFloor == 0.0) || multipliers.second != adUnit.loadBucketIndex){
                    // An unparsable multiplier falls back to 1.0, which makes the floor equal to
                    // the historic CPM.
                    val calculatedFloor = userHistoricCpm * (multiplierList[0].toDoubleOrNull() ?: 1.0)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: setting floor with multiplier 1: $calculatedFloor")
                    adUnit.cpmFloorMultiplier = multiplierList[0].toDoubleOrNull()?.toString() ?: "1.0"
                    adUnit.floorType = "fm1"
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: set floor type to MULTIPLIER_1")
                    calculatedFloor
                }else{
                    // Lowers the floor by a configured fraction of itself. For example, 0.25 turns
                    // 2.4 into 1.8.
                    val decreasedFloor = currentFloor - (currentFloor * interstitialCaching.admobPreloadRuntimes.floorDecreaseMultiplier)
                    val minFloor = userHistoricCpm * (multiplierList[1].toDoubleOrNull() ?: 1.0)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: decreasedFloor: $decreasedFloor, minFloor: $minFloor")

                    // The second multiplier sets a lower bound, so repeated decreases can't push
                    // the floor below historic CPM times that multiplier.
                    val maxFloor = maxOf(minFloor, decreasedFloor)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: final cpmFloor after max: $maxFloor")

                    // The floor is tagged min_floor whenever the minimum wins, including a tie.
                    // When the decreased value wins, the previous floorType and multiplier stay
                    // unchanged.
                    if(maxFloor == minFloor){
                        adUnit.cpmFloorMultiplier = multiplierList[1].toDoubleOrNull()?.toString() ?: "1.0"
                        adUnit.floorType = "min_floor"
                    }
                    maxFloor
                }
                updatedFloor
            }else{
                val calculatedFloor = userHistoricCpm * (multiplierList[0].toDoubleOrNull() ?: 1.0)
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: setCpmFloor: retry count below threshold, using multiplier 1: $calculatedFloor")
                adUnit.cpmFloorMultiplier = multiplierList[0].toDoubleOrNull()?.toString() ?: "1.0"
                adUnit.floorType = "fm1"
                calculatedFloor

            }


            adUnit.cpmFloor = "$cpmFloorValue"
            adUnit.userAvgCpmAtRequest =  MediationUtil.toNonScientificString(userHistoricCpm)
            adUnit.loadBucketIndex = multipliers.second
            loadedCountAtRequest = loadedCount
            return true

        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }

     /**
      * Reports loaded when the model says at least one ad is available. Any exception is logged
      * and reported as not loaded.
      */
     fun isInterstitialLoaded(): Boolean {
         try {
             val numAds = preloadModel.getNumAdsAvailable()
             val isLoaded = numAds>0
             Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: isInterstitialLoaded: numAds: $numAds, isLoaded: $isLoaded")
             return isLoaded
         }catch (e:Exception){
             Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: isInterstitialLoaded: exception: ${e.message}")
             AdmonMediation.instance.admonConfig.logException(e)
         }
         return false
    }

    /**
     * Resets the unit, computes the floor and the preload count, then starts the model load. It
     * returns false if the unit is missing, the floor can't be set, the max count is -1, or an
     * exception occurs.
     */
    suspend fun loadInterstitialAd(creationType: String): Boolean {

        try {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: start for $adUnitName")

            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName) ?: run {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: adUnit not found for $adUnitName")
                return false
            }

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: sending load call: ${adUnit.name}")


            // The unit is cleared before any check, so even an aborted load leaves it marked
            // unloaded with CPM 0.
            adUnit.loaded = false
            adUnit.cpm = 0.0
            adUnit.resetRetryAttempt()
            adUnit.updateDataBeforeRequest(creationType)

            val itModel = MultiMediationDecisionMaker.instance.interstitialModel

            // The loaded-unit count is read after this unit has been marked unloaded. That count
            // selects both the floor bucket and the preload limit.
            val currLoadedCount = itModel.getNumberOfLoadedAdUnits()
            val userHistoricCpm = itModel.getAvgHistoricCpm()

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: currLoadedCount: $currLoadedCount, userHistoricCpm: $userHistoricCpm")

            val floorSet = setCpmFloorForPreloadAdUnit(adUnit, currLoadedCount, userHistoricCpm)
            val maxAdsToPreload = interstitialCaching.getMaxAdsToPreload(currLoadedCount)

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: floorStatus: $floorSet, maxAdsToPreload: $maxAdsToPreload")

            // The floor is computed before the max count, but its failure is checked first. An
            // unset floor stops the load even when the max count is valid.
            if (!floorSet) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: floor setting failed, aborting load")
                return false
            }

            if (maxAdsToPreload == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: invalid maxAdsToPreload config, aborting load")
                return false
            }

            val loadStatus = preloadModel.loadInterstitialAd(adUnit, maxAdsToPreload)
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadModel loadStatus: $loadStatus")

            // Records how many ads the model holds right after the request, whatever the load
            // status.
            adUnit.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable()

            if (loadStatus) {
                initialLoadRequestSent = true
                // The request-start counter is sent only for the "initial_request" creation type.
                // The reload paths in this class pass other types.
                if (creationType == "initial_request") {
                    AdmonMediation.instance.admonConfig.trackCounter("ad_tracking_ampreload",
                        "interstitial",
                        "preload_request_start",
                        "",
                        "",
                        "",
                        adUnit.adUnitId + "." + adUnitName)
                }
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: initial load request sent successfully")
            }

            return loadStatus

        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: loadInterstitialAd: exception: ${e.message}")
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false

    }


     /**
      * The adUnitName parameter shadows the property, so the name forwarded is the one given by
      * the callback.
      */
     fun onAdClicked(adUnitName: String) {
         Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdClicked - adUnitName: $adUnitName")
         interstitialController.onAdClicked(adUnitName)
    }

     /**
      * Runs on a default-dispatcher coroutine. The close is forwarded first, then the revenue
      * check may reload the session.
      */
     fun onAdClosed(adUnitName: String) {
        CoroutineManager.launchDefault {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdClosed - adUnitName: $adUnitName")
            interstitialController.onAdClosed(adUnitName)
            onAdShowCompleted()
        }
    }

     /**
      * Treated like a close: after forwarding, the same revenue check decides whether to keep or
      * reload the session.
      */
     fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        CoroutineManager.launchDefault {
            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdDisplayFailed - adUnitName: $adUnitName, error: $errorString")
            interstitialController.onAdDisplayFailed(adUnitName, errorString)
            onAdShowCompleted()
        }
    }

     /**
      * When ads are still available, only the failure is tracked and the unit's retry attempt is
      * raised, and retryCount is untouched. When none remain, the failure is forwarded and
      * retryCount rises. Past the threshold, the session is destroyed and reloaded.
      */
     fun onAdFailedToLoad(adUnitName: String, errorString: String) {

         Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad - adUnitName: $adUnitName, error: $errorString")

        CoroutineManager.launchDefault {
            val numAdsAvailable = preloadModel.getNumAdsAvailable()

            Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: numAdsAvailable: $numAdsAvailable")

            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit?.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable()

            // Request tracking is sent with the "initial_request" label on every failure, before
            // the branch.
            AdmonMediation.instance.featureController.getUnifiedTracking().requestTracking(adUnit, "initial_request")

            if(numAdsAvailable != 0){
                AdmonMediation.instance.featureController.getUnifiedTracking()
                    .loadFail(adUnit, errorString)

                adUnit?.incRetryAttempt()
            }else {
                interstitialController.onAdFailedToLoad(adUnitName, errorString)
                retryCount++

                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: retryCount incremented to: $retryCount")

                val retryThreshold = interstitialCaching.admobPreloadRuntimes.retryCountBeforeFloorDecrease
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: retryThreshold: $retryThreshold")

                if (retryCount > retryThreshold) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdFailedToLoad: destroying current preload session and reloading with decreased floor")
                    preloadModel.destroyPreloadInterstitialAd()
                    // retryCount is reset only after this call, so setCpmFloorForPreloadAdUnit
                    // still sees the exceeded count and takes the floor-decrease branch.
                    loadInterstitialAd("floor_decrease")
                    retryCount = 0
                }
            }

            // Runs on every path, including after the floor-decrease reload above.
            adUnit?.updateDataBeforeRequest("retry_request")
        }
    }

     fun onAdImpression(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdImpression - adUnitName: $adUnitName")
        interstitialController.onAdImpression(adUnitName, adData)
    }

     /**
      * Info updates and tracking are wrapped in try, so a failure there is logged and the load is
      * still forwarded at the end.
      */
     fun onAdLoaded(adUnitName: String, adData: AdData) {
         Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: admobPreloadInterController: interstitial: onAdLoaded - adUnitName: $adUnitName")
         try {

             val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)

             MultiMediationDecisionMaker.instance.updateAdInfo(adUnitName,
                adData.networkName, adData.networkPlacement, adData.creativeId, adData.creativeId,null
            )

            adUnit?.preloadAdCountAtRequest = preloadModel.getNumAdsAvailable()

            AdmonMediation.instance.featureController.getUnifiedTracking().requestTracking(adUnit,
                "initial_request")
             }catch (e:Exception){
             AdmonMediation.instance.admonConfig.logException(e)
         }
        interstitialController.onAdLoaded(adUnitName, adData)
    }

     fun onAdOpened(adUnitName: String, adData: AdData) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onAdOpened - adUnitName: $adUnitName")
        interstitialController.onAdOpened(adUnitName, adData)
    }

     /**
      * Saves the revenue before forwarding, so it is ready for the threshold check that follows
      * the close.
      */
     fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData) {
         Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: onRevenuePaid - adUnitName: $adUnitName, revenue: $revenue")
         prevImpressionRevenue = revenue
        interstitialController.onRevenuePaid(adUnitName, revenue, adData)
    }

    /**
     * Returns false when the model has no ad or an exception occurs. The unit's CPM is saved
     * before showing so a kept session can restore it.
     */
    fun showAd():Boolean{
        Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadInterstitialController: showAd: $adUnitName")
        try {

            if(preloadModel.isInterstitialLoaded()){
                val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
                prevAssignedAdUnitCpm = adUnit?.cpm ?: 0.0
                val status = preloadModel.showInterstitialAd()
                Logger.d("mediation log: adsSdk: multiMediation: interstitial: preload: preloadInterstitialController: showAd: $status, $adUnitName")
                return status
            }
        }catch (e:Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

}
