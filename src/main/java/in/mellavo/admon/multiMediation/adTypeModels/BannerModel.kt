/*
 * Manages banner ad units for multi-mediation. It creates an AdUnitBanner for each eligible name,
 * sets its ceil and floor when caching is on, and hands the load request to the decision maker.
 * When the unit's mediation source is not yet initialized, initAdUnit starts it and waits in a job
 * that onSdkInitialized can cancel early. After the wait the unit is either loaded or parked in
 * pendingLoadAdUnits, which is drained per source. Requests made while the app is paused are
 * queued for onResume. It also keeps a per-day banner impression count, seeded from history and
 * raised on revenue callbacks.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adTypeModel.BannerAdModel
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.AbInfra.AbInfra
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.placementController.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.util.CoroutineManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class BannerModel(
    private val decisionMaker: MultiMediationDecisionMaker
) : BannerAdModel() {
    val pcbCalculation = PcbCalculation(decisionMaker)
    /**
     * Midnight timestamp of the day that todayBannerImpressions belongs to; -1 until the first
     * successful read.
     */
    @Volatile
    private var currentDay = -1L
        @Volatile
    private var todayBannerImpressions = 0
    @Volatile
    private var isImpressionInitialized = false

    private var isAutoRefreshEnabled = true

    /**
     * Holds at most one wait at a time; a later initAdUnit cancels the previous job before storing
     * its own.
     */
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * Source the current initWaitJob is waiting on, or -1 when nothing is awaited;
     * onSdkInitialized compares against it.
     */
    @Volatile
    private var waitingForMediationInit = -1
    /**
     * Serialises initAdUnit for its whole run, including the join on the wait job, so a second
     * unit can be held up to timeToInitialize seconds.
     */
    private val initializationLock = Mutex()
    private val currDayBannerImpsLock = Mutex()


    /**
     * Names whose source was still uninitialized when their wait ended; guarded by synchronizing
     * on the list itself.
     */
    private val pendingLoadAdUnits = mutableListOf<String>()
    /**
     * Sources whose init notification has already been handled, so each source drains pending
     * units only on its first notification.
     */
    private val mediationInitReceived = mutableListOf<Int>()
    private val loadRequestPaused = mutableListOf<Pair<String, String>>() // app paused

    /**
     * Returns at once for a source already recorded, so repeat notifications for that source never
     * reload anything.
     */
    private suspend fun checkAndLoadPendingAdUnits(sourceId: Int) {
        synchronized(mediationInitReceived) {
            if(mediationInitReceived.contains(sourceId)){
                return
            }
            mediationInitReceived.add(sourceId)
        }
        if(pendingLoadAdUnits.isEmpty()){
            return
        }
        // Works on a copy taken under the monitor because the loop suspends, and suspension cannot
        // happen inside a synchronized block.
        val tempCopy = synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.toMutableList() }
        for(adUnitName:String in tempCopy){
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            // Names of other sources, or names no longer resolvable, stay in the pending list.
            if(adUnit != null && adUnit.mediationSource == sourceId) {
                synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adUnitName) }
                calculateCeilFloorAndLoad(adUnitName, "initial_request")
                // Loads are spaced 5 s apart, so with three matching units the third starts about
                // 10 s after the first.
                delay(5000)
            }
        }
    }

    private suspend fun initializeTodayBannerImpressions() {
        try {
            // Unlocked fast path. The check is repeated under the lock so the historic count is
            // read only once per day.
            val todayMs = MediationUtil.getTodayMidNightTimeStampLocalMs()
            if(isImpressionInitialized && currentDay == todayMs){
                return
            }
            // Second check under the lock, so two concurrent callers on a new day read the history
            // only once.
            currDayBannerImpsLock.withLock {
                if(isImpressionInitialized && currentDay == todayMs){
                    return@withLock
                }
                todayBannerImpressions = AdmonMediation.instance.featureController.historicClient.getImpsCountLastNDays(
                    2,
                    todayMs, todayMs
                ).toInt()
                // The day and flag are set only after the count is stored, so the fast path never
                // pairs a new day with a stale count.
                currentDay = todayMs
                isImpressionInitialized = true
            }
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: Initialized today's banner impressions: $todayBannerImpressions")
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: Error initializing banner impressions: $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
    

    private suspend fun setCeilFloorForAdUnit(
        adUnit: AdUnitBanner,
        bannerController: BannerController
    ) {
        try{
            val cache = decisionMaker.bannerController.bannerCaching
            // Eligible users get values from pcbCalculation; otherwise the floor is reset to 0.0
            // and the ceil is cleared.
            if(cache.isPcbEligible){
                pcbCalculation.calculateAndSetCeilFloor(adUnit, cache)
            } else {
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: user not eligible for PCB, not setting ceil/floor")
                adUnit.noFloor = 0.0
                adUnit.setNoCeil()
            }
        } catch (e: Exception) {
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: error in setCeilFloorForAdUnit: $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    suspend fun calculateCeilFloorAndLoad(
        adUnitName: String,
        requestReason: String
    ) {
        // While paused, the name and reason are queued, and onResume replays them in the same
        // order.
        if(decisionMaker.getIsAppPaused())
        {
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: app is currently paused, pausing request for $adUnitName")
            synchronized(loadRequestPaused) { loadRequestPaused.add(Pair(adUnitName, requestReason)) }
            return
        }
        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: calculating ceil/floor")
        // An unknown name returns silently; a unit that is not an AdUnitBanner makes the cast
        // throw.
        val adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitBanner

        val bannerController = decisionMaker.bannerController
        // With caching off, the unit keeps its existing ceil and floor values.
        if(bannerController.getIsBannerCachingEnabled()) {
            setCeilFloorForAdUnit(adUnit, bannerController)
        }

        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: finalValuesAssigned to adUnit ceilType:${adUnit.ceilType}, ceilMultiplier:${adUnit.cpmCeilMultiplier} ceilValue:${adUnit.cpmCeil}")
        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: finalValuesAssigned to adUnit floorType:${adUnit.floorType}, floorMultiplier:${adUnit.cpmFloorMultiplier} floorValue:${adUnit.cpmFloor}")
        decisionMaker.sendRequestForAdUnit(adUnit.name, requestReason)
    }

    /**
     * Calling the initializer first refreshes the count from history once the local day has
     * changed.
     */
    suspend fun getTodayBannerImpressions(): Int {
        initializeTodayBannerImpressions()
        return todayBannerImpressions
    }

    /**
     * Returns false when nothing was created. Returns true once the unit exists, even if it ended
     * up parked waiting for its source.
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {

        initializationLock.withLock {

            if(_nameToAdUnitMap.containsKey(adUnitName)){
                return false
            }

            val adType = MediationUtil.getAdTypeForAdUnitName(adUnitName)
            // Only names whose ad type resolves to 2 are accepted here.
            if(adType != 2){
                return false
            }

            if(!MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)){
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing..")
                return false
            }

            // With caching off, only the default unit for ad type 2 may be created.
            if((!decisionMaker.bannerController.getIsBannerCachingEnabled()) && (adUnitName != MultiMediationEligibility.instance.getDefaultAdUnitName(2))){
                //banner caching not enabled and not default adUnit
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: caching disabled, adUnit: $adUnitName, Not Initializing..")
                return false
            }

            val adUnitId = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
            if(adUnitId.isEmpty()){
                //Since SourceAdUnitId is not provided.
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: invalid adUnitId for source adUnit: $adUnitName, not initializing")
                return false
            }
            //Source is wrong for the adUnit, so we won't be able to fire this adUnit
            val source = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            if(source == -1){
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: invalid mediation source adUnit: $adUnitName, not initializing")
                return false
            }

            //Proceeding with Successful Creation of the AdUnit
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: creating adUnit: $adUnitName")
            val adUnit =  AdUnitBanner(
                1,
                adUnitName,
                2,
                adUnitId,
                "banner",
                "",
                2,
                source
            )
            updateNameToAdUnitMap(adUnitName, adUnit)
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            // Source already initialized: load immediately and skip the wait.
            if (decisionMaker.getInitStatusOfSource(source)) {
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: loading adUnit")
                calculateCeilFloorAndLoad(adUnitName, "initial_request")
                return true
            }

            //SDK not initialized
            Logger.d("mediation log: adsSdk: multiMediation: bannerModel: checking initStatus: initializing mediation: $source")
            waitingForMediationInit = source
            decisionMaker.initMediation(source)

            // Cancelling the older job still runs its finally block, so its unit is either loaded
            // or parked rather than dropped.
            initWaitJob?.cancel()
            initWaitJob = CoroutineManager.launchDefault {
                // The wait ends either by timeout or by cancellation from onSdkInitialized, and
                // both paths reach the finally block.
                try {
                    delay(timeToInitialize * 1000L)
                    Logger.d("mediation log: adsSdk: multiMediation: bannerModel: wait timeout reached")

                } catch (e: CancellationException) {
                    Logger.d("mediation log: adsSdk: multiMediation: bannerModel: SDK initialized, loading adUnit")
                } finally {

                    // The job is already cancelled at this point, so without NonCancellable the
                    // suspending load would throw instead of running.
                    withContext(NonCancellable) { // runs even when the wait was cancelled
                        // For example, with timeToInitialize 10 and the source still down after 10
                        // s, the name is parked. checkAndLoadPendingAdUnits loads it when that
                        // source reports ready.
                        if (!decisionMaker.getInitStatusOfSource(source)) {
                            synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.add(adUnit.name) }
                        } else {
                            calculateCeilFloorAndLoad(adUnitName, "initial_request")
                        }
                    }
                }
            }

            // Covers init finishing before initWaitJob was assigned, when onSdkInitialized could
            // not yet cancel this job.
            if (decisionMaker.getInitStatusOfSource(source)) {
                initWaitJob?.cancel()
            }

            initWaitJob?.join()
            return true
        }
    }

    fun initialize(){
        Logger.d("mediation log: adsSdk: multiMediation: bannerModel: initializing")

    }

    /**
     * The increment runs on a coroutine under the same lock as the initializer. Counts added
     * before the first initialization are replaced by the historic read.
     */
    fun onBannerRevenuePaid(){
        CoroutineManager.launchDefault {
            currDayBannerImpsLock.withLock {
                todayBannerImpressions++
                Logger.d("mediation log: adsSdk: multiMediation: bannerModel: Banner impression count updated: $todayBannerImpressions")
            }
        }
    }

    fun onResume(){
        // The emptiness check is unlocked. Copying and clearing happen together under the monitor
        // so no request is replayed twice.
        if(loadRequestPaused.isNotEmpty()) {
            val tempCopy = synchronized(loadRequestPaused) { loadRequestPaused.toMutableList().also { loadRequestPaused.clear() } }
            CoroutineManager.launchDefault {
                for(req in tempCopy) {
                    // If the app has paused again, calculateCeilFloorAndLoad re-queues the
                    // request.
                    calculateCeilFloorAndLoad(req.first, req.second)
                }
            }
        }
    }

    suspend fun onSdkInitialized(source: Int) {
        // Only the awaited source clears the wait state. Cancelling ends the delay early, so the
        // waiting unit loads right away.
        if (source == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        // Runs for every source, including ones no initAdUnit is waiting on.
        checkAndLoadPendingAdUnits(source)
    }

    fun setAutoRefreshStatus(isAutoRefreshEnabled: Boolean) {
        // This flag is not volatile, unlike the other shared fields.
        this.isAutoRefreshEnabled = isAutoRefreshEnabled
    }

    fun shouldAutoRefreshBanners(): Boolean {
        return isAutoRefreshEnabled
    }

}
