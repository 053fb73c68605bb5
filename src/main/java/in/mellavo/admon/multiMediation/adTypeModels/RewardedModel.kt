/*
 * Keeps a registry of rewarded ad units, mapping names to AdUnitRv models and ad unit ids back to
 * names, and starts each unit's first load once its mediation source is ready. initAdUnit builds
 * and registers a model under initializationLock, then either loads at once or asks the decision
 * maker to start mediation and waits on initWaitJob up to a timeout. onSdkInitialized cancels that
 * wait and replays pendingLoadAdUnits for the source. Loads go through calculateFloorAndLoad,
 * which, when caching is on, derives a CPM floor from historic average CPM and the controller's
 * bucket and multiplier data before sending the request.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.AbInfra.AbInfra
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedController
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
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
 * The decisionMaker supplies init status, the unit lookups used during loading and floor work, the
 * rewarded controller and the request sending; this class keeps its own name and id maps.
 */
class RewardedModel(private val decisionMaker: MultiMediationDecisionMaker) {

    // adUnitId -> adUnitName
    private val _adUnitIdToNameMap = ConcurrentMap<String, String>()
    // adUnitName -> adUnitInfo
    private val _nameToAdUnitMap = ConcurrentMap<String, AdUnitRv>()

    // pending loads and mutex to ensure only one adUnit init at a time
    val initializationLock = Mutex()
    /**
     * Holds names whose init wait ended before their source was ready; only
     * checkAndLoadPendingAdUnits removes names from it.
     */
    private val pendingLoadAdUnits: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Holds sources whose init broadcast has already been handled, so a repeated broadcast for the
     * same source does not replay pending units again.
     */
    private val mediationInitReceived: MutableList<Int> = Collections.synchronizedList(mutableListOf<Int>())

    /**
     * Source the current initWaitJob is waiting for, or -1 when none; it is written inside the
     * lock but read by onSdkInitialized without it.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1
    @Volatile
    private var initWaitJob: Job? = null

    /**
     * Returns true only when this call created and registered a new model. It returns false for an
     * already registered name, a name whose adType is not 3, a non-default unit while caching is
     * off, an ineligible unit, source 3, or an empty id. The join below suspends while
     * initializationLock is held, so other initAdUnit calls wait until this unit's wait ends.
     */
    suspend fun initAdUnit(adUnit: String, remainingTimeout: Int): Boolean {
        var adUnitInit = false

        initializationLock.withLock {
            // Repeated calls for a registered name return false without touching its state.
            if(_nameToAdUnitMap.containsKey(adUnit)) {
                return adUnitInit
            }

            if (MediationUtil.getAdTypeForAdUnitName(adUnit) == 3) {
                // While rewarded caching is off, only the default adType 3 unit name gets
                // initialized.
                if(!decisionMaker.rewardedController.isRewardedCachingEnabled() && adUnit != MultiMediationEligibility.instance.getDefaultAdUnitName(
                        3)) {
                    Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: caching disabled, adUnit: $adUnit, Not Initializing..")

                } else if (MediationUtil.getAdTypeForAdUnitName(adUnit) == 3) {

                    if (MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnit)) {

                        val adUnitId =
                            AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnit)
                        val mediationSource = MediationUtil.getMediationSourceForAdUnitName(
                            adUnit,
                        )

                        // Source 3 models are registered by initPostBidAdUnits instead.
                        if(mediationSource == 3) {
                            Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: current adUnit is:$adUnit, not initializing postBid adUnit here.")
                        } else {

                            if(adUnitId.isNotEmpty()) {
                                val adUnitModel = AdUnitRv(
                                    3,
                                    adUnit,
                                    3,
                                    adUnitId,
                                    "w2e",
                                    "",
                                    3,
                                    mediationSource
                                )

                                // Registered before any load starts, so a second initAdUnit for
                                // this name returns early and lookups by adUnitId resolve.
                                updateNameToAdUnitMap(adUnit, adUnitModel)
                                adUnitInit = true

                                // adUnitInit at admon
                                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnitModel
                                )

                                // check if init received already
                                if(decisionMaker.getInitStatusOfSource(mediationSource)) {
                                    // adUnit Initialized, load and return
                                    calculateFloorAndLoad(adUnitModel.name, "initial_request")
                                } else {
                                    // wait for mediation init
                                    Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: checking initStatus: initializing mediation: ${mediationSource}")
                                    // Recorded so onSdkInitialized can tell whether its broadcast
                                    // ends this wait.
                                    waitingForMediationInit = mediationSource
                                    // start requesting mediationInit here
                                    decisionMaker.initMediation(mediationSource)

                                    // cancel previous job if any and wait with cancellation
                                    initWaitJob?.cancel()
                                    // The finally block runs whether the delay ends by timeout or
                                    // by cancel; NonCancellable lets it still suspend inside
                                    // calculateFloorAndLoad after a cancel. For example,
                                    // remainingTimeout 4 gives a 4000 ms delay.
                                    initWaitJob = CoroutineManager.launchDefault {
                                        try {
                                            // wait until either timeout or cancellation
                                            delay(remainingTimeout * 1000L)
                                            // timed out normally
                                            Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: wait timeout reached")
                                        } catch (e: CancellationException) {
                                            // cancelled by onSdkInitialized broadcast → OK
                                            Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: wait cancelled - SDK initialized early")
                                        } finally {
                                            withContext(NonCancellable) {
                                                try {
                                                    // Status is checked again at the end of the wait: if
                                                    // still not ready the name is queued for replay,
                                                    // otherwise the load is sent from here.
                                                    if (!decisionMaker.getInitStatusOfSource(mediationSource)) {
                                                        // add to pending list and return
                                                        pendingLoadAdUnits.add(adUnit)
                                                    } else {
                                                        // Proceed with calculateFloorAndLoad
                                                        calculateFloorAndLoad(adUnitModel.name, "initial_request")
                                                    }
                                                } catch (e: Exception) {
                                                    // log exception
                                                    AdmonMediation.instance.admonConfig.logException(e)
                                                }
                                            }
                                        }
                                    }

                                    // Covers init finishing between the first status check and the
                                    // launch, so the wait ends at once instead of running to the
                                    // full timeout.
                                    if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                                        initWaitJob?.cancel()
                                    }

                                    // join will wait until initWaitJob completes
                                    initWaitJob?.join()
                                }
                            } else {
                                Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: invalid AdUnitId, not initializing")
                            }
                        }
                    } else {
                        Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: Mediation not eligible for adUnit: $adUnit, Not Initializing..")
                    }
                }
            }
        }

        return adUnitInit
    }

    /**
     * Cancelling the job runs its finally block, which loads the unit if the source now reports
     * ready. Wait state is cleared only when the source matches the one being waited for.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        // cancel waiting job and give control to app
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }

        // then run pending load logic
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Runs the replay at most once per source: the first call records the source, and later calls
     * for it return at once. Pending names of other sources, or names the decisionMaker does not
     * know, stay in the list.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            synchronized(mediationInitReceived) {
                if (mediationInitReceived.contains(mediationSource)) {
                    return
                }

                mediationInitReceived.add(mediationSource)
            }
            if(pendingLoadAdUnits.isEmpty()) {
                return
            }

            // iterate pendingAdUnits and load adUnits where mediationSource == init source
            val remainingAdUnits = pendingLoadAdUnits.toMutableList()

            for (adUnitName in remainingAdUnits) {
                val adUnit =
                    decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit == null || adUnit.mediationSource != mediationSource) {
                    continue
                }

                pendingLoadAdUnits.remove(adUnitName)
                // Proceed with calculateFloorAndLoad
                calculateFloorAndLoad(adUnitName, "initial_request")

                // Spaces successive loads 5 seconds apart; three pending units of one source are
                // requested at roughly 0, 5 and 10 seconds.
                delay(5000)
            }

        } catch (e: Exception) {
            // An exception ends the scan, and names not yet reached stay pending.
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Registers the postBid model only when rewarded postBid is enabled for the user; no load is
     * sent, since calculateFloorAndLoad returns early for source 3.
     */
    fun initPostBidAdUnits() {
        try {
            if (AdmonMediation.instance.posBidAds.isRvEnabledForUser()) {
                val adUnitModel = AdUnitRv(
                    7,
                    PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                    3,
                    "pb_rv_adUnit",
                    "w2e",
                    "postBid_rv",
                    3,
                    3,
                )

                updateNameToAdUnitMap(PostBidConstants.PB_REWARDED_AD_UNIT_NAME, adUnitModel)

                // adUnitInit at admon
                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnitModel
                )
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Common load path for first and later requests. It returns silently when the decisionMaker
     * has no unit for the name or the unit uses source 3. With caching off, the request goes out
     * with whatever floor fields the unit already holds.
     */
    suspend fun calculateFloorAndLoad(rvAdUnitName: String, requestType: String) {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: calculating floor")

        val adUnit = decisionMaker.getAdUnitForAdUnitName(rvAdUnitName) ?: return

        val adUnitReward = adUnit as AdUnitRv

        if (adUnit.mediationSource == 3) {
            return
        }

        val rewardedController = decisionMaker.rewardedController
        if (rewardedController.isRewardedCachingEnabled()) {
            setFloorForAdUnit(adUnit, rewardedController)
        }

        Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: finalValuesAssigned to adUnit floorType:" + adUnit.floorType + ", floorMultiplier:" + adUnit.cpmFloorMultiplier + " floorValue:" + adUnit.cpmFloor)
        decisionMaker.sendRequestForAdUnit(adUnitReward.name, requestType)
    }

    private suspend fun setFloorForAdUnit(
        adUnit: AdUnitRv,
        rewardedController: RewardedController,
    ) {
        // One snapshot of the loaded count feeds both the bucket lookup and, later, the multiplier
        // lookup, so both use the same count.
        val numberOfLoadedAdUnits = numberOfLoadedAdUnits
        val bucketReloadData = rewardedController.getBucketReloadCapValueIndex(
            numberOfLoadedAdUnits,
        )

        val avgCpm = getAvgHistoricCpm()

        // No floor is set when the bucket index is -1 or the average CPM is 0.0; noFloor stores
        // the average CPM instead.
        if(bucketReloadData.second.toInt() == -1 || avgCpm == 0.0) {
            Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: historicImps not available/ bucket check error, not setting floors")
            adUnit.noFloor = avgCpm

        } else {
            Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: loadedCount:$numberOfLoadedAdUnits bucketReloadCap:" + bucketReloadData.first + "::" + bucketReloadData.second)

            if(bucketReloadData.second.toInt() == -1) {
                // break.. bucket not available.
                adUnit.noFloor = avgCpm
                return
            }

            // The bucket index is stored on the unit before the retry check, so it is kept even
            // when no floor is applied.
            adUnit.loadBucketIndex = bucketReloadData.second.toInt()
            // Floors apply when the reload cap is -1 or the unit's retry attempt is at most the
            // cap; with cap 2, attempt 3 gets noFloor.
            if (bucketReloadData.first.toInt() == -1 || adUnit.reloadBucketRetryAttempt <= bucketReloadData.first.toInt()) {
                calculateAndSetFloor(adUnit, rewardedController, numberOfLoadedAdUnits, avgCpm)
            } else {
                // floors not applied, noFloor hash prepared.
                adUnit.noFloor = avgCpm
            }
        }
    }


    private fun calculateAndSetFloor(
        adUnit: AdUnitRv,
        rewardedController: RewardedController,
        numberOfLoadedAdUnits: Int,
        avgCpm: Double,
    ) {
        val floorMultiplier = rewardedController.getFloorMultipliers(
            numberOfLoadedAdUnits
        )

        // Two candidates: the controller's max placement CPM times the second multiplier, and the
        // user's average CPM times the first.
        val floorValue2 = rewardedController.maxRvPlacementCpm * floorMultiplier.second
        val floorValue = avgCpm * floorMultiplier.first
        // Picks the smaller nonzero candidate, and ties go to multiplier 1. With avgCpm 2.0 and
        // first multiplier 1.5 the value is 3.0; with max CPM 4.0 and second multiplier 0.5 it is
        // 2.0; since 3.0 > 2.0, floor_multiplier_2 is used with 2.0. If both candidates are 0.0,
        // the unit gets noFloor instead.
        if (floorValue == 0.0 && floorValue2 == 0.0) {
            adUnit.noFloor = avgCpm

        } else if (floorValue == 0.0 || (floorValue2 != 0.0 && floorValue > floorValue2)) {
            setFloor(
                adUnit,
                "floor_multiplier_2",
                floorMultiplier.second,
                floorValue2,
                MediationUtil.toNonScientificString(avgCpm)
            )

        } else {
            setFloor(
                adUnit,
                "floor_multiplier_1",
                floorMultiplier.first,
                floorValue,
                MediationUtil.toNonScientificString(avgCpm)
            )
        }
    }

    /**
     * Numbers are stored as non-scientific strings, so small CPMs are not written in exponent
     * form.
     */
    private fun setFloor(
        adUnit: AdUnitRv,
        type: String,
        multiplier: Double,
        value: Double,
        userAvgCpm: String
    ) {
        adUnit.floorType = type
        adUnit.cpmFloorMultiplier = MediationUtil.toNonScientificString(multiplier)
        adUnit.cpmFloor = MediationUtil.toNonScientificString(value)
        adUnit.userAvgCpmAtRequest = userAvgCpm
    }

    /**
     * A repeated name overwrites its model; if the model's id differs, the old id still maps to
     * this name.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitRv) {
        _nameToAdUnitMap[adUnitName] = adUnit
        _adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    /**
     * Lists names registered here whose decisionMaker unit has source 5, is loaded and has cpm
     * 0.0, oldest loadTime first. compareBy places units with a null loadTime first.
     */
    val admobDefaultLoadedAdUnits: List<String>
        get() {
            val list = mutableListOf<String>()
            try {
                for (rvAdUnitName in _nameToAdUnitMap.keys) {
                    val adUnit = decisionMaker.getAdUnitForAdUnitName(rvAdUnitName)
                    if(adUnit == null || adUnit.mediationSource != 5) {
                        continue
                    }

                    if(adUnit.loaded && adUnit.cpm == 0.0) {
                        list.add(rvAdUnitName)
                    }
                }

                // sort by loadTime, ascending
                try {
                    list.sortWith(compareBy<String> {
                        MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.loadTime
                    })
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }

            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
                // A failure while filtering returns an empty list rather than a partial one.
                return ArrayList()
            }

            return list
        }

    /**
     * Lists loaded units by ascending cpm, treating a missing cpm as 0.0; sortBy is stable, so
     * equal cpms keep the map's key order.
     */
    val increasingCpmRewardedAdUnits: List<String>
        get() {
            val list = _nameToAdUnitMap.keys.toMutableList()
            list.removeAll {
                val adUnit =
                    MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)

                // Remove if adUnit is null OR adUnit.loaded is false
                adUnit == null || !adUnit.loaded
            }
            list.sortBy {
                MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(it)?.cpm ?: 0.0
            }

            return list
        }

    fun initialize() {
        Logger.d("mediation log: adsSdk: multiMediation: rewardedModel: model initialize")
    }

    /**
     * Resolves in two steps, id to name and then name to model; it returns null when either step
     * finds nothing.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv? {
        try {
            val rvAdUnitName = getNameForAdUnitId(adUnitId)
            if (rvAdUnitName != null) {
                return getAdUnitForName(rvAdUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    /**
     * Returns null for a null or unregistered name.
     */
    fun getAdUnitForName(adUnitName: String?): AdUnitRv? {
        return if (!_nameToAdUnitMap.containsKey(adUnitName)) {
            null
        } else {
            _nameToAdUnitMap[adUnitName]
        }
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!_adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else {
            _adUnitIdToNameMap[adUnitId]
        }
    }

    /**
     * Returns a new HashMap on each read, so adding or removing entries later does not change it,
     * but its values are the same AdUnitRv objects held here.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitRv>
        get() {
            val map = HashMap<String, AdUnitRv>()
            for (key in _nameToAdUnitMap.keys) {
                val value = _nameToAdUnitMap[key]
                if (value != null) {
                    map[key] = value
                }
            }

            return map
        }

    /**
     * Counts loaded models in this class's own map, not through the decisionMaker;
     * setFloorForAdUnit uses this count for bucket and multiplier lookups.
     */
    val numberOfLoadedAdUnits: Int
        get() {
            var count = 0
            for (key in _nameToAdUnitMap.keys) {
                val value = _nameToAdUnitMap[key]
                if (value != null && value.loaded) {
                    count += 1
                }
            }
            return count
        }

    // average rewarded cpm from historic imps and revenue, 0 when fewer than 5 imps
    suspend fun getAvgHistoricCpm(source: Int = -1): Double {
        val historicLifetimeImpsRev = AdmonMediation.instance.featureController.historicClient.getImpsRevenueSumForAdType(3, 25, -1, source)
        // CPM is revenue times 1000 divided by impressions; 10 impressions with revenue 0.02 give
        // 2.0.
        return if (historicLifetimeImpsRev.first.toInt() < 5) 0.0 else {
            historicLifetimeImpsRev.second.toDouble() * 1000 / historicLifetimeImpsRev.first.toDouble()
        }
    }
}
