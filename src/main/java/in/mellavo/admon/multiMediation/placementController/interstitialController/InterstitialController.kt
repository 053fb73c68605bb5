/*
 * Drives interstitial ads across several mediation ad units: it initializes the units one by one,
 * picks which loaded unit to show, and replaces or retries units after a dismissal or a failed
 * load. Loaded state and CPM live on AdUnit objects fetched through MultiMediationDecisionMaker,
 * while InterstitialCaching supplies the switches, multipliers and bucket caps behind each
 * decision. getSortedAdUnitNames is the shared view of what is ready, ordered by CPM from high to
 * low, and the show, availability and destroy logic all read it. initialize runs once and uses the
 * variant last set by updateVariant, or 0 if that was never called.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.pow

class InterstitialController(private val decisionMaker: MultiMediationDecisionMaker) {
    private val interstitialCaching = InterstitialCaching()
    /**
     * Set at the start of initialize, so any later call returns at once, even while the first call
     * is still suspended.
     */
    private var isInitialized = false
    /**
     * Experiment variant passed to loadInterstitialCaching; it stays 0 until updateVariant runs.
     */
    private var interstitialVariant = 0

    /**
     * After a dismissal, frees at most one loaded unit whose CPM looks weak against the historic
     * average, so its slot can reload at a new floor. Units with mediationSource 5 and a CPM of 0
     * are judged by whether the best loaded CPM reaches admobDefaultDestroyMultiplier times the
     * source-5 average. Other units are destroyed when their CPM is below reloadCpmThreshold times
     * the overall average. For example, with a threshold of 0.5 and an average of 2.0, a CPM of
     * 0.8 is below 1.0, so that unit goes and the loop stops.
     */
    private suspend fun checkAndDestroyLowestCpmAd() {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 1")
        if (!interstitialCaching.interstitialCachingEnabled) return

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 2")
        if (!interstitialCaching.reloadAdUnitFlag) return

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 3")
        val loadedAdUnits = decisionMaker.interstitialModel.increasingCpmInterstitialAdUnits
        // Units with mediationSource 3 are never destroyed here. A name with no ad unit stays in
        // the list and is skipped by the loop below.
        loadedAdUnits.removeAll {adUnitName ->
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit?.mediationSource == 3
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 4: $loadedAdUnits")
        if (loadedAdUnits.isEmpty()) return

        val loadedAdUnitsSortedAdNames = getSortedAdUnitNames()
        if (loadedAdUnitsSortedAdNames.isEmpty()) return

        // This is the highest CPM among all ready eligible units, not only these candidates; it is
        // 0.0 if the top name no longer resolves.
        val highestCpm = decisionMaker.getAdUnitForAdUnitName(loadedAdUnitsSortedAdNames[0])?.cpm ?: 0.0

        val interstitialModelObj = decisionMaker.interstitialModel
        val avgHistoricCpm = interstitialModelObj.getAvgHistoricCpm()
        val avgHistoricCpm5 = interstitialModelObj.getAvgHistoricCpm(5)
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 5: $avgHistoricCpm, $avgHistoricCpm5, $highestCpm")
        // With no history there is nothing to measure against, and every threshold below would
        // become 0.
        if (avgHistoricCpm == 0.0) return

        for (adUnitName in loadedAdUnits) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
            if (adUnit.mediationSource == 5 && adUnit.cpm == 0.0) {
                if (avgHistoricCpm5 == 0.0) {
                    // nothing to compare with, so skip
                    continue
                }
                if (highestCpm >= interstitialCaching.admobDefaultDestroyMultiplier * avgHistoricCpm5) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 6: destroying " + adUnit.name)
                    destroyAndReloadAdUnit(adUnit, "ADMOB_DEFAULT_DESTROY")
                    break
                }
            } else if (adUnit.cpm < interstitialCaching.reloadCpmThreshold * avgHistoricCpm) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: checkAndDestroyLowestCpmAd 7: destroying " + adUnit.name)
                destroyAndReloadAdUnit(adUnit, "IT_THRESHOLD_HIGHER")
                break
            }
        }
    }

    /**
     * Clearing loaded and cpm first drops the unit from getSortedAdUnitNames before tracking and
     * reload run. Only units with mediationAdType 1 are reloaded through the interstitial model;
     * others are just marked unloaded.
     */
    private suspend fun destroyAndReloadAdUnit(adUnit: AdUnit, loadReason: String) {
        adUnit.loaded = false
        adUnit.cpm = 0.0
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(
            adUnit,
            "multiMediationItCaching",
            loadReason,
            1
        )
        if (adUnit.mediationAdType == 1) {
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnit.name, loadReason)
        }
    }

    /**
     * The sort uses this for units with mediationAdType 3; it returns the stored CPM unchanged, so
     * those units rank like any other.
     */
    private fun getRvInItAdjustedCpm(adUnit: AdUnit): Double {
        return adUnit.cpm;
    }

    /**
     * Initializes units in list order. Before every unit after the first it waits through
     * MediationUtil.waitForMinMemoryAvailable, and after each successful init it sleeps the full
     * gap, so with a 5 s gap two successful units start at least 5 s apart. Units of ad type 3 are
     * skipped after the wait, but they still advance the index.
     */
    private suspend fun initializeAdUnits(adUnitsToInitialize: List<String>, initializationGapInSeconds: Int) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing interstitial adUnits.")
        if (adUnitsToInitialize.isEmpty()) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: adUnits empty, returning. ")
            return
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: starting adUnit initialization")
        var index = 0
        for (adUnitName in adUnitsToInitialize) {
            if (index != 0) {
                MediationUtil.waitForMinMemoryAvailable(initializationGapInSeconds)
            }
            index++
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing adUnit: $adUnitName")
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == 3) continue

            // This local flag shadows the class field. Only ad type 1 can set it, so other types
            // never trigger the delay.
            var isInitialized = false
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == 1) {
                isInitialized = decisionMaker.interstitialModel.initAdUnit(adUnitName, initializationGapInSeconds)
            }
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: InitStatus: $adUnitName::$isInitialized")
            if (isInitialized) {
                delay(1000 * initializationGapInSeconds.toLong())
            }
        }
    }

    // region Reload Management
    private fun scheduleAdUnitReload(adUnit: AdUnitIt, reloadCpm: Int) {
        // Turns the retry count and the bucket reload cap into an exponent. A cap of -1 means no
        // cap, so the raw count is used. A cap at or above the count gives 0 when
        // immediateReloadSwitch is on, and the count otherwise. A smaller cap is subtracted: a
        // count of 5 with a cap of 2 gives 3, which is an 8 s wait.
        val finalRetryAttempt = if (reloadCpm == -1) {
            adUnit.reloadBucketRetryAttempt
        } else if (reloadCpm >= adUnit.reloadBucketRetryAttempt) {
            if (interstitialCaching.immediateReloadSwitch) 0 else adUnit.reloadBucketRetryAttempt
        } else {
            adUnit.reloadBucketRetryAttempt - reloadCpm
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: scheduling reload, bucketReloadCap: $reloadCpm,retryAttempt:${adUnit.reloadBucketRetryAttempt}, retryDelay:$finalRetryAttempt")
        // aiming for 1,2,4,8,16,32,64 sec
        val retryDelay = 2.0.pow(finalRetryAttempt.coerceAtMost(6))
        val adUnitName = adUnit.name;
        // The reload runs on its own coroutine, so the failure callback returns without waiting
        // out the delay.
        CoroutineManager.launchDefault {
            delay(1000 * retryDelay.toLong())
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnitName, "retry_request")
        }
    }

    // endregion

    // region Ad Listeners
    suspend fun onAdHidden(adUnitName: String) {
        // The dismiss callback is sent before the destroy check, which may suspend while a unit
        // reloads.
        AdmonMediation.instance.admonConfig.sendInterstitialAdDismissCallback()
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdHidden received for $adUnitName")
        checkAndDestroyLowestCpmAd()
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdDisplayed received for $adUnitName")
    }

    fun onAdLoaded(adUnitName: String) {
        // A successful load resets the retry count, so the next failure starts again at a short
        // delay. The cast requires the unit to be an AdUnitIt.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        (adUnit as AdUnitIt).resetReloadBucketRetryAttempt()
    }

    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        val itObjAdUnit = adUnit as AdUnitIt

        // first holds the bucket reload cap and second holds its bucket index.
        var capIndex = Pair(-1, -1);
        if (interstitialCaching.interstitialCachingEnabled) {
            // The bucket depends on how many units are loaded at this moment.
            capIndex = getBucketReloadCapValueIndex(decisionMaker.interstitialModel.numberOfLoadedAdUnits)
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: currentBucketReloadCap: ${capIndex.first}")
            if (capIndex.second == -1) {//use error count and exp backoff if reloadCpmCapIndex is -1
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
                scheduleAdUnitReload(itObjAdUnit, capIndex.first)
                return
            }
            // Moving to another bucket restarts the count, so backoff from the old bucket is not
            // carried over.
            if (capIndex.second != itObjAdUnit.loadBucketIndex) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
                itObjAdUnit.resetReloadBucketRetryAttempt()
            }
            itObjAdUnit.loadBucketIndex = capIndex.second
        } else {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: caching disabled, scheduling exponential retry")
            // Without caching there is no cap, so the delay grows only with the count, up to the
            // 64 s ceiling.
            itObjAdUnit.incReloadBucketRetryAttempt()
            scheduleAdUnitReload(itObjAdUnit, -1)
            return
        }

        // The count is raised before scheduling, so each further failure in the same bucket waits
        // longer. The early return for a missing bucket index leaves the count as it is.
        itObjAdUnit.incReloadBucketRetryAttempt()
        scheduleAdUnitReload(itObjAdUnit, capIndex.first)
    }

    fun checkAndScheduleNextItCall(scheduleItCall: Boolean) {

    }

    fun updateUserCoolDownTimeNative(userCooldownTime: String) {

    }

    fun setTimeForNextInterstitial(timeInSeconds: String) {

    }

    fun sendITAvailableTrackingNative(
        puzzleType: String,
        userCooldownTime: String,
        puzzleClearTime: String
    ) {

    }

    fun sendITGameViewRequestTrackingNative(puzzleType: String) {

    }

    // endregion
    suspend fun initialize() {
        if (isInitialized) return
        isInitialized = true;// calling this at start itself so that no re attempts.
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: controller initialize")
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: interstitial variant is: $interstitialVariant")
        // The caching config must load first, because interstitialCachingEnabled and adUnitsToInit
        // below come from it.
        interstitialCaching.loadInterstitialCaching(interstitialVariant)

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: initializing adModel")
        decisionMaker.interstitialModel.initialize()

        if (interstitialCaching.interstitialCachingEnabled) {
            initializeAdUnits(interstitialCaching.adUnitsToInit, interstitialCaching.timeToInitialize)
        } else {
            // Without caching, only the default ad unit for type 1 is initialized, with a fixed 30
            // s gap.
            initializeAdUnits(mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(1)), 30)
        }
    }

// region Utility Methods

    fun updateVariant() {
        // An override from MultiMediationEligibility wins over the remote experiment variant. The
        // value only takes effect if this runs before initialize.
        if (MultiMediationEligibility.instance.interVarOverrideWithMultiMed) {
            interstitialVariant = MultiMediationEligibility.instance.multiMedExpVariant;
        } else {
            interstitialVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_multi_mediation_inter_psg")
        }
    }


    /**
     * Returns the CPM at the top of the sorted list, or 0.0 when nothing is loaded or the top name
     * does not resolve.
     */
    fun getMaxItPlacementCpm(): Double {
        if (getSortedAdUnitNames().isNotEmpty()) {
            return decisionMaker.getAdUnitForAdUnitName(getSortedAdUnitNames()[0])?.cpm
                ?: return 0.0
        }
        return 0.0
    }
    /**
     * JvmName keeps this property's getter from clashing on the JVM with the function that has the
     * same getter name.
     */
    @get:JvmName("maxItPlacementCpmValue")
    val maxItPlacementCpm: Double get() = getMaxItPlacementCpm()

    fun isInterstitialCachingEnabled(): Boolean {
        return interstitialCaching.interstitialCachingEnabled
    }

    fun getVariant(): Int {
        return interstitialVariant;
    }
    /**
     * The same renaming as maxItPlacementCpm, applied to the variant getter.
     */
    @get:JvmName("variantValue")
    val variant: Int get() = getVariant()

    /**
     * Delegates to InterstitialCaching. onAdLoadFailed reads first as the reload cap and second as
     * the bucket index, where -1 means no index.
     */
    fun getBucketReloadCapValueIndex(adUnitModelSize: Int): Pair<Int, Int> =
        interstitialCaching.getBucketReloadCapValueIndex(adUnitModelSize)

    fun getFloorMultipliers(adUnitModelSize: Int): Pair<Double, Double> =
        interstitialCaching.getBucketFloorMultiplier(adUnitModelSize)

    /**
     * With caching off the multiplier is 1.0, which leaves a floor unchanged.
     */
    fun getAdmobFloorFixMultiplier(rank: Int, isInterstitialTerminal: Boolean): Double =
        if (isInterstitialCachingEnabled()) interstitialCaching.getAdmobFloorFixMultiplier(
            rank,
            isInterstitialTerminal
        ) else 1.0

    fun getCachingInstance(): InterstitialCaching {
        return interstitialCaching;
    }
    @get:JvmName("cachingInstanceValue")
    val cachingInstance: InterstitialCaching get() = getCachingInstance()

    /**
     * Returns true when at least one eligible unit is loaded.
     */
    fun isAnyAdAvailable(includeRewarded: Boolean): Boolean {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: loadedAdUnits:" + getSortedAdUnitNames())
        return getSortedAdUnitNames().isNotEmpty()
    }

    /**
     * Tries the units in admobDefaultLoadedAdUnits first, but only when the best loaded CPM is no
     * more than the historic average times admobDefaultShowMultiplier. For example, an average of
     * 1.0 with a multiplier of 1.5 allows a best CPM of 1.2. If nothing shows, it walks all loaded
     * units from the highest CPM down until checkAndShowAd succeeds.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        val allLoadedAdUnitNames = getSortedAdUnitNames()
        if (allLoadedAdUnitNames.isEmpty()) return false
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: all loaded adUnitNames:$allLoadedAdUnitNames")
        val admobDefaultAdUnits = decisionMaker.interstitialModel.admobDefaultLoadedAdUnits;
        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: admobDefaultAdUnits:$admobDefaultAdUnits");
        var showStatus = false;
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg = decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = interstitialCaching.admobDefaultShowMultiplier
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(allLoadedAdUnitNames[0])?.cpm
                ?: 0.0
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")
            if (historicAvg * defaultShowMultiplier >= highestLoadedAdCpm) {
                for (adUnitName in admobDefaultAdUnits) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall default: $adUnitName")
                    if (MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 1)) {
                        showStatus = true;
                        break;
                    }
                }
            }
        }

        // A default unit that failed above can be tried again here if it is in the loaded list.
        if (!showStatus) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall: $allLoadedAdUnitNames")
            for (adUnitName in allLoadedAdUnitNames) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialController: sending showCall Normal: $adUnitName")
                if (MultiMediationDecisionMaker.instance.checkAndShowAd(adUnitName, 1)) {
                    showStatus = true;
                    break;
                }
            }
        }

        Logger.d("mediation log: adsSdk: multiMediation: interstitialController: showStatus: $showStatus")
        return showStatus
    }

    /**
     * Starts from a fresh list of eligible names, drops names that do not resolve or are not
     * loaded, then sorts by CPM from high to low. bCpm.compareTo(aCpm) gives the descending order,
     * so CPMs 0.5, 2.0 and 1.1 become 2.0, 1.1 and 0.5.
     */
    fun getSortedAdUnitNames(): MutableList<String> {
        val eligibleAdUnitNames = getEligibleAdUnits();
        // Returning true through return@removeAll removes names that have no ad unit.
        eligibleAdUnitNames.removeAll { adUnitName ->
            !(MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)?.loaded
                ?: return@removeAll true)
        }
        eligibleAdUnitNames.sortWith { a, b ->
            val aCpm = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(a)?.let { adUnit ->
                if (adUnit.mediationAdType == 3) {
                    getRvInItAdjustedCpm(adUnit)
                } else {
                    adUnit.cpm;
                }
            } ?: run {
                // A name that stops resolving during the sort ranks as 0.0.
                0.0;
            }

            val bCpm = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(b)?.let { adUnit ->
                if (adUnit.mediationAdType == 3) {
                    getRvInItAdjustedCpm(adUnit)
                } else {
                    adUnit.cpm;
                }
            } ?: run {
                0.0;
            }

            bCpm.compareTo(aCpm);
        }
        return eligibleAdUnitNames;
    }

    /**
     * With caching off, the only eligible unit is the default type-1 unit. Otherwise the result is
     * a copy of adUnitsToInit, so callers such as getSortedAdUnitNames can change it freely.
     */
    fun getEligibleAdUnits() : MutableList<String> {
        if (!interstitialCaching.interstitialCachingEnabled) {
            return mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(1))
        }
        return interstitialCaching.adUnitsToInit.toMutableList();
        // Update @getEligibleAdUnitNames as well when making any changes
    }

    fun getEligibleAdUnitNames() : MutableList<String> {
        if (interstitialCaching.interstitialCachingEnabled) {
            return interstitialCaching.adUnitsToInit.toMutableList();
        }
        return mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(1))
        // Update @getEligibleAdUnits as well when making any changes
    }

    // endregion
}
