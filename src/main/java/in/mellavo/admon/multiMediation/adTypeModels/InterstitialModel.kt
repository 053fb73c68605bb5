/*
 * Keeps a registry of interstitial ad units, indexed both by name and by ad unit id, and starts
 * each unit's first load once its mediation source has initialized. initAdUnit checks and
 * registers a unit under a mutex, then either loads at once or waits on a timed job that
 * onSdkInitialized can cancel early. Units whose source is still not ready after the wait go into
 * a pending queue, which checkAndLoadPendingAdUnits drains the first time that source reports
 * initialization. Each load first computes a CPM floor from historic revenue and controller
 * multipliers, then hands the request to the decision maker.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.AbInfra.AbInfra
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialController
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil.getAdTypeForAdUnitName
import `in`.mellavo.admon.util.MediationUtil.getMediationSourceForAdUnitName
import `in`.mellavo.admon.util.MediationUtil.toNonScientificString

import io.ktor.util.collections.ConcurrentMap

import java.util.Collections
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * All loading, floor inputs and source init status come from the injected decision maker and its
 * interstitial controller, while the two maps here only index what has been registered.
 */
class InterstitialModel(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Name to ad unit, filled only through updateNameToAdUnitMap so that it stays in step with the
     * id map below.
     */
    private val _nameToAdUnitMap = ConcurrentMap<String, AdUnitIt>()
    /**
     * Reverse index from ad unit id to name; if two names share an id, the one registered last
     * wins.
     */
    private val _adUnitIdToNameMap = ConcurrentMap<String, String>()
    /**
     * Marked volatile because onSdkInitialized reads and cancels this job from a different
     * coroutine than the one that set it in initAdUnit.
     */
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * -1 means no source is being waited on; only a matching onSdkInitialized call cancels the
     * wait.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1  // tracks which source we're waiting for
    val initializationLock = Mutex()
    /**
     * Synchronized because the wait job adds to it while checkAndLoadPendingAdUnits removes from
     * it.
     */
    private val pendingLoadAdUnits: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Sources already notified; guarded by synchronized blocks, so each source drains the pending
     * queue at most once.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    fun initialize() {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: model initialize")
    }

    /**
     * The whole body runs under initializationLock, including the final join, so concurrent calls
     * run one after another and each can block for up to maxWaitTime seconds. It returns true only
     * when a new unit was registered, whether it loaded now or was queued.
     */
    suspend fun initAdUnit(adUnitName: String, maxWaitTime: Int): Boolean {
        initializationLock.withLock {
            // Repeated calls for a registered name return false, so a unit is never registered or
            // loaded twice.
            if (_nameToAdUnitMap.containsKey(adUnitName)) return false
            if (getAdTypeForAdUnitName(adUnitName) != 1) return false

            val mediationSource = getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == 3) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: current adUnit is:$adUnitName, not initializing postBid adUnits here.")
                return false
            }

            // With caching off, only the default ad unit name for ad type 1 is initialized; every
            // other name is refused.
            if (!decisionMaker.interstitialController.isInterstitialCachingEnabled()
                && adUnitName != MultiMediationEligibility.instance.getDefaultAdUnitName(1)
            ) return false

            val isEligible = MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)
            if (!isEligible) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing..")
                return false
            }

            val adUnitId = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: invalid adUnitId for adUnit: $adUnitName, not initializing")
                return false
            }

            if (mediationSource == -1) {
                Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: invalid mediation source fetch for adUnit: $adUnitName, not initializing")
                return false
            }

            val adUnit = AdUnitIt(2, adUnitName, 1, adUnitId, "interstitial", "", 1, mediationSource)

            updateNameToAdUnitMap(adUnitName, adUnit)
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            // If the source is already up, there is no wait job and the first load happens right
            // here.
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                calculateFloorAndLoad(adUnit.name, "initial_request")
                return true
            }

            Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: checking initStatus: initializing mediation: $mediationSource")
            // This is set before initMediation so that an init callback arriving during that call
            // still matches the source.
            waitingForMediationInit = mediationSource
            decisionMaker.initMediation(mediationSource)

            // A previous wait job is cancelled before its reference is replaced; its finally block
            // still runs and either loads its own unit or queues it.
            initWaitJob?.cancel()
            // Waits maxWaitTime seconds (3 gives a 3000 ms delay) unless cancelled. The finally
            // block runs in both cases.
            initWaitJob = CoroutineManager.launchDefault {
                try {
                    delay(maxWaitTime.toLong() * 1000)
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: wait timeout reached")
                } catch (e: CancellationException) {
                    Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: wait cancelled - SDK initialized early")
                } finally {
                    // NonCancellable lets the load or queue step finish even though the job itself
                    // was cancelled. A source still not ready at this point sends the unit to
                    // pendingLoadAdUnits.
                    withContext(NonCancellable) {
                        try {
                            if (!decisionMaker.getInitStatusOfSource(mediationSource)) {
                                pendingLoadAdUnits.add(adUnitName)
                            } else {
                                calculateFloorAndLoad(adUnit.name, "initial_request")
                            }
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }
                }
            }

            // This covers a source that finished initializing between initMediation and the
            // launch, when onSdkInitialized would have missed the new job; without it the caller
            // would sit out the full timeout.
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                initWaitJob?.cancel()
            }

            // Holds the lock until the wait job ends, so the unit has been either loaded or queued
            // before true is returned.
            initWaitJob?.join()
            return true
        }
    }

    /**
     * This ends an early wait only for the source currently awaited. The pending queue is checked
     * for every source that reports.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        checkAndLoadPendingAdUnits(mediationSource)
    }


    /**
     * Only the first call per source gets past the guard; later calls for the same source return
     * at once, even if units were queued after that.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            synchronized(mediationInitReceived) {
                if (mediationInitReceived.contains(mediationSource)) {
                    return
                }

                mediationInitReceived.add(mediationSource)
            }
            if (pendingLoadAdUnits.isNotEmpty()) {

                // The loop runs over a copy, so removing entries inside it does not disturb
                // iteration. Units the decision maker cannot find, and units of other sources,
                // stay queued.
                for (adUnitName in pendingLoadAdUnits.toMutableList()) {
                    val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                    if (adUnit == null) {
                        continue
                    }

                    val adMediationSource = adUnit.mediationSource
                    if (adMediationSource == mediationSource) {
                        pendingLoadAdUnits.remove(adUnitName)
                        // Each matching unit is removed before loading, and loads are spaced out.
                        // For example, three queued units of the same source start at about 0, 5
                        // and 10 seconds.
                        calculateFloorAndLoad(adUnitName, "initial_request")
                        
                        // Wait 5 seconds before processing the next ad unit in the list
                        delay(5000)
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Registers the single post-bid unit only when post-bid is enabled for the user. Any failure
     * is logged, and the unit is simply not registered.
     */
    fun initPostBidAdUnits() {
        try {
            if (AdmonMediation.instance.posBidAds.isItEnabledForUser()) {
                val adUnit = AdUnitIt(6, PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME, 1, "pb_it_adUnit", "interstitial", "postBid_vi", 1, 3)
                updateNameToAdUnitMap(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME, adUnit)
                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Both maps are written without a shared lock, so a reader can briefly see the name entry
     * before the id entry exists.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitIt) {
        _nameToAdUnitMap.put(adUnitName, adUnit)
        _adUnitIdToNameMap.put(adUnit.adUnitId, adUnitName)
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (_adUnitIdToNameMap.containsKey(adUnitId)) {
            _adUnitIdToNameMap.get(adUnitId)
        } else null
    }

    /**
     * A null id, or an id with no registered name, gives null, as does any exception, which is
     * logged.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitIt? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            return if (adUnitName != null) getAdUnitForName(adUnitName) else null
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    fun getAdUnitForName(name: String?): AdUnitIt? {
        return if (_nameToAdUnitMap.containsKey(name)) {
            _nameToAdUnitMap.get(name)
        } else null
    }

    private fun setFloor(adUnit: AdUnitIt, floorType: String, multiplier: Double, floor: Double, userAvgCpm: String) {
        adUnit.floorType = floorType
        adUnit.cpmFloorMultiplier = multiplier.toNonScientificString()
        adUnit.cpmFloor = floor.toNonScientificString()
        adUnit.userAvgCpmAtRequest = userAvgCpm
    }

    /**
     * The multiplier pair scales two values: first is applied to the historic average CPM, second
     * to the controller's maximum placement CPM, and a zero cap means no cap. For example, avgCpm
     * 2.0, multipliers (1.5, 0.8) and max 3.0 give 3.0 against a cap of 2.4, so the floor becomes
     * 2.4 under floor_multiplier_2; with avgCpm 1.0 the value 1.5 stays under the cap and is used
     * as floor_multiplier_1.
     */
    private fun calculateAndSetFloor(adUnit: AdUnitIt, currentController: InterstitialController, loadedAdUnits: Int, avgCpm: Double) {
        val multiplier = currentController.getFloorMultipliers(loadedAdUnits)
        val cappedFloor = currentController.maxItPlacementCpm * multiplier.second
        val newFloor = avgCpm * multiplier.first
        // When both candidates are zero, no floor is set; only the average is recorded in noFloor.
        if (newFloor == 0.0 && cappedFloor == 0.0) {
            adUnit.noFloor = avgCpm
        } else if (newFloor == 0.0 || (cappedFloor != 0.0 && newFloor > cappedFloor)) {
            setFloor(adUnit, "floor_multiplier_2", multiplier.second, cappedFloor, avgCpm.toNonScientificString())
        } else {
            setFloor(adUnit, "floor_multiplier_1", multiplier.first, newFloor, avgCpm.toNonScientificString())
        }
    }

    /**
     * The count of loaded units picks the bucket, where first is the reload cap and second the
     * bucket index, and -1 marks a missing value.
     */
    private suspend fun setFloorForAdUnit(adUnit: AdUnitIt, currentController: InterstitialController) {
        val loadedAdUnits: Int = getNumberOfLoadedAdUnits()
        val bucketReloadCapValueIndex: Pair<Int, Int> = currentController.getBucketReloadCapValueIndex(loadedAdUnits)
        val avgCpm = getAvgHistoricCpm()

        // Without a bucket, or with under 5 historic impressions (avgCpm 0.0), the unit loads with
        // no floor.
        if (bucketReloadCapValueIndex.second == -1 || avgCpm == 0.0) {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: historicImps not available/ bucket check error, not setting floors")
            adUnit.noFloor = avgCpm
        } else {
            Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: loadedCount:$loadedAdUnits bucketReloadCap:${bucketReloadCapValueIndex.first}::${bucketReloadCapValueIndex.second}")
            if (bucketReloadCapValueIndex.second == -1) {
                adUnit.noFloor = avgCpm
            } else {
                adUnit.loadBucketIndex = (bucketReloadCapValueIndex.second).toInt()

                // Past the bucket's reload cap, retries load without a floor. With a cap of 2,
                // attempt 3 gets no floor, while attempt 2 gets a computed one.
                if (bucketReloadCapValueIndex.first != -1 && adUnit.reloadBucketRetryAttempt > bucketReloadCapValueIndex.first.toInt()) {
                    adUnit.noFloor = avgCpm
                } else {
                    calculateAndSetFloor(adUnit, currentController, loadedAdUnits, avgCpm)
                }
            }
        }
    }

    /**
     * The unit is read from the decision maker, not from the local map, and an unknown name or a
     * source 3 unit returns without sending any request.
     */
    suspend fun calculateFloorAndLoad(adUnitName: String, requestReason: String) {
        Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: calculating floor")
        var adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitIt
        if (adUnit.mediationSource == 3){
            return
        }
        val currentController = decisionMaker.interstitialController
        // Set floor only if interstitial caching is enabled and the ad unit is not an AdMob preloading one
        if (currentController.isInterstitialCachingEnabled() && !decisionMaker.isAdmobPreloadingAdUnit(adUnit)) {
            setFloorForAdUnit(adUnit, currentController)
        }
        Logger.d("mediation log: adsSdk: multiMediation: interstitialModel: finalValuesAssigned to adUnit floorType:${adUnit.floorType}, floorMultiplier:${adUnit.cpmFloorMultiplier} floorValue:${adUnit.cpmFloor}")
        // The request is sent whether or not a floor was set; when skipped, the unit keeps
        // whatever floor fields it already had.
        decisionMaker.sendRequestForAdUnit(adUnit.name, requestReason)
    }

    /**
     * Average CPM is computed as revenue × 1000 / impressions over the history query for ad type
     * 1. For example, 10 impressions with 0.02 revenue give 2.0.
     */
    suspend fun getAvgHistoricCpm(sourceId: Int = -1): Double {
        val historicImpsAndRevenue: Pair<Number, Number> = AdmonMediation.instance.featureController.historicClient.getImpsRevenueSumForAdType(1, 25, -1, sourceId) as Pair<Number, Number>
        // Fewer than 5 impressions return 0.0, which callers treat as no history.
        return if (historicImpsAndRevenue.first.toInt() < 5) {
            0.0
        } else (historicImpsAndRevenue.second.toDouble() * 1000 / historicImpsAndRevenue.first.toDouble())
    }

    /**
     * Returns a new HashMap that holds the same ad unit objects, skipping any key removed between
     * reading the keys and reading the value.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt> {
        val result = HashMap<String, AdUnitIt>()
        for (adUnitName in _nameToAdUnitMap.keys) {
            val adUnit = _nameToAdUnitMap[adUnitName]
            if (adUnit != null) {
                result[adUnitName] = adUnit
            }
        }
        return result
    }

    /**
     * Collects source 5 units that are loaded with a cpm of exactly 0.0. A failed sort still
     * returns the unsorted list, and any other failure returns an empty list.
     */
    fun getAdmobDefaultLoadedAdUnits(): MutableList<String> {
        try {
            val adUnitList = mutableListOf<String>()
            for (adUnitName in _nameToAdUnitMap.keys) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null
                    && adUnit.mediationSource == 5
                    && adUnit.loaded
                    && adUnit.cpm == 0.0
                ) {
                    adUnitList.add(adUnitName)
                }
            }
            try {
                adUnitList.sortWith(compareBy { adUnitName ->
                    MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)?.cpm ?: 0.0
                })
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
            return adUnitList
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return mutableListOf()
    }
    /**
     * JvmName gives this getter a different JVM name, so it does not clash with the function above
     * that has the same signature; each read rebuilds the list.
     */
    @get:JvmName("admobDefaultLoadedAdUnitsValue")
    val admobDefaultLoadedAdUnits: MutableList<String> get() = getAdmobDefaultLoadedAdUnits()

    /**
     * Returns loaded units in ascending cpm order, using the decision maker's state. A unit whose
     * cpm cannot be read sorts as 0.0, so cpms 1.2 and 0.5 come out as the 0.5 unit first.
     */
    fun getIncreasingCpmInterstitialAdUnits(): MutableList<String> {
        val listToReturn = _nameToAdUnitMap.keys.toMutableList()
        listToReturn.removeAll { adUnitName ->
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)
            adUnit == null || !adUnit.loaded
        }
        listToReturn.sortWith(compareBy { adUnitName ->
            MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adUnitName)?.cpm ?: 0.0
        })

        return listToReturn
    }
    @get:JvmName("increasingCpmInterstitialAdUnitsValue")
    val increasingCpmInterstitialAdUnits: MutableList<String> get() = getIncreasingCpmInterstitialAdUnits()

    /**
     * Counts the loaded flags on the locally registered objects, and this count is the bucket
     * input used by setFloorForAdUnit.
     */
    fun getNumberOfLoadedAdUnits(): Int {
        var count = 0
        for (adUnitName in _nameToAdUnitMap.keys) {
            val currentAdUnit = _nameToAdUnitMap[adUnitName]
            if (currentAdUnit != null && currentAdUnit.loaded) {
                count += 1
            }
        }
        return count
    }
    @get:JvmName("numberOfLoadedAdUnitsValue")
    val numberOfLoadedAdUnits: Int get() = getNumberOfLoadedAdUnits()

}
